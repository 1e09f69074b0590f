/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that watch contacts were added.
 */
public class GetCardNumberEntity_Add extends Event {

	public GetCardNumberEntity_Add(String name, int code) {
		super(name, code);
	}
}
