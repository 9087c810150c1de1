package com.sydator.smartagent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher activity, LoginActivity, under Robolectric
 * beside the stand-in service, and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StubService {

	@Test
	public void start() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		StringBuilder screen = new StringBuilder("\n==== ").append(activity.getSupportActionBar().getTitle())
				.append(" ====\n");
		print(activity.getSupportActionBar().getCustomView(), screen);
		print(activity.findViewById(android.R.id.content), screen);
		System.out.println(screen);
	}

	private static void print(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			screen.append("[ ").append(((EditText) view).getHint()).append(" ]\n");
		} else if (view instanceof TextView) {
			screen.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
