/*
 * Boots the mod through Hosted and checks what the stub registries recorded: block, item and tile
 * entity names and counts, display names, and the data cable recipe. The recipe is found by
 * matching a 3x3 grid with rubber rows above and below a row of insulated cable.
 */
package com.belvelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.blocks.TileEntityMonitor;

import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.common.registry.LanguageRegistry;

import ic2.api.Items;

import org.junit.Test;

import unnamed.ur;
import unnamed.wn;

public class ModLoadTest {
	@Test
	public void bootRegistersBlocksItemsTileEntitiesAndRecipes() throws Exception {
		Hosted.host();
		assertEquals(Main.computer, GameRegistry.blocks.get("deComputer"));
		assertEquals("Z16", LanguageRegistry.names.get(Main.computer));
		assertEquals(Main.cable, GameRegistry.blocks.get("dataCable"));
		assertEquals("Z3310", LanguageRegistry.names.get(GameRegistry.items.get("telephone")));
		assertEquals(10, GameRegistry.blocks.size());
		assertEquals(11, GameRegistry.items.size());
		assertEquals(TileEntityMonitor.class, GameRegistry.tileEntities.get("deMonitor"));
		assertEquals(8, GameRegistry.tileEntities.size());

		ur r = Items.getItem("rubber"), c = Items.getItem("insulatedCopperCableItem");
		ur[] grid = { r, r, r, c, c, c, r, r, r };
		wn cableRecipe = null;
		// The last matching recipe wins if more than one accepts the grid.
		for (wn recipe : GameRegistry.recipes)
			if (recipe.a(grid))
				cableRecipe = recipe;
		assertEquals(Main.cable.cm, cableRecipe.b().c);
		// The cable recipe yields 6 cables.
		assertEquals(6, cableRecipe.b().a);
		// Replacing the middle cable with rubber must break the match.
		grid[4] = r;
		assertFalse(cableRecipe.a(grid));
		// Host fills @SidedProxy fields from clientSide, so the proxy must be the client one.
		assertTrue(Main.proxy instanceof ClientProxy);
	}
}
