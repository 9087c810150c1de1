package com.sydator.smartagent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Util {

	/** The form in which the service sends its dates. */
	private static final String SERVICE_DATE = "yyyy-MM-dd'T'HH:mm:ss";

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean emailValidator(EditText field) {
		if (!Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
			field.setError("Please enter a valid e-mail address.");
			return false;
		}
		return true;
	}

	public static boolean validateEmpty(EditText field) {
		if (field.getText().toString().trim().length() == 0) {
			field.setError("This field cannot be left blank.");
			return false;
		}
		return true;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** The service's date as "05 Jan 2024"; text that is no such date is returned as it is. */
	public static String formatDate(String date) {
		return reformat(date, "dd MMM yyyy");
	}

	/** The service's date as "05/01/2024"; text that is no such date is returned as it is. */
	public static String formatDate1(String date) {
		return reformat(date, "dd/MM/yyyy");
	}

	private static String reformat(String date, String pattern) {
		Date parsed = getDate(date);
		return parsed == null ? date : new SimpleDateFormat(pattern).format(parsed);
	}

	/** The service's "yyyy-MM-dd'T'HH:mm:ss" text as a Date, or null when it is no such date. */
	public static Date getDate(String date) {
		try {
			return new SimpleDateFormat(SERVICE_DATE).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whether both dates fall on the same calendar day. */
	public static boolean dateCompare(Date first, Date second) {
		Calendar a = Calendar.getInstance();
		a.setTime(first);
		Calendar b = Calendar.getInstance();
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
