/*
 * Defines the content URI of the port-forwarding rows served by YX3ManagerContentProvider, with
 * BaseColumns supplying _ID.
 */
package com.taltario.apteam.smarthome.utils;

import android.net.Uri;
import android.provider.BaseColumns;

public class PortForwardingContract {

	public static final class PortForwarding implements BaseColumns{
		public static final Uri CONTENT_URI = 
				Uri.parse("content://com.bu10.qwifi/portforwarding");
	}
}
