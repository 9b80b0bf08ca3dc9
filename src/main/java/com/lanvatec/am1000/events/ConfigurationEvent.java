package com.lanvatec.am1000.events;

import com.lanvatec.am1000.utils.EngelProParams;

/**
 * The AM3100 cluster split that was chosen, as an EngelProParams.CLUSTER_CONFIG_* value. Unknown
 * until a type is set.
 */
public class ConfigurationEvent {

	private int type = EngelProParams.CLUSTER_CONFIG_UNKNOWN;

	public ConfigurationEvent() {
	}

	public ConfigurationEvent(final int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}

}
