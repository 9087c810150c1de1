/*
 * Collects policy search criteria and passes them as extras to PolicySearchListActivity. DOBaction
 * opens a date picker fragment for a date field, and the picked date comes back through
 * populateSetDate. The search value for the end date is kept in dateTo, set only when a date is
 * picked, and holds the day after the picked one; all other criteria are read from their fields on
 * each search click.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.sydator.smartagent.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class PoliciesSearchActivity extends FragmentActivity {
	private EditText ed_date_from, ed_date_to, ed_id, ed_life_assured, ed_plan,
			ed_rec, ed_policy_owner;
	/**
	 * dateTo starts as "" because the search click reads it even when no end date has been picked.
	 */
	private String dateFrom, dateTo = "", id, lifeAssured, plan, receiptNo,
			policyOwner;
	private Button btn_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_search);
		initiateUi();
	}

	private void initiateUi() {
		ed_date_from = (EditText) findViewById(R.id.ed_date_from);
		ed_date_to = (EditText) findViewById(R.id.ed_date_to);
		ed_id = (EditText) findViewById(R.id.ed_id);
		ed_life_assured = (EditText) findViewById(R.id.ed_life_assured);
		ed_plan = (EditText) findViewById(R.id.ed_plan);
		ed_rec = (EditText) findViewById(R.id.ed_reciept_no);
		ed_policy_owner = (EditText) findViewById(R.id.ed_policy_owner);

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dateFrom = ed_date_from.getText().toString();
				id = ed_id.getText().toString();
				lifeAssured = ed_life_assured.getText().toString();
				plan = ed_plan.getText().toString();
				receiptNo = ed_rec.getText().toString();
				policyOwner = ed_policy_owner.getText().toString();
				
				// A start date without an end date, or the reverse, is rejected, as is a search
				// with every field empty; any other mix goes through.
				if (!dateFrom.equals("") && dateTo.equals("")) {
					Util.showToast(PoliciesSearchActivity.this,
							"Date to field cannot be left blank.");
				} else if (!dateTo.equals("") && dateFrom.equals("")) {
					Util.showToast(PoliciesSearchActivity.this,
							"Date from field cannot be left blank.");
				} else if (dateFrom.equals("") && dateTo.equals("")
						&& id.equals("") && lifeAssured.equals("")
						&& plan.equals("") && receiptNo.equals("")
						&& policyOwner.equals("")) {
					Util.showToast(PoliciesSearchActivity.this,
							"All fields are empty.");
				} else {
					Intent i = new Intent(PoliciesSearchActivity.this,
							PolicySearchListActivity.class);
					i.putExtra("date_from", dateFrom);
					i.putExtra("date_to", dateTo);
					i.putExtra("id", id);
					i.putExtra("life_assured", lifeAssured);
					i.putExtra("plan", plan);
					i.putExtra("reciept_no", receiptNo);
					i.putExtra("policy_owner", policyOwner);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Takes a View, matching an onClick handler. Picking the end date clears the old value before
	 * the dialog opens, so cancelling the picker leaves it empty.
	 */
	public void DOBaction(View v) {
		DialogFragment newFragment = new SelectDateFragment(v);
		if (v == ed_date_to) {
			dateTo = "";
			ed_date_to.setText("");
		}
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	@SuppressLint("SimpleDateFormat")
	public void populateSetDate(int year, int month, int day, View v) {
		((EditText) v).setText(new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day));
		if (v == ed_date_to) {
			// The end date is sent as the day after the picked one
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(dateFormat.parse(ed_date_to.getText().toString()));
			} catch (ParseException e) {
				// If parsing fails, cal keeps the current time, so dateTo becomes tomorrow's date.
				e.printStackTrace();
			}
			cal.add(Calendar.DATE, 1);
			dateTo = dateFormat.format(cal.getTime());
			System.out.println("date_to_public: " + dateTo);
		}
	}

	/**
	 * Static with a no-argument constructor so the system can rebuild the fragment.
	 */
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		public SelectDateFragment() {
		}

		public SelectDateFragment(View v) {
			// The field is kept by id in the arguments, so a picker that the system rebuilds
			// still fills it.
			Bundle args = new Bundle();
			args.putInt("field", v.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The picker opens on today's date.
			Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			((PoliciesSearchActivity) getActivity()).populateSetDate(yy, mm + 1, dd,
					getActivity().findViewById(getArguments().getInt("field")));
		}
	}
}
