// Stand-in for Google Play services (com.google.android.gms.common): why a connection failed. The
// stand-in clients always connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
