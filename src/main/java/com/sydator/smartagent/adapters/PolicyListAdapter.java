/*
 * Lists policies, one row per Policy, showing its number, life insured, status, premium and two
 * further numbers. The premium is first set as raw text and then rewritten as an RM amount with
 * two decimals. If formatting fails, the raw text stays. A single DecimalFormat built in the
 * constructor is reused for every row.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Policy;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PolicyListAdapter extends BaseAdapter {
	Activity act;
	private ArrayList<Policy> policies = new ArrayList<Policy>();
	NumberFormat formatter;

	public PolicyListAdapter(Activity act, ArrayList<Policy> policies) {
		this.act = act;
		this.policies = policies;

		// For Money Format
		formatter = new DecimalFormat("###,###,###.##");

		// Setting both the minimum and maximum to 2 forces exactly two decimals, so 1234.5 becomes
		// 1,234.50.
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
	}

	@Override
	public int getCount() {
		return policies.size();
	}

	@Override
	public Object getItem(int position) {
		return policies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.row_policy, null);
			holder = new ViewHolder();

			holder.tvPolicyId = (TextView) convertView.findViewById(R.id.tv_policy_no);
			holder.tvPoLifeInsured = (TextView) convertView.findViewById(R.id.tv_po_life_insured);
			holder.tvPoStatus = (TextView) convertView.findViewById(R.id.tv_po_status);
			holder.tvPremium = (TextView) convertView.findViewById(R.id.tv_premium);
			holder.tvPoNo = (TextView) convertView.findViewById(R.id.tv_po_no);
			holder.tvPoPropNo = (TextView) convertView.findViewById(R.id.tv_po_prop_no);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvPolicyId.setText(policies.get(position).getPolicy_id());
		holder.tvPoLifeInsured.setText(policies.get(position).getPo_life_insured());
		holder.tvPoStatus.setText(policies.get(position).getPo_status());
		// The raw premium is set first so the field still shows the original string if the parse
		// below throws.
		holder.tvPremium.setText(policies.get(position).getPremium());
		holder.tvPoNo.setText(policies.get(position).getPo_no());
		holder.tvPoPropNo.setText(policies.get(position).getPo_prop_no());

		// format money
		try {
			// Only the exact string "0" takes this branch. A value such as "0.00" goes through the
			// formatter and shows as RM 0.00.
			if(policies.get(position).getPremium().equals("0")){
				holder.tvPremium.setText("RM 0.0");
			}else{
				// Commas are stripped because Double.parseDouble rejects them. For example,
				// "12,345.6" becomes 12345.6, formats as "12,345.60" and is shown as "RM
				// 12,345.60".
				holder.tvPremium.setText("RM " + formatter.format(Double.parseDouble((policies.get(position).getPremium().replace(",", "")))));
			}
			
		} catch (Exception ex) {
			// A null premium or text that is not a number ends up here. The exception is logged
			// and the row keeps the raw text set earlier.
			Log.e("Exception:", ex.toString());
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvPolicyId;
		TextView tvPoLifeInsured;
		TextView tvPoStatus;
		TextView tvPremium;
		TextView tvPoNo;
		TextView tvPoPropNo;
	}
}
