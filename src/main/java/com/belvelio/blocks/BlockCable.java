/*
 * Defines a cable block whose extents on each axis run from 0.3125 to 0.6875, and stretch to 0 or
 * 1 toward each neighbour that canConnectTo accepts. canConnectTo first compares the neighbour's
 * block id with the blocks held in Main, then checks its tile entity type. a(ym,...) calls it once
 * per side, and b_ and e run a(ym,...) before delegating, so the superclass call sees values for
 * the current neighbours.
 */
package com.belvelio.blocks;

import com.belvelio.main.Main;

import dan200.computer.api.IPeripheral;

import unnamed.agi;
import unnamed.amq;
import unnamed.any;
import unnamed.aoe;
import unnamed.yc;
import unnamed.ym;

public class BlockCable extends amq {

	/**
	 * Starts at -1; d() returns whatever value it holds.
	 */
	public static int renderId = -1;

	/**
	 * The core spans 0.3125 to 0.6875, a centred section 0.375 wide on each axis.
	 */
	private static final float MIN = 0.3125F;
	private static final float MAX = 0.6875F;

	public BlockCable(int id) {
		super(id, agi.e);
		b("dataCable");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 2;
		a(MIN, MIN, MIN, MAX, MAX, MAX);
	}

	public static boolean canConnectTo(ym world, int x, int y, int z) {
		int blockId = world.a(x, y, z);

		// A null Main field is skipped rather than dereferenced, so that block id simply never
		// matches.
		if (Main.cable != null && blockId == Main.cable.cm) {
			return true;
		}

		if (Main.monitor != null && blockId == Main.monitor.cm) {
			return true;
		}

		if (Main.computer != null && blockId == Main.computer.cm) {
			return true;
		}

		if (Main.z8 != null && blockId == Main.z8.cm) {
			return true;
		}

		if (Main.simProgrammer != null && blockId == Main.simProgrammer.cm) {
			return true;
		}

		// Falls back to the tile entity, so a peripheral of any block id connects; a missing tile
		// entity fails all three instanceof tests and gives false.
		any te = world.q(x, y, z);
		return te instanceof TileEntityMonitor
				|| te instanceof TileEntityComputer
				|| te instanceof IPeripheral;
	}

	public boolean c() {
		return false;
	}

	public boolean b() {
		return false;
	}

	public int d() {
		return renderId;
	}

	public void a(ym world, int x, int y, int z) {
		float minX = MIN, minY = MIN, minZ = MIN;
		float maxX = MAX, maxY = MAX, maxZ = MAX;
		// Example: with connectable neighbours only at x-1 and y+1, the values become 0, 0.3125,
		// 0.3125, 0.6875, 1, 0.6875.
		if (canConnectTo(world, x - 1, y, z))
			minX = 0.0F;
		if (canConnectTo(world, x + 1, y, z))
			maxX = 1.0F;
		if (canConnectTo(world, x, y - 1, z))
			minY = 0.0F;
		if (canConnectTo(world, x, y + 1, z))
			maxY = 1.0F;
		if (canConnectTo(world, x, y, z - 1))
			minZ = 0.0F;
		if (canConnectTo(world, x, y, z + 1))
			maxZ = 1.0F;
		a(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Override
	public aoe b_(yc world, int x, int y, int z) {
		// The values are recomputed before the superclass call because they depend on this
		// position's neighbours.
		a(world, x, y, z);
		return super.b_(world, x, y, z);
	}

	@Override
	public aoe e(yc world, int x, int y, int z) {
		a(world, x, y, z);
		return super.e(world, x, y, z);
	}
}
