/*
 * Builds the silicon printer's slot layout and keeps the GUI's energy and progress in step with
 * the tile entity. a(rw) sends both values, as ids 0 and 1, to the added rw. b() resends to each
 * entry of e only the values that changed since its last run, then records them. b(int,int) passes
 * incoming values to setGuiEnergy and setGuiProgress.
 */
package com.belvelio.blocks;

import com.belvelio.items.ItemProcessorPress;
import com.belvelio.main.ProcessorRecipes;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.rw;
import unnamed.sr;
import unnamed.ur;

public class ContainerSiliconPrinter extends rq {
	public TileEntitySiliconPrinter tileEntity;
	/**
	 * These hold the values last seen by b() and start at 0, so a value of 0 is not resent until
	 * it changes.
	 */
	private int lastEnergy;
	private int lastProgress;

	public ContainerSiliconPrinter(qw playerInv, TileEntitySiliconPrinter te) {
		tileEntity = te;
		a(new SiliconSlot(te, 0, 40, 35));
		a(new PressSlot(te, 1, 62, 35));
		a(new OutputSlot(te, 2, 116, 35));
		addPlayerInventory(playerInv);
	}

	private void addPlayerInventory(qw playerInv) {
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 9; x++) {
				a(new sr(playerInv, x + y * 9 + 9, 8 + x * 18, 84 + y * 18));
			}
		}
		for (int x = 0; x < 9; x++) {
			a(new sr(playerInv, x, 8 + x * 18, 142));
		}
	}

	@Override
	public void a(rw crafter) {
		super.a(crafter);
		// Ids 0 and 1 here must match the ids b(int,int) checks.
		crafter.a(this, 0, tileEntity.getEnergy());
		crafter.a(this, 1, tileEntity.getProgress());
	}

	@Override
	public void b() {
		super.b();
		// The comparison uses the recorded values for every entry, and the fields are updated only
		// after the loop, so no later entry misses a change.
		for (int i = 0; i < e.size(); i++) {
			rw crafter = (rw) e.get(i);
			if (lastEnergy != tileEntity.getEnergy())
				crafter.a(this, 0, tileEntity.getEnergy());
			if (lastProgress != tileEntity.getProgress())
				crafter.a(this, 1, tileEntity.getProgress());
		}
		lastEnergy = tileEntity.getEnergy();
		lastProgress = tileEntity.getProgress();
	}

	@SideOnly(Side.CLIENT)
	public void b(int id, int value) {
		// Example: id 1 with value 40 calls only setGuiProgress(40); any other id is ignored.
		if (id == 0)
			tileEntity.setGuiEnergy(value);
		if (id == 1)
			tileEntity.setGuiProgress(value);
	}

	public boolean a(qx player) {
		return tileEntity.a_(player);
	}

	public ur b(qx player, int slotIndex) {
		return null;
	}

	private static class SiliconSlot extends sr {
		public SiliconSlot(TileEntitySiliconPrinter te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return ProcessorRecipes.isSiliconPlate(stack);
		}
	}

	private static class PressSlot extends sr {
		public PressSlot(TileEntitySiliconPrinter te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			// Accepts any stack whose item is an ItemProcessorPress, and rejects null.
			return stack != null && (stack.b() instanceof ItemProcessorPress);
		}

		public int a() {
			return 1;
		}
	}

	private static class OutputSlot extends sr {
		public OutputSlot(TileEntitySiliconPrinter te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return false;
		}
	}
}
