/*
 * Carries one scanned text in qrCode, filled through a setter that returns the event itself for
 * chaining.
 */
package com.eventbus;

/**
 * The text read from a scanned QR code (a watch serial), for the add-watch screen.
 */
public class MainEvent_GetQr extends Event {

	private String qrCode;

	public MainEvent_GetQr(String name, int code) {
		super(name, code);
	}

	public MainEvent_GetQr setQrCode(String qrCode) {
		this.qrCode = qrCode;
		return this;
	}

	public String getQrCode() {
		return qrCode;
	}
}
