// Stand-in: Forge's ore dictionary; other mods register their stacks under ore names.
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.List;

import unnamed.ur;

public class OreDictionary {
	private static final List<String> names = new ArrayList<String>();
	private static final List<ArrayList<ur>> ores = new ArrayList<ArrayList<ur>>();

	public static void registerOre(String name, ur stack) {
		getOres(name).add(stack.l());
	}

	public static ArrayList getOres(String name) {
		int id = names.indexOf(name);
		if (id < 0) {
			names.add(name);
			ores.add(new ArrayList<ur>());
			id = names.size() - 1;
		}
		return ores.get(id);
	}

	public static int getOreID(ur stack) {
		for (int id = 0; id < ores.size(); id++)
			for (ur ore : ores.get(id))
				if (itemMatches(ore, stack, false))
					return id;
		return -1;
	}

	public static String getOreName(int id) {
		return id >= 0 && id < names.size() ? names.get(id) : "Unknown";
	}

	/** Same item and damage; not strict: a target damage of -1 takes any damage. */
	public static boolean itemMatches(ur target, ur input, boolean strict) {
		if (target == null || input == null)
			return target == input;
		return target.c == input.c && ((target.j() == -1 && !strict) || target.j() == input.j());
	}
}
