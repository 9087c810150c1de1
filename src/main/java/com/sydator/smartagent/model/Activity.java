/*
 * Serializable holder for one activity record: an id, an agent id, date and day-name strings, and
 * three string lists, each stored and returned unchanged through its getter and setter.
 */
package com.sydator.smartagent.model;

import java.io.Serializable;
import java.util.List;

public class Activity implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible edits;
	 * changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 2025696392480058688L;
	
	private String sat_id;
	private String agent_id;
	private String dateActivity;
	private String dateCreated;
	private String aDayName;
	/**
	 * Lists are kept by reference, not copied, so changes a caller makes through a list it passed
	 * in or got back show up in this object.
	 */
	private List<String> column;
	private List<String> bmk;
	private List<String> cn;
	
	
	public String getSat_id() {
		return sat_id;
	}
	public void setSat_id(String sat_id) {
		this.sat_id = sat_id;
	}
	public String getAgent_id() {
		return agent_id;
	}
	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}
	public String getDateActivity() {
		return dateActivity;
	}
	public void setDateActivity(String dateActivity) {
		this.dateActivity = dateActivity;
	}
	public String getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
	public String getaDayName() {
		return aDayName;
	}
	public void setaDayName(String aDayName) {
		this.aDayName = aDayName;
	}
	public List<String> getColumn() {
		return column;
	}
	public void setColumn(List<String> column) {
		this.column = column;
	}
	public List<String> getBmk() {
		return bmk;
	}
	public void setBmk(List<String> bmk) {
		this.bmk = bmk;
	}
	public List<String> getCn() {
		return cn;
	}
	public void setCn(List<String> cn) {
		this.cn = cn;
	}
	
}
