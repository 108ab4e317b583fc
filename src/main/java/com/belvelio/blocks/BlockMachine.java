/*
 * Defines one block class shared by three machines, chosen by the type passed to the constructor.
 * The type picks the tile entity to create and the GUI id to open when world.I is false. Before
 * the superclass removal handler runs, any tile entity implementing la has its contents scattered
 * as item entities. A type other than 0 or 1 behaves as the CD burner.
 */
package com.belvelio.blocks;

import com.belvelio.gui.GuiHandler;
import com.belvelio.main.Main;

import java.util.Random;

import unnamed.agi;
import unnamed.akb;
import unnamed.any;
import unnamed.bq;
import unnamed.la;
import unnamed.px;
import unnamed.qx;
import unnamed.ur;
import unnamed.yc;

public class BlockMachine extends akb {

	public static final int TYPE_PRESS_PRINTER = 0;
	public static final int TYPE_SILICON_PRINTER = 1;
	public static final int TYPE_CD_BURNER = 2;

	/**
	 * Fixed at construction; values other than 0 and 1 fall through to the CD burner tile entity
	 * and GUI.
	 */
	private final int type;

	public BlockMachine(int id, int type, String name, int textureIndex) {
		super(id, agi.f);
		this.type = type;
		b(name);
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = textureIndex;
	}

	public any a(yc world) {
		if (type == TYPE_PRESS_PRINTER)
			return new TileEntityPressPrinter();
		if (type == TYPE_SILICON_PRINTER)
			return new TileEntitySiliconPrinter();
		return new TileEntityCdBurner();
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		if (world.I)
			return true;
		if (type == TYPE_PRESS_PRINTER)
			player.openGui(Main.instance, GuiHandler.GUI_ID_PRESS_PRINTER, world, x, y, z);
		else if (type == TYPE_SILICON_PRINTER)
			player.openGui(Main.instance, GuiHandler.GUI_ID_SILICON_PRINTER, world, x, y, z);
		else
			player.openGui(Main.instance, GuiHandler.GUI_ID_CD_BURNER, world, x, y, z);
		return true;
	}

	@Override
	public void a(yc world, int x, int y, int z, int blockId, int metadata) {
		any te = world.q(x, y, z);
		// The tile entity is read before super.a, so the contents are dropped before anything the
		// superclass does.
		if (te instanceof la)
			dropInventory(world, x, y, z, (la) te);
		super.a(world, x, y, z, blockId, metadata);
	}

	private void dropInventory(yc world, int x, int y, int z, la inventory) {
		Random random = new Random();
		// Walks every slot index below k_() and skips empty slots.
		for (int i = 0; i < inventory.k_(); i++) {
			ur stack = inventory.a(i);
			if (stack == null)
				continue;
			// Each offset lies between 0.1 and 0.9, and one set of offsets is shared by every
			// chunk from the same slot.
			float dx = random.nextFloat() * 0.8F + 0.1F;
			float dy = random.nextFloat() * 0.8F + 0.1F;
			float dz = random.nextFloat() * 0.8F + 0.1F;
			while (stack.a > 0) {
				// Splits the stack into chunks of 10 to 30, with the last chunk capped at what
				// remains. Example: 45 items may drop as 23, then 15, then 7.
				int amount = random.nextInt(21) + 10;
				if (amount > stack.a)
					amount = stack.a;
				stack.a -= amount;
				ur drop = new ur(stack.c, amount, stack.j());
				if (stack.o())
					drop.d((bq) stack.p().b());
				px entity = new px(world, x + dx, y + dy, z + dz, drop);
				// Each chunk gets a small Gaussian spread on all three fields, with an extra 0.2
				// on x.
				entity.w = random.nextGaussian() * 0.05D;
				entity.x = random.nextGaussian() * 0.05D + 0.2D;
				entity.y = random.nextGaussian() * 0.05D;
				world.d(entity);
			}
		}
	}

	public interface IClickInventoryMachine {
		boolean handleClick(qx player, ur received);
	}
}
