/*
 * Boots a Z32 through Z32RulesTest.boot with a program that stores x, y, colour and a character in
 * the terminal registers and then issues commands 4 and 3. It waits for the glyph to reach the
 * monitor at (212, 64, 0) and then checks that a Z32 with no drive saves a halted state with code
 * 2.
 */
package com.belvelio.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.main.Main;

import host.Host;

import java.util.concurrent.Callable;

import org.junit.Test;

import unnamed.avf;
import unnamed.bq;

public class Z32Test {
	private static final int[] PROGRAM = {
		0x100000B7, // lui x1, 0x10000: terminal registers
		0x00A00113, 0x0020A623, // x = 10
		0x01400113, 0x0020A823, // y = 20
		0xFFF00113, 0x0020AA23, // color = -1
		0x04100113, 0x0020AC23, // char = 'A'
		0x00400113, 0x0020A423, // command 4: draw char
		0x00300113, 0x0020A423, // command 3: sync
		0x0000006F, // jal x0, 0
	};

	@Test
	public void bootSectorDrawsOnTheCabledMonitorAndEmptyDriveHalts() throws Exception {
		final Host h = Hosted.host();
		Z32RulesTest.boot(210, PROGRAM);
		final TileEntityMonitor monitor = (TileEntityMonitor) h.server.q(212, 64, 0);
		assertTrue(Hosted.tickUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Row 22 is y 20 plus glyph row 2, and column 11 is x 10 plus 1, at 480 vram
				// pixels a row; colour -1 has every bit set.
				return monitor.vram[22 * 480 + 11] == -1; // 'A' row 2 is 0x7C
			}
		}, 5000));
		((avf) h.minecraft.screen).press(0);
		assertEquals(0, monitor.vram[22 * 480 + 11]);

		h.server.place(220, 64, 0, Main.z32, 0, h.player);
		h.activate(h.player, 220, 64, 0);
		((avf) h.minecraft.screen).press(0);
		bq saved = new bq();
		h.server.q(220, 64, 0).b(saved);
		assertTrue(saved.n("Z32Halted"));
		assertEquals(2, saved.e("Z32HaltCode"));
	}
}
