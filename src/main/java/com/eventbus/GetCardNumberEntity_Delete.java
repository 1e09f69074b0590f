/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that a watch contact was deleted.
 */
public class GetCardNumberEntity_Delete extends Event {

	public GetCardNumberEntity_Delete(String name, int code) {
		super(name, code);
	}
}
