package com.alsanix.indiantvlive;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the app's address decoder: it decodes nothing. It answers the address of the
 * server stand-in (system property "server", by default this machine's port 8080) with the
 * hidden value carried along undecoded as the path.
 */
public class Decrypter {
	public Decrypter(Context context) {
	}

	public String decrypt(String hidden) {
		return System.getProperty("server", "http://localhost:8080") + "/" + Uri.encode(hidden);
	}
}
