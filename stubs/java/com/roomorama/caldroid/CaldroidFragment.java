/*
 * Stand-in for the Caldroid library's CaldroidFragment (no registry serves Caldroid): a support
 * Fragment showing one month's days with previous/next arrows. Days can be given a background
 * resource and a text colour; a tap on a day calls the listener's onSelectDate.
 */
package com.roomorama.caldroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CaldroidFragment extends Fragment {
	/** 1-based, as the "month" argument. */
	private int month, year;
	private CaldroidListener caldroidListener;
	private final Map<Date, Integer> backgroundForDate = new HashMap<Date, Integer>();
	private final Map<Date, Integer> textColorForDate = new HashMap<Date, Integer>();
	private Button leftArrowButton, rightArrowButton;
	private TextView monthTitleTextView;
	private LinearLayout weeks;

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public Button getLeftArrowButton() {
		return leftArrowButton;
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDate.put(dayOf(date), backgroundRes);
	}

	public void setTextColorForDate(int textColorRes, Date date) {
		textColorForDate.put(dayOf(date), textColorRes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		month = args.getInt("month", today.get(Calendar.MONTH) + 1);
		year = args.getInt("year", today.get(Calendar.YEAR));

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(getActivity());
		leftArrowButton = new Button(getActivity());
		leftArrowButton.setText("<");
		monthTitleTextView = new TextView(getActivity());
		monthTitleTextView.setGravity(Gravity.CENTER);
		rightArrowButton = new Button(getActivity());
		rightArrowButton.setText(">");
		header.addView(leftArrowButton);
		header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		header.addView(rightArrowButton);
		root.addView(header);
		weeks = new LinearLayout(getActivity());
		weeks.setOrientation(LinearLayout.VERTICAL);
		root.addView(weeks);

		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
			caldroidListener.onCaldroidViewCreated();
		}
	}

	private void moveMonth(int step) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1 + step, 1);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	/** Redraws the shown month with the current colours; does nothing before the view exists. */
	public void refreshView() {
		if (weeks == null) {
			return;
		}
		monthTitleTextView.setText(new DateFormatSymbols().getMonths()[month - 1] + " " + year);
		weeks.removeAllViews();
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		LinearLayout week = newWeek();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			addCell(week, dayNames[d]);
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		week = newWeek();
		// Days before the 1st get blank cells and the grid ends with the month's last day, whereas
		// Caldroid by default fills six weeks with the neighbouring months' dates.
		for (int i = Calendar.SUNDAY; i < cal.get(Calendar.DAY_OF_WEEK); i++) {
			addCell(week, "");
		}
		while (cal.get(Calendar.MONTH) == month - 1) {
			if (week.getChildCount() == 7) {
				week = newWeek();
			}
			final Date date = cal.getTime();
			TextView cell = addCell(week, String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			Integer background = backgroundForDate.get(date);
			if (background != null) {
				cell.setBackgroundResource(background);
			}
			Integer textColor = textColorForDate.get(date);
			if (textColor != null) {
				cell.setTextColor(getResources().getColor(textColor));
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (caldroidListener != null) {
						caldroidListener.onSelectDate(date, v);
					}
				}
			});
			cell.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (caldroidListener != null) {
						caldroidListener.onLongClickDate(date, v);
					}
					return true;
				}
			});
			cal.add(Calendar.DATE, 1);
		}
	}

	private LinearLayout newWeek() {
		LinearLayout week = new LinearLayout(getActivity());
		weeks.addView(week);
		return week;
	}

	private TextView addCell(LinearLayout week, String text) {
		TextView cell = new TextView(getActivity());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	private static Date dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
