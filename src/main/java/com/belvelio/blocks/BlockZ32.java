/*
 * Defines a block backed by TileEntityZ32 that opens GUI id 0, the same id BlockComputer and
 * BlockZ8 use, when activated while world.I is false; it always returns true.
 */
package com.belvelio.blocks;

import com.belvelio.main.Main;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.qx;
import unnamed.yc;

public class BlockZ32 extends akb {
	public BlockZ32(int id) {
		super(id, agi.f);
		b("z32");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 5;
	}

	public any a(yc world) {
		return new TileEntityZ32();
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		if (!world.I) {
			player.openGui(Main.instance, 0, world, x, y, z);
		}
		return true;
	}
}
