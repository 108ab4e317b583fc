/*
 * Renders "A B" in green and checks every pixel of the three 8x16 cells against FontRom: the space
 * cell stays blank, and the two letter cells are lit and differ.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvelio.Hosted;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.main.Main;

import host.Host;

import java.util.Arrays;

import org.junit.Test;

public class FontRomTest {
	@Test
	public void monitorTextLightsEachGlyphAndLeavesSpacesBlank() throws Exception {
		Host h = Hosted.host();
		h.server.place(220, 64, 20, Main.monitor, 0, h.player);
		TileEntityMonitor monitor = (TileEntityMonitor) h.server.q(220, 64, 20);
		monitor.renderText("A B", 0, 0, 0x00FF00);
		monitor.syncScreen();
		// Cells are 9 pixels apart; each 8x16 cell is read row by row.
		int[][] cells = new int[3][128];
		for (int i = 0; i < 3; i++)
			for (int p = 0; p < 128; p++) {
				// Pixel p of cell i sits at row p / 8, column i * 9 + p % 8; for p = 17 in cell 2
				// that is 2 * 480 + 18 + 1 = 979, and a lit pixel reads with full alpha.
				cells[i][p] = monitor.vram[p / 8 * 480 + i * 9 + p % 8];
				assertEquals(FontRom.getPixel("A B".charAt(i), p % 8, p / 8) ? 0xFF00FF00 : 0, cells[i][p]);
			}
		int[] blank = new int[128];
		assertArrayEquals(blank, cells[1]);
		assertFalse(Arrays.equals(blank, cells[0]) || Arrays.equals(blank, cells[2]) || Arrays.equals(cells[0], cells[2]));
	}
}
