package com.fendezo.ui.service.messages;

/**
 * A {@link ServiceEvent} together with its data.
 */
public final class Event {

	/**
	 * Lets one Message carry a whole event in obj; broadcast(Event) marks such messages with what
	 * = -1.
	 */
	public final ServiceEvent<?> event;
	public final Object data;

	public Event(ServiceEvent<?> event, Object data) {
		this.event = event;
		this.data = data;
	}
}
