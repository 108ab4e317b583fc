/*
 * Drives Player1's phone through the hosted game. Each test puts a fresh phone in the slot that
 * Host.use writes the held item back into, then ticks once so the server and client copies share a
 * SessionID. It opens the phone sneaking to reach its slots, or not sneaking to reach its screen.
 * The tests cover battery power and drain, keys typed at the prompt, startup.lua running from a
 * hard disk at power-on, and the phone's own screens opening beside a machine. takePhone undoes
 * the slot, sneaking and position changes so the next test starts clean.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.gui.GuiTelephone;
import com.belvelio.gui.GuiTelephoneMonitor;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.main.Main;

import host.Host;

import ic2.api.Items;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.sr;
import unnamed.ur;

/**
 * Player1's phone: items through its slots (sneaking right-click), power through the screen's
 * button, keys through the phone's screen (right-click), ticking in Player1's inventory.
 */
public class TelephoneTest {
	private Host h;
	private ur phone;

	@Before
	public void givePhone() throws Exception {
		h = Hosted.host();
		phone = new ur(Main.telephone);
		h.player.bJ.a[h.player.bJ.c] = phone;
		// The server writes the SessionID; the client copy then carries the same one.
		h.tick();
	}

	@After
	public void takePhone() {
		// Empties the slot so a later test does not find this phone still held.
		h.player.bJ.a[h.player.bJ.c] = null;
		h.player.sneaking = false;
		// Resets the fields that the negative-coordinates test moves.
		h.player.t = h.player.v = 0.5;
	}

	/** Player1 right-clicks the phone, sneaking for its slots; gives the server session. */
	private TelephoneSession open(boolean sneak) {
		h.player.sneaking = sneak;
		h.use(h.player);
		// The session is found by the SessionID in the phone stack's tag, which was written at the
		// tick in givePhone.
		return TelephoneSession.getSession(phone.p().i("SessionID"));
	}

	private sr slot(int index) {
		return h.player.openContainer.c.get(index);
	}

	@Test
	public void batteryPowersThePhoneDrainsAndRunsEmpty() throws Exception {
		final TelephoneSession s = open(true);
		// Pressing the power button with no battery inserted must leave the phone off.
		h.minecraft.screen.press(0);
		assertFalse(s.isPoweredOn);
		final sr battery = slot(1);
		assertTrue(battery.put(Items.getItem("chargedReBattery")));
		h.minecraft.screen.press(0);
		assertTrue(s.isPoweredOn);
		// Snapshot of the screen at power-on, so the wait below can tell when the phone has drawn
		// something.
		final int[] blank = s.vram.clone();
		// Waits until the screen changed and the battery's charge has dropped below its starting
		// 10000.
		assertTrue(Hosted.tickUntil(() -> !Arrays.equals(blank, s.vram) && battery.get().p().e("charge") < 10000, 5000));
		// Leaves only 3 charge, so the phone soon runs dry and must switch itself off.
		battery.get().p().a("charge", 3);
		assertTrue(Hosted.tickUntil(() -> !s.isPoweredOn, 5000));
	}

	@Test
	public void keysTypedOnThePhoneScreenRunAtThePrompt() throws Exception {
		final TelephoneSession s = open(true);
		assertTrue(slot(1).put(Items.getItem("chargedReBattery")));
		h.minecraft.screen.press(0);
		// Reopening without sneaking brings up the phone's screen, which receives the typed keys.
		open(false);
		for (char c : "print(1+1)".toCharArray())
			h.minecraft.screen.keyTyped(c, 0);
		h.minecraft.screen.keyTyped('\r', 28);
		// A second session draws the expected prompt, result and new prompt, so pixels can be
		// compared exactly.
		final TelephoneSession expected = new TelephoneSession("expected");
		expected.clearScreen();
		expected.renderText("> print(1+1)", 0, 16);
		expected.renderText("2", 0, 32);
		expected.renderText("> ", 0, 48);
		expected.syncScreen();
		// Only the band from row 16 up to row 64 is compared; it holds the three expected lines at
		// y 16, 32 and 48.
		final int from = 16 * TelephoneSession.SCREEN_WIDTH, to = 64 * TelephoneSession.SCREEN_WIDTH;
		assertTrue(Hosted.tickUntil(() -> Arrays.equals(Arrays.copyOfRange(expected.vram, from, to),
				Arrays.copyOfRange(s.vram, from, to)), 5000));
	}

	@Test
	public void startupOnTheHardDiskRunsAtPowerOn() throws Exception {
		ur disk = new ur(Main.hardDisk);
		final String uuid = ItemHardDisk.getDiskUUID(disk);
		// The startup file is written into the disk's storage, keyed by its UUID, before the disk
		// goes into slot 0.
		FileSystemAPI.writeFile(uuid, "startup.lua", "fs.write(\"booted.txt\", \"yes\")");
		open(true);
		assertTrue(slot(0).put(disk));
		assertTrue(slot(1).put(Items.getItem("chargedReBattery")));
		h.minecraft.screen.press(0);
		// fs.write's output reads back as "yes" followed by a newline.
		assertTrue(Hosted.tickUntil(() -> "yes\n".equals(FileSystemAPI.readFile(uuid, "booted.txt")), 5000));
	}

	@Test
	public void phoneAtNegativeCoordinatesOpensItsOwnScreensBesideAMachine() throws Exception {
		// A press printer stands at negative x and z, and the player is moved onto that spot
		// before opening the phone.
		h.server.place(-740, 64, 310, Main.pressPrinter, 0, h.player);
		h.player.t = -740.5;
		h.player.v = 310.5;
		open(true);
		assertTrue(h.minecraft.screen instanceof GuiTelephone);
		open(false);
		assertTrue(h.minecraft.screen instanceof GuiTelephoneMonitor);
	}
}
