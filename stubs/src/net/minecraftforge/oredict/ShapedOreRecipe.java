// Stand-in: Forge's shaped recipe with ore names; matches a 3x3 grid.
package net.minecraftforge.oredict;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.amq;
import unnamed.up;
import unnamed.ur;
import unnamed.wn;

public class ShapedOreRecipe implements wn {
	private final ur output;
	private final Object[] cells = new Object[9];

	public ShapedOreRecipe(ur result, Object... recipe) {
		output = result.l();
		Map<Character, Object> keys = new HashMap<Character, Object>();
		int i = 0;
		StringBuilder shape = new StringBuilder();
		while (recipe[i] instanceof String)
			shape.append((String) recipe[i++]);
		for (; i < recipe.length; i += 2) {
			Object in = recipe[i + 1];
			if (in instanceof up)
				in = new ur((up) in);
			else if (in instanceof amq)
				in = new ur((amq) in);
			else if (in instanceof String)
				in = OreDictionary.getOres((String) in);
			keys.put((Character) recipe[i], in);
		}
		// Forge fits smaller shapes anywhere in the grid, and mirrored too; here the shape rows
		// must spell all 9 cells and match in place.
		for (int c = 0; c < 9; c++)
			cells[c] = keys.get(shape.charAt(c));
	}

	public boolean a(ur[] grid) {
		for (int c = 0; c < 9; c++) {
			Object want = cells[c];
			if (want == null ? grid[c] != null : !matches(want, grid[c]))
				return false;
		}
		return true;
	}

	private static boolean matches(Object want, ur have) {
		if (want instanceof ur)
			return OreDictionary.itemMatches((ur) want, have, false);
		for (Object ore : (List) want)
			if (OreDictionary.itemMatches((ur) ore, have, false))
				return true;
		return false;
	}

	public ur b() {
		return output.l();
	}
}
