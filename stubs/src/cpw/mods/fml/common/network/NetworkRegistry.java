// Stand-in: FML's network registry; holds the mod's GUI handler, packet handler and channels.
package cpw.mods.fml.common.network;

import java.util.Arrays;
import java.util.List;

public class NetworkRegistry {
	private static final NetworkRegistry instance = new NetworkRegistry();

	public IGuiHandler guiHandler;
	public IPacketHandler packetHandler;
	public List<String> channels = Arrays.asList();

	public static NetworkRegistry instance() {
		return instance;
	}

	public void registerGuiHandler(Object mod, IGuiHandler handler) {
		guiHandler = handler;
	}
}
