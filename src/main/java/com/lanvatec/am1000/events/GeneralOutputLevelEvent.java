/*
 * Builds one attenuation command for each bar, in the list's order, from the bar's id and its
 * value cast to int.
 */
package com.lanvatec.am1000.events;

import com.lanvatec.am1000.graph.Bar;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

import java.util.ArrayList;

public class GeneralOutputLevelEvent {

	private ArrayList<AMCommand>	cmds	= new ArrayList<AMCommand>();

	public GeneralOutputLevelEvent(final ArrayList<Bar> bars) {
		// A null list throws a NullPointerException here; an empty one leaves cmds empty.
		for (final Bar b : bars) {
			this.cmds.add(CommandHelper.prepareAttenuation(b.getId(), (int) b.getValue()));
		}
	}

	/**
	 * @return the cmds
	 */
	public ArrayList<AMCommand> getCmds() {
		return this.cmds;
	}

	/**
	 * @param cmds the cmds to set
	 */
	public void setCmds(ArrayList<AMCommand> cmds) {
		this.cmds = cmds;
	}

}
