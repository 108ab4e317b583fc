/*
 * Runs a three-slot machine. On each call to g() where k is present and k.I is false, it produces
 * a burned CD when the source is readable, the blank slot holds a blank CD and the output slot is
 * empty. The burn itself is delegated to RawDiskAPI.burnCd, and slots change only after it returns
 * true.
 */
package com.belvelio.blocks;

import com.belvelio.computer.RawDiskAPI;
import com.belvelio.items.ItemZ32Storage;
import com.belvelio.main.Main;

import unnamed.ur;

public class TileEntityCdBurner extends TileEntityMachineBase {
	private static final int SLOT_SOURCE = 0;
	private static final int SLOT_BLANK = 1;
	private static final int SLOT_OUTPUT = 2;

	public TileEntityCdBurner() {
		super(3);
	}

	public String b() {
		return "CD Burner";
	}

	public void g() {
		if (k == null || k.I)
			return;
		if (!canBurn())
			return;

		// On false, no slot changes and the new stack is discarded.
		ur output = new ur(Main.z32CdRom, 1, 0);
		if (!RawDiskAPI.burnCd(a(SLOT_SOURCE), a(SLOT_BLANK), output))
			return;

		// canBurn required the output slot to be null, so storing output here replaces nothing.
		a(SLOT_BLANK, 1);
		a(SLOT_OUTPUT, output);
	}

	private boolean canBurn() {
		return ItemZ32Storage.isReadable(a(SLOT_SOURCE))
				&& ItemZ32Storage.isBlankCd(a(SLOT_BLANK))
				&& a(SLOT_OUTPUT) == null;
	}

	@Override
	protected boolean isItemValidForSlot(int slot, ur stack) {
		if (slot == SLOT_SOURCE)
			return ItemZ32Storage.isReadable(stack);
		if (slot == SLOT_BLANK)
			return ItemZ32Storage.isBlankCd(stack);
		// Slot 2 rejects every stack, matching the container's output slot.
		return false;
	}
}
