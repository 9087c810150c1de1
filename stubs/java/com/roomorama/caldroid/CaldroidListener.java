/*
 * Stand-in for the Caldroid library's CaldroidListener (no registry serves Caldroid): the
 * callbacks of a CaldroidFragment.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	/** month is 1-based. */
	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
