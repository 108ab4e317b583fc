// Stand-in: FML's game registry; keeps what the mod registers.
package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.amq;
import unnamed.any;
import unnamed.up;
import unnamed.wn;

public class GameRegistry {
	public static final Map<String, amq> blocks = new LinkedHashMap<String, amq>();
	public static final Map<String, up> items = new LinkedHashMap<String, up>();
	public static final Map<String, Class> tileEntities = new LinkedHashMap<String, Class>();
	public static final List<wn> recipes = new ArrayList<wn>();

	public static void registerBlock(amq block, String name) {
		blocks.put(name, block);
	}

	public static void registerTileEntity(Class tileEntity, String name) {
		tileEntities.put(name, tileEntity);
		any.names.put(tileEntity, name);
	}

	public static void registerItem(up item, String name) {
		items.put(name, item);
	}

	/**
	 * FML hands the recipe to the crafting manager; here it is only listed.
	 */
	public static void addRecipe(wn recipe) {
		recipes.add(recipe);
	}
}
