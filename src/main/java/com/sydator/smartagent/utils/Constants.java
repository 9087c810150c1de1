package com.sydator.smartagent.utils;

public class Constants {
	/** The push registration id, set by GCMIntentService and put into the push URL. */
	public static String registrationId = "";
}
