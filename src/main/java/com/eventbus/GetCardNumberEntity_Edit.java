/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that a watch contact was changed.
 */
public class GetCardNumberEntity_Edit extends Event {

	public GetCardNumberEntity_Edit(String name, int code) {
		super(name, code);
	}
}
