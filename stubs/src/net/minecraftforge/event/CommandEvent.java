// Stand-in: Forge's command event, fired by the host when a sender runs a command.
package net.minecraftforge.event;

import unnamed.aa;
import unnamed.y;

public class CommandEvent extends Event {
	public final y command;
	public final aa sender;
	public final String[] parameters;

	public CommandEvent(y command, aa sender, String[] parameters) {
		this.command = command;
		this.sender = sender;
		this.parameters = parameters;
	}
}
