// Stand-in: FML's rendering registry; keeps the block render handlers.
package cpw.mods.fml.client.registry;

import java.util.ArrayList;
import java.util.List;

public class RenderingRegistry {
	public static final List<ISimpleBlockRenderingHandler> handlers = new ArrayList<ISimpleBlockRenderingHandler>();
	private static int nextId = 40;

	public static int getNextAvailableRenderId() {
		return nextId++;
	}

	/**
	 * Just listed; FML maps them by render id.
	 */
	public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) {
		handlers.add(handler);
	}
}
