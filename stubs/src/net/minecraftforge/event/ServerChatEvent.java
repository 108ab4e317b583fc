// Stand-in: Forge's chat event, fired by the host when a player chats.
package net.minecraftforge.event;

import unnamed.iq;

public class ServerChatEvent extends Event {
	public final iq player;
	public final String message;

	public ServerChatEvent(iq player, String message) {
		this.player = player;
		this.message = message;
	}
}
