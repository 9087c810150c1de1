/*
 * Plain holder for one policy row with thirty-six string fields, each set and read unchanged
 * through a getter and setter pair. The fields cover the policy, its plan, the agent, the upline,
 * the direct manager, the dates and the status. Nothing is parsed or checked, so every field
 * starts null and callers must convert numeric or date text themselves. The class has no
 * constructor beyond the default, no equals or hashCode, and does not implement Serializable.
 */
package com.sydator.smartagent.model;

public class Policy {
	
	/**
	 * Ids are kept as strings, so comparing two of them needs equals, not ==, and numeric order is
	 * not string order; for example "10" sorts before "9".
	 */
	private String policy_id;
	private String plancomm_id;
	private String position_id;
	/**
	 * The po_ fields hold the policy's own data; they are stored exactly as the setters receive
	 * them.
	 */
	private String po_no;
	private String po_owner;
	private String po_method;
	private String agent_id;
	private String agentext_id;
	private String plan_id;
	private String po_mode;
	/**
	 * premium and annual are text; any arithmetic needs parsing by the caller, which can fail on
	 * empty or malformed values.
	 */
	private String premium;
	private String annual;
	private String po_life_insured;
	/**
	 * The pl_ fields and plan_code describe the plan that plan_id refers to, but nothing here
	 * keeps them consistent with it.
	 */
	private String pl_name;
	private String pl_type;
	private String plan_code;
	/**
	 * The ag_ fields describe the agent named by agent_id; like the plan fields, they are copied
	 * values with no link enforced to the id.
	 */
	private String ag_profilepic;
	private String ag_name;
	private String ag_telMobile;
	private String ag_email;
	private String ag_nickname;
	private String ag_region;
	private String rank_num;
	private String rank_short;
	/**
	 * The upline id and names, and the aDirectUM pair below, are separate copies; setting one
	 * never updates the others.
	 */
	private String agentupline_id;
	private String agentupline_name;
	private String agentupline_nickname;
	private String aDirectUM_id;
	private String aDirectUM_nickname;
	/**
	 * Dates stay as the raw strings given, so sorting them works only if the source format sorts
	 * lexically.
	 */
	private String dateCreated;
	private String dateLastModified;
	/**
	 * sumassured is text like premium and must be parsed before use in any calculation.
	 */
	private String sumassured;	
	private String remark;
	/**
	 * po_prop_no, po_sub_date and po_status are declared last but get the first accessors below;
	 * accessor order follows no field order.
	 */
	private String po_prop_no;
	private String po_sub_date;
	private String po_status;

	
	public String getPo_prop_no() {
		return po_prop_no;
	}
	public void setPo_prop_no(String po_prop_no) {
		this.po_prop_no = po_prop_no;
	}
	public String getPo_sub_date() {
		return po_sub_date;
	}
	public void setPo_sub_date(String po_sub_date) {
		this.po_sub_date = po_sub_date;
	}
	public String getPo_status() {
		return po_status;
	}
	public void setPo_status(String po_status) {
		this.po_status = po_status;
	}
	public String getAgent_id() {
		return agent_id;
	}
	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}
	public String getAgentext_id() {
		return agentext_id;
	}
	public void setAgentext_id(String agentext_id) {
		this.agentext_id = agentext_id;
	}
	public String getPlan_id() {
		return plan_id;
	}
	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}
	public String getPo_mode() {
		return po_mode;
	}
	public void setPo_mode(String po_mode) {
		this.po_mode = po_mode;
	}
	public String getPremium() {
		return premium;
	}
	public void setPremium(String premium) {
		this.premium = premium;
	}
	public String getAnnual() {
		return annual;
	}
	public void setAnnual(String annual) {
		this.annual = annual;
	}
	public String getPo_no() {
		return po_no;
	}
	public void setPo_no(String po_no) {
		this.po_no = po_no;
	}
	public String getPo_life_insured() {
		return po_life_insured;
	}
	public void setPo_life_insured(String po_life_insured) {
		this.po_life_insured = po_life_insured;
	}
	public String getPolicy_id() {
		return policy_id;
	}
	public void setPolicy_id(String policy_id) {
		this.policy_id = policy_id;
	}
	public String getPlancomm_id() {
		return plancomm_id;
	}
	public void setPlancomm_id(String plancomm_id) {
		this.plancomm_id = plancomm_id;
	}
	public String getPosition_id() {
		return position_id;
	}
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public String getPl_name() {
		return pl_name;
	}
	public void setPl_name(String pl_name) {
		this.pl_name = pl_name;
	}
	public String getPlan_code() {
		return plan_code;
	}
	public void setPlan_code(String plan_code) {
		this.plan_code = plan_code;
	}
	public String getAg_name() {
		return ag_name;
	}
	public void setAg_name(String ag_name) {
		this.ag_name = ag_name;
	}
	public String getAg_telMobile() {
		return ag_telMobile;
	}
	public void setAg_telMobile(String ag_telMobile) {
		this.ag_telMobile = ag_telMobile;
	}
	public String getAg_email() {
		return ag_email;
	}
	public void setAg_email(String ag_email) {
		this.ag_email = ag_email;
	}
	public String getAg_nickname() {
		return ag_nickname;
	}
	public void setAg_nickname(String ag_nickname) {
		this.ag_nickname = ag_nickname;
	}
	public String getAg_region() {
		return ag_region;
	}
	public void setAg_region(String ag_region) {
		this.ag_region = ag_region;
	}
	public String getAg_profilepic() {
		return ag_profilepic;
	}
	public void setAg_profilepic(String ag_profilepic) {
		this.ag_profilepic = ag_profilepic;
	}
	public String getRank_num() {
		return rank_num;
	}
	public void setRank_num(String rank_num) {
		this.rank_num = rank_num;
	}
	public String getRank_short() {
		return rank_short;
	}
	public void setRank_short(String rank_short) {
		this.rank_short = rank_short;
	}
	public String getAgentupline_name() {
		return agentupline_name;
	}
	public void setAgentupline_name(String agentupline_name) {
		this.agentupline_name = agentupline_name;
	}
	public String getAgentupline_nickname() {
		return agentupline_nickname;
	}
	public void setAgentupline_nickname(String agentupline_nickname) {
		this.agentupline_nickname = agentupline_nickname;
	}
	public String getAgentupline_id() {
		return agentupline_id;
	}
	public void setAgentupline_id(String agentupline_id) {
		this.agentupline_id = agentupline_id;
	}
	/**
	 * The aDirectUM accessors use the lower-case "a" after get and set exactly as written, so
	 * tools that derive property names from accessors see the property as aDirectUM_id.
	 */
	public String getaDirectUM_id() {
		return aDirectUM_id;
	}
	public void setaDirectUM_id(String aDirectUM_id) {
		this.aDirectUM_id = aDirectUM_id;
	}
	public String getaDirectUM_nickname() {
		return aDirectUM_nickname;
	}
	public void setaDirectUM_nickname(String aDirectUM_nickname) {
		this.aDirectUM_nickname = aDirectUM_nickname;
	}
	public String getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
	public String getDateLastModified() {
		return dateLastModified;
	}
	public void setDateLastModified(String dateLastModified) {
		this.dateLastModified = dateLastModified;
	}
	public String getSumassured() {
		return sumassured;
	}
	public void setSumassured(String sumassured) {
		this.sumassured = sumassured;
	}
	public String getPo_owner() {
		return po_owner;
	}
	public void setPo_owner(String po_owner) {
		this.po_owner = po_owner;
	}
	public String getPl_type() {
		return pl_type;
	}
	public void setPl_type(String pl_type) {
		this.pl_type = pl_type;
	}
	public String getPo_method() {
		return po_method;
	}
	public void setPo_method(String po_method) {
		this.po_method = po_method;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	

}
