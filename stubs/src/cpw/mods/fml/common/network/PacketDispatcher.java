// Stand-in: FML's packet dispatcher. A packet on one of the mod's channels reaches the mod's
// packet handler with the server player (to the server) or the client player (to all players).
package cpw.mods.fml.common.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import unnamed.ce;
import unnamed.di;
import unnamed.ef;

public class PacketDispatcher {
	public static void sendPacketToServer(ef packet) {
		deliver(packet, (Player) MinecraftServer.D().ad().b.get(0));
	}

	public static void sendPacketToAllPlayers(ef packet) {
		Minecraft mc = Minecraft.x();
		if (mc != null)
			deliver(packet, mc.g);
	}

	private static void deliver(ef packet, Player player) {
		NetworkRegistry registry = NetworkRegistry.instance();
		if (packet instanceof di && registry.channels.contains(((di) packet).a))
			registry.packetHandler.onPacketData(new ce(), (di) packet, player);
	}
}
