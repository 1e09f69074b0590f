/*
 * Carries one untyped payload, set through a chaining setter and read back unchanged; its runtime
 * type is what subscribers test.
 */
package com.eventbus;

/**
 * Asks the main screen to refresh: a watch status push (XGPushEntity_Content_DevStatus) updates one watch, anything else reloads the list.
 */
public class MainEvent_UpdateDevList extends Event {

	private Object object;

	public MainEvent_UpdateDevList(String name, int code) {
		super(name, code);
	}

	public MainEvent_UpdateDevList setObject(Object object) {
		this.object = object;
		return this;
	}

	public Object getObject() {
		return object;
	}
}
