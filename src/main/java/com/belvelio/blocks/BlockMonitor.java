package com.belvelio.blocks;

import com.belvelio.main.Main;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.aoe;
import unnamed.ke;
import unnamed.md;
import unnamed.qx;
import unnamed.yc;
import unnamed.ym;

public class BlockMonitor extends akb {

	public static int renderId = -1;

	/**
	 * Default box: 0.09375..0.90625 across X, 0.4375 tall, 0..0.9375 on Z.
	 */
	public BlockMonitor(int id) {
		super(id, agi.f);
		b("monitor");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 1;
		// Initial bounds; a() updates them based on the actual facing
		a(0.09375F, 0.0F, 0.0F, 0.90625F, 0.4375F, 0.9375F);
	}

	public any a(yc world) {
		return new TileEntityMonitor();
	}

	public boolean c() { return false; }

	public boolean b() { return false; }

	public int d() { return renderId; }

	public void a(ym world, int x, int y, int z) {
		// Update bounding box based on which direction the block is facing
		// so the crosshair highlight lines up with the visual model.
		int metadata = world.h(x, y, z);
		// Metadata 4 or 5 swaps the X and Z extents of the default box. Any other value, 0 and 1
		// included, keeps the constructor's box.
		if (metadata == 4 || metadata == 5) {
			// Facing along the X axis (4 or 5)
			a(0.0F, 0.0F, 0.09375F, 0.9375F, 0.4375F, 0.90625F);
		} else {
			// North (2) or South (3) — face is on X axis, box is thin on Z axis
			a(0.09375F, 0.0F, 0.0F, 0.90625F, 0.4375F, 0.9375F);
		}
	}

	@Override
	public aoe b_(yc world, int x, int y, int z) {
		// Recomputed from metadata before every super call.
		a(world, x, y, z);
		return super.b_(world, x, y, z);
	}

	@Override
	public aoe e(yc world, int x, int y, int z) {
		a(world, x, y, z);
		return super.e(world, x, y, z);
	}

	public void a(yc world, int x, int y, int z, md entity) {
		// Same mapping as BlockComputer: index 0, 1, 2, 3 stores 2, 5, 3, 4.
		int rotation = ke.c(entity.z * 4.0F / 360.0F + 0.5D) & 3;
		if (rotation == 0) world.c(x, y, z, 2);
		if (rotation == 1) world.c(x, y, z, 5);
		if (rotation == 2) world.c(x, y, z, 3);
		if (rotation == 3) world.c(x, y, z, 4);
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		if (!world.I)
			player.openGui(Main.instance, 1, world, x, y, z);
		return true;
	}
}
