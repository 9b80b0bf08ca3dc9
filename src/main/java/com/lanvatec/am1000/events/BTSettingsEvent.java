/*
 * Has no fields, so only the event's class carries any meaning.
 */
package com.lanvatec.am1000.events;

public class BTSettingsEvent {

	public BTSettingsEvent() {
	}

}
