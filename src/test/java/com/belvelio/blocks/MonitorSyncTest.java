/*
 * Checks that pixels drawn on a server monitor stay out of its vram until syncScreen, then reach
 * the client monitor with full alpha and flag its texture for upload.
 */
package com.belvelio.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.main.Main;

import host.Host;

import org.junit.Test;

public class MonitorSyncTest {
	@Test
	public void drawnPixelsReachTheClientMonitorOnSync() throws Exception {
		Host h = Hosted.host();
		h.server.place(200, 64, 20, Main.monitor, 0, h.player);
		TileEntityMonitor server = (TileEntityMonitor) h.server.q(200, 64, 20);
		TileEntityMonitor client = (TileEntityMonitor) h.client.q(200, 64, 20);
		server.setPixel(5, 6, 0x123456);
		server.renderText("A", 10, 20, 0x00FF00);
		// vram rows are 480 pixels wide, so index 6 * 480 + 5 is pixel (5, 6).
		assertEquals(0, server.vram[6 * 480 + 5]);
		// Cleared first, so the assert after sync shows that the sync set the flag.
		client.textureNeedsUpdate = false;

		server.syncScreen();
		assertEquals(0xFF123456, client.vram[6 * 480 + 5]);
		// 'A' row 2 is 0x7C: pixels 1..5 of the glyph.
		assertEquals(0xFF00FF00, client.vram[22 * 480 + 11]);
		assertEquals(0xFF000000, client.vram[22 * 480 + 10]);
		assertTrue(client.textureNeedsUpdate);
	}
}
