/*
 * Stand-in for the Easemob chat SDK's EMNotifierEvent: a chat event and its data (for
 * EventNewMessage, the EMMessage received).
 */
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage
	}

	private final Event mEvent;
	private final Object mData;

	public EMNotifierEvent(Event event, Object data) {
		mEvent = event;
		mData = data;
	}

	public Event getEvent() {
		return mEvent;
	}

	public Object getData() {
		return mData;
	}
}
