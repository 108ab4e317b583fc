// Stand-in: FML's client registry; keeps the tile entity renderers.
package cpw.mods.fml.client.registry;

import java.util.HashMap;
import java.util.Map;

import unnamed.bje;

public class ClientRegistry {
	public static final Map<Class, bje> renderers = new HashMap<Class, bje>();

	public static void bindTileEntitySpecialRenderer(Class tileEntity, bje renderer) {
		renderers.put(tileEntity, renderer);
	}
}
