/*
 * Defines a block backed by TileEntityComputer that opens GUI 0 when activated while world.I is
 * false. a(yc,...,md) maps the placing entity's z angle to side 2, 5, 3 or 4 and passes it to
 * world.c, and d(ym,...) treats blockAccess.h as the front side when picking a texture. b(ym,...)
 * reads the tile entity's redstoneOutput entry for the queried side.
 */
package com.belvelio.blocks;

import com.belvelio.main.Main;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.ke;
import unnamed.md;
import unnamed.qx;
import unnamed.yc;
import unnamed.ym;

public class BlockComputer extends akb {
	public BlockComputer(int id) {
		super(id, agi.f);
		b("computer");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 0;
	}

	public any a(yc world) {
		return new TileEntityComputer();
	}

	@SideOnly(Side.CLIENT)
	public int d(ym blockAccess, int x, int y, int z, int side) {
		return getTextureForSide(side, blockAccess.h(x, y, z));
	}

	@SideOnly(Side.CLIENT)
	public int a(int side) {
		return getTextureForSide(side, 3);
	}

	/**
	 * The front gets 4, side 1 gets 6, the side opposite the front gets 7, and anything else gets
	 * 5; the front test comes first. Example: with front 3, side 2 gives 7.
	 */
	private int getTextureForSide(int side, int frontSide) {
		if (side == frontSide) {
			return 4;
		}
		if (side == 1) {
			return 6;
		}
		if (side == getOppositeSide(frontSide)) {
			return 7;
		}
		return 5;
	}

	/**
	 * Swaps 2 with 3 and 4 with 5; 0, 1 and any other value map to themselves.
	 */
	private int getOppositeSide(int side) {
		if (side == 2) {
			return 3;
		}
		if (side == 3) {
			return 2;
		}
		if (side == 4) {
			return 5;
		}
		if (side == 5) {
			return 4;
		}
		return side;
	}

	public void a(yc world, int x, int y, int z, md entity) {
		// Scales the angle to quarter turns and adds 0.5 before ke.c; the & 3 keeps the result in
		// 0 to 3 for any int, negatives included. Example: 180 degrees gives 2.5 before ke.c.
		int rotation = ke
				.c(entity.z * 4.0F / 360.0F + 0.5D) & 3;
		if (rotation == 0) {
			world.c(x, y, z, 2);
		}
		if (rotation == 1) {
			world.c(x, y, z, 5);
		}
		if (rotation == 2) {
			world.c(x, y, z, 3);
		}
		if (rotation == 3) {
			world.c(x, y, z, 4);
		}
	}

	/** Gives power out of a side whose redstone output level is above 0. */
	public boolean b(ym blockAccess, int x, int y, int z, int side) {
		any te = blockAccess.q(x, y, z);
		return te instanceof TileEntityComputer && ((TileEntityComputer) te).redstoneOutput[side] > 0;
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		// The method returns true whatever world.I is, but opens the GUI only when it is false.
		if (!world.I) {
			player.openGui(Main.instance, 0, world, x, y, z);
		}
		return true;
	}
}
