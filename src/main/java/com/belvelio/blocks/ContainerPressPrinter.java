/*
 * Builds the press printer's slot layout. Slot 0 accepts only stacks that
 * ProcessorRecipes.isPlastic accepts, and slot 1 rejects every insert. The same 36 player slots
 * used by the other machine containers follow. Usability defers to the tile entity's a_ check, and
 * b(qx,int) returns null for any index.
 */
package com.belvelio.blocks;

import com.belvelio.main.ProcessorRecipes;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.sr;
import unnamed.ur;

public class ContainerPressPrinter extends rq {
	private TileEntityPressPrinter tileEntity;

	public ContainerPressPrinter(qw playerInv, TileEntityPressPrinter te) {
		tileEntity = te;
		a(new PlasticSlot(te, 0, 56, 35));
		a(new OutputSlot(te, 1, 116, 35));
		addPlayerInventory(playerInv);
	}

	private void addPlayerInventory(qw playerInv) {
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 9; x++) {
				// Indices 9 to 35 form the three main rows, and indices 0 to 8 form the hotbar row
				// at y 142.
				a(new sr(playerInv, x + y * 9 + 9, 8 + x * 18, 84 + y * 18));
			}
		}
		for (int x = 0; x < 9; x++) {
			a(new sr(playerInv, x, 8 + x * 18, 142));
		}
	}

	public boolean a(qx player) {
		return tileEntity.a_(player);
	}

	public ur b(qx player, int slotIndex) {
		return null;
	}

	private static class PlasticSlot extends sr {
		public PlasticSlot(TileEntityPressPrinter te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return ProcessorRecipes.isPlastic(stack);
		}
	}

	private static class OutputSlot extends sr {
		public OutputSlot(TileEntityPressPrinter te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return false;
		}
	}
}
