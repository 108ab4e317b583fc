/*
 * Builds the CD burner's slot layout. A source slot takes only stacks that
 * ItemZ32Storage.isReadable accepts, and its a() returns 1. A blank slot takes only blank CDs, and
 * an output slot rejects every insert. The player's 27 main and 9 hotbar slots follow. Usability
 * defers to the tile entity's a_ check, and b(qx,int) returns null for every index.
 */
package com.belvelio.blocks;

import com.belvelio.items.ItemZ32Storage;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.sr;
import unnamed.ur;

public class ContainerCdBurner extends rq {
	private TileEntityCdBurner tileEntity;

	public ContainerCdBurner(qw playerInv, TileEntityCdBurner te) {
		tileEntity = te;
		a(new SourceSlot(te, 0, 44, 35));
		a(new BlankSlot(te, 1, 80, 35));
		a(new OutputSlot(te, 2, 116, 35));
		addPlayerInventory(playerInv);
	}

	private void addPlayerInventory(qw playerInv) {
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 9; x++) {
				// Player indices 9 to 35 fill three rows of 18-pixel cells starting at y 84.
				// Example: row 1, column 2 is index 20 at 44, 102.
				a(new sr(playerInv, x + y * 9 + 9, 8 + x * 18, 84 + y * 18));
			}
		}
		for (int x = 0; x < 9; x++) {
			// Hotbar indices 0 to 8 sit on their own row at y 142.
			a(new sr(playerInv, x, 8 + x * 18, 142));
		}
	}

	public boolean a(qx player) {
		return tileEntity.a_(player);
	}

	public ur b(qx player, int slotIndex) {
		return null;
	}

	private static class SourceSlot extends sr {
		public SourceSlot(TileEntityCdBurner te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return ItemZ32Storage.isReadable(stack);
		}

		public int a() {
			return 1;
		}
	}

	private static class BlankSlot extends sr {
		public BlankSlot(TileEntityCdBurner te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return ItemZ32Storage.isBlankCd(stack);
		}
	}

	private static class OutputSlot extends sr {
		public OutputSlot(TileEntityCdBurner te, int slot, int x, int y) {
			super(te, slot, x, y);
		}

		public boolean a(ur stack) {
			return false;
		}
	}
}
