/*
 * Defines a block backed by TileEntitySimProgrammer that takes its front side from the placing
 * entity's angle. On activation with world.I false and an empty hand, it passes slot 1's stack to
 * player.bJ.a(player.bJ.c, ...), or slot 0's stack if slot 1 is empty, then nulls that slot. Every
 * path returns true.
 */
package com.belvelio.blocks;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.ke;
import unnamed.md;
import unnamed.qx;
import unnamed.ur;
import unnamed.yc;
import unnamed.ym;

public class BlockSimProgrammer extends akb {

	public BlockSimProgrammer(int id) {
		super(id, agi.f);
		b("simProgrammer");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 0;
	}

	public any a(yc world) {
		return new TileEntitySimProgrammer();
	}

	@SideOnly(Side.CLIENT)
	public int d(ym blockAccess, int x, int y, int z, int side) {
		return getTextureForSide(side, blockAccess.h(x, y, z));
	}

	@SideOnly(Side.CLIENT)
	public int a(int side) {
		// With front 3, side 3 gives 0, sides 0 and 1 give 2, and sides 2, 4 and 5 give 1.
		return getTextureForSide(side, 3);
	}

	// Front is unique, top/bottom share one texture, the other sides share another
	private int getTextureForSide(int side, int frontSide) {
		if (side == frontSide) return 0;
		if (side == 0 || side == 1) return 2;
		return 1;
	}

	public void a(yc world, int x, int y, int z, md entity) {
		// Uses the same mapping as BlockComputer: 0 to 2, 1 to 5, 2 to 3, 3 to 4.
		int rotation = ke.c(entity.z * 4.0F / 360.0F + 0.5D) & 3;
		if (rotation == 0) world.c(x, y, z, 2);
		if (rotation == 1) world.c(x, y, z, 5);
		if (rotation == 2) world.c(x, y, z, 3);
		if (rotation == 3) world.c(x, y, z, 4);
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		if (world.I) return true;
		any te = world.q(x, y, z);
		// Any other tile entity, or none, ends the click with true and no change.
		if (!(te instanceof TileEntitySimProgrammer)) return true;
		TileEntitySimProgrammer programmer = (TileEntitySimProgrammer) te;

		ur held = player.bS();
		ur output = programmer.a(1);

		// The output slot takes priority, so the input is never returned while slot 1 holds
		// something.
		if (held == null && output != null) {
			player.bJ.a(player.bJ.c, output);
			programmer.a(1, null);
			return true;
		}

		// Empty hand and no output: take the input back
		if (held == null && programmer.a(0) != null) {
			player.bJ.a(player.bJ.c, programmer.a(0));
			programmer.a(0, null);
			return true;
		}

		// A held item leaves both slots untouched.
		return true;
	}
}
