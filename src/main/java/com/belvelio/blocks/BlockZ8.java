/*
 * Defines a block backed by TileEntityZ8 that opens GUI id 0 on activation when world.I is false
 * and returns true either way; canConnectTo accepts its block id.
 */
package com.belvelio.blocks;

import com.belvelio.main.Main;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.qx;
import unnamed.yc;

public class BlockZ8 extends akb {
	public BlockZ8(int id) {
		super(id, agi.f);
		b("z8");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 2;
	}

	public any a(yc world) {
		return new TileEntityZ8();
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		if (!world.I) {
			player.openGui(Main.instance, 0, world, x, y, z);
		}
		return true;
	}
}
