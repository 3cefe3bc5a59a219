/*
 * Holds a mutable static sender id string for push registration.
 */
package com.alsanix.indiantvlive;

public class Utils {
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";
}
