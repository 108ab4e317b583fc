/*
 * Places computers, cables, monitors and a press printer at separate x positions and powers each
 * computer on with press(0) on the screen its right-click opens. The tests then check what its
 * startup.lua leaves behind: files in the hard disk and floppy folders, monitor pixels, redstone
 * levels, peripheral calls and the power state. Each program is written into a fresh hard disk's
 * folder before boot and runs across ticks, so results are polled with Hosted.tickUntil. Most
 * tests end by pressing the button again to power the computer off.
 */
package com.belvelio.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.computer.FileSystemAPI;
import com.belvelio.items.ItemFloppy;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.items.ItemProcessorPress;
import com.belvelio.luaj.vm2.Globals;
import com.belvelio.main.Main;

import host.Host;

import ic2.api.Items;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import unnamed.avf;
import unnamed.sr;
import unnamed.ur;

/** The BIOS of the Z16 and the Z8, powered on with the button of the computer's screen. */
public class BiosTest {
	/** Player1 opens the block at (x, 64, z) and puts the stacks into its first slots. */
	private static avf open(int x, int z, ur... stacks) throws Exception {
		// Fills the opened container's slots in order, so stacks[0] goes into slot 0; a refused
		// put fails the test at once instead of booting an empty machine.
		Host h = Hosted.host();
		h.activate(h.player, x, 64, z);
		for (int i = 0; i < stacks.length; i++)
			assertTrue(((sr) h.player.openContainer.c.get(i)).put(stacks[i]));
		// Returns the screen the right-click opened, so callers can press its button.
		return h.minecraft.screen;
	}

	/**
	 * Writes startup.lua under the disk's id before the disk goes into a computer, so the program
	 * is already there at the first boot.
	 */
	private static ur disk(String startup) throws Exception {
		ur disk = new ur(Main.hardDisk);
		FileSystemAPI.writeFile(ItemHardDisk.getDiskUUID(disk), "startup.lua", startup);
		return disk;
	}

	/** A file of the disk folder under target/test-run, null when missing. */
	private static String file(ur disk, String path) throws Exception {
		// Floppies and hard disks read their ids through different helpers, so the item type picks
		// the helper.
		String id = disk.b() instanceof ItemFloppy ? ItemFloppy.getDiskUUID(disk) : ItemHardDisk.getDiskUUID(disk);
		File f = new File(Hosted.RUN, "world/computer_disks/" + id + "/" + path);
		// A missing file gives null instead of throwing, which lets tickUntil poll before the
		// program has written anything.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	/** What a monitor shows after renderText of these lines in white, one per 16-pixel row. */
	private static int[] screen(String... lines) throws Exception {
		// Builds the expected pixels on a monitor that exists only in the test but uses the server
		// world, so they come from the same text drawing the computer uses.
		TileEntityMonitor m = new TileEntityMonitor();
		m.k = Hosted.host().server;
		m.l = 399; // nothing there, so syncScreen sends no packet
		m.m = 64;
		m.n = 80;
		for (int i = 0; i < lines.length; i++)
			m.renderText(lines[i], 0, i * 16, 0xFFFFFF);
		// The drawn text reaches vram only on syncScreen (MonitorSyncTest sees vram still 0 before
		// it), so without this call the array would not show the text.
		m.syncScreen();
		return m.vram;
	}

	@Test
	public void z16PromptOnTheCabledMonitorEvaluatesTypedLines() throws Exception {
		Host h = Hosted.host();
		h.server.place(305, 64, 0, Main.computer, 0, h.player);
		h.server.place(306, 64, 0, Main.cable, 0, h.player);
		h.server.place(307, 64, 0, Main.monitor, 0, h.player);
		final TileEntityMonitor monitor = (TileEntityMonitor) h.server.q(307, 64, 0);
		// Both expected frames are rendered before boot: a bare '> ' prompt, then the echoed line,
		// the answer 42 and a fresh prompt on the third row.
		final int[] prompt = screen("> "), answered = screen("> print(6*7)", "42", "> ");
		open(305, 0).press(0);
		assertTrue(Hosted.tickUntil(() -> Arrays.equals(monitor.vram, prompt), 5000));
		// Right-clicking the monitor opens its screen; the typed characters and then '\r' with key
		// code 28 submit the line that the prompt evaluates.
		h.activate(h.player, 307, 64, 0);
		for (char c : "print(6*7)".toCharArray())
			h.minecraft.screen.keyTyped(c, 0);
		h.minecraft.screen.keyTyped('\r', 28);
		assertTrue(Hosted.tickUntil(() -> Arrays.equals(monitor.vram, answered), 10000));
		open(305, 0).press(0);
	}

	@Test
	public void startupUsesTheHardDiskAndTheFloppy() throws Exception {
		Hosted.host().server.place(320, 64, 0, Main.computer, 0, Hosted.host().player);
		// The script makes docs/a.txt, copies it to b.txt, moves b.txt to c.txt, and writes then
		// deletes gone.txt. It writes note.txt on floppy 0 from c.txt plus the entry count of docs
		// (1 once b.txt has moved out), labels the floppy 'Backup', then writes done.txt from the
		// note and the label.
		final ur hdd = disk("fs.makeDir('docs') fs.write('docs/a.txt', 'hello') fs.copy('docs/a.txt', 'docs/b.txt')\n"
				+ "fs.move('docs/b.txt', 'c.txt') fs.write('gone.txt', 'x') fs.delete('gone.txt')\n"
				+ "disk.write(0, 'note.txt', fs.read('c.txt') .. #fs.list('docs')) disk.setLabel(0, 'Backup')\n"
				+ "fs.write('done.txt', disk.read(0, 'note.txt') .. disk.getLabel(0))");
		ur floppy = new ur(Main.floppy);
		open(320, 0, hdd, floppy).press(0);
		// done.txt is the last write, so once it matches, every earlier step has run and the
		// asserts below need no more ticks.
		assertTrue(Hosted.tickUntil(() -> "hello\n1\nBackup".equals(file(hdd, "done.txt")), 5000));
		assertEquals("hello", file(hdd, "docs/a.txt"));
		assertEquals("hello", file(hdd, "c.txt"));
		assertNull(file(hdd, "docs/b.txt"));
		assertNull(file(hdd, "gone.txt"));
		assertEquals("hello\n1", file(floppy, "note.txt"));
		open(320, 0).press(0);
	}

	@Test
	public void timerAndQueuedEventsArriveThenShutdownPowersOff() throws Exception {
		Host h = Hosted.host();
		h.server.place(330, 64, 0, Main.computer, 0, h.player);
		// The queued 'ping' is pulled while the half-second timer is still pending, and the later
		// timer event must still carry the id that startTimer returned, giving "ping7 true".
		final ur hdd = disk("local id = os.startTimer(0.5) os.queueEvent('ping', 7) local e, v = os.pullEvent('ping')\n"
				+ "local _, t = os.pullEvent('timer') fs.write('os.txt', e .. v .. ' ' .. tostring(t == id)) os.shutdown()");
		long start = h.server.F();
		final TileEntityComputer te = (TileEntityComputer) h.server.q(330, 64, 0);
		open(330, 0, hdd).press(0);
		assertTrue(Hosted.tickUntil(() -> !te.isPoweredOn, 5000));
		assertEquals("ping7 true", file(hdd, "os.txt"));
		// A half-second timer means at least 10 ticks at 20 ticks per second, so os.shutdown
		// cannot have run before that.
		assertTrue(h.server.F() - start >= 10);
		// Deleting os.txt and pressing again shows that a shut-down computer boots afresh and
		// reruns startup.lua.
		new File(Hosted.RUN, "world/computer_disks/" + ItemHardDisk.getDiskUUID(hdd) + "/os.txt").delete();
		open(330, 0).press(0);
		assertTrue(Hosted.tickUntil(() -> file(hdd, "os.txt") != null, 5000));
	}

	@Test
	public void rebootStopsTheRunningProgramAndBootsAgain() throws Exception {
		Hosted.host().server.place(335, 64, 0, Main.computer, 0, Hosted.host().player);
		// The first boot writes boot.txt and reboots; the second boot finds boot.txt and writes
		// again.txt. If after.txt stays absent, the old program never continued past os.reboot.
		final ur hdd = disk("if fs.exists('boot.txt') then fs.write('again.txt', 'x')\n"
				+ "else fs.write('boot.txt', 'x') os.reboot() fs.write('after.txt', 'x') end");
		open(335, 0, hdd).press(0);
		assertTrue(Hosted.tickUntil(() -> file(hdd, "again.txt") != null, 5000));
		assertNull(file(hdd, "after.txt"));
		open(335, 0).press(0);
	}

	@Test
	public void cabledPressPrinterIsNamedAndWrapped() throws Exception {
		Host h = Hosted.host();
		h.server.place(340, 64, 0, Main.computer, 0, h.player);
		h.server.place(341, 64, 0, Main.cable, 0, h.player);
		h.server.place(342, 64, 0, Main.pressPrinter, 0, h.player);
		// Rubber in the printer serves as its plastic; the program finds the printer over the
		// cable under the name press_printer_1.
		open(342, 0, Items.getItem("rubber"));
		final ur hdd = disk("fs.write('p.txt', table.concat(peripheral.getNames(), ',') .. ' '\n"
				+ "  .. tostring(peripheral.wrap('press_printer_1').printPress('5A38')))");
		open(340, 0, hdd).press(0);
		assertTrue(Hosted.tickUntil(() -> "press_printer_1 true".equals(file(hdd, "p.txt")), 5000));
		// The code given to printPress is read back from the press the printer made.
		assertEquals("5A38", ItemProcessorPress.getCode(((TileEntityPressPrinter) h.server.q(342, 64, 0)).a(1)));
		open(340, 0).press(0);
	}

	@Test
	public void redstoneOutputOfOneComputerIsTheInputOfItsNeighbour() throws Exception {
		Host h = Hosted.host();
		h.server.place(370, 64, 0, Main.computer, 0, h.player); // both face north: 371 is on the left of 370
		h.server.place(371, 64, 0, Main.computer, 0, h.player);
		// A sets its left side to analog 9, records "true9", waits on a one-second timer, then
		// turns the output off. B logs only changes to 'false0' or 'true15', so the expected log
		// shows that B reads A's level 9 as 15.
		final ur a = disk("rs.setAnalogOutput('left', 9) fs.write('a.txt', tostring(rs.getOutput('left')) .. rs.getAnalogOutput('left'))\n"
				+ "local id = os.startTimer(1) repeat local _, t = os.pullEvent('timer') until t == id rs.setOutput('left', false)");
		final ur b = disk("local seen, last = '', '' while true do local v = tostring(rs.getInput('right')) .. rs.getAnalogInput('right')\n"
				+ "if v ~= last and (v == 'false0' or v == 'true15') then seen, last = seen .. v .. ' ', v fs.write('b.txt', seen) end end");
		// B starts first, so its log already holds the idle 'false0' before A drives the line.
		open(371, 0, b).press(0);
		assertTrue(Hosted.tickUntil(() -> "false0 ".equals(file(b, "b.txt")), 5000));
		open(370, 0, a).press(0);
		assertTrue(Hosted.tickUntil(() -> "false0 true15 false0 ".equals(file(b, "b.txt")), 5000));
		assertEquals("true9", file(a, "a.txt"));
		open(370, 0).press(0);
		open(371, 0).press(0);
	}

	@Test
	public void clientTwinSeesThePowerAndTextDrawnBeforeASync() throws Exception {
		Host h = Hosted.host();
		h.server.place(380, 64, 0, Main.computer, 0, h.player);
		h.server.place(381, 64, 0, Main.cable, 0, h.player);
		h.server.place(382, 64, 0, Main.monitor, 0, h.player);
		final ur hdd = disk("gpu.drawText('Hi', 0, 0, 0xFFFFFF) local id = os.startTimer(0.5) repeat local _, t = os.pullEvent('timer') until t == id\n"
				+ "gpu.sync() fs.write('d.txt', 'synced') while true do os.pullEvent() end");
		// Reads the client-side computer, so the isPoweredOn asserts check what the client was
		// told.
		TileEntityComputer computer = (TileEntityComputer) h.client.q(380, 64, 0);
		open(380, 0, hdd).press(0);
		assertTrue(computer.isPoweredOn);
		assertTrue(Hosted.tickUntil(() -> "synced".equals(file(hdd, "d.txt")), 5000));
		// One more tick lets the pixels sent by gpu.sync reach the client's monitor.
		h.tick();
		int[] shown = screen("Hi"); // as the client unpacks it: alpha set on every pixel
		for (int i = 0; i < shown.length; i++)
			shown[i] |= 0xFF000000;
		assertArrayEquals(shown, ((TileEntityMonitor) h.client.q(382, 64, 0)).vram);
		avf far = open(380, 0);
		h.player.t += 100; // a press from out of reach is dropped
		far.press(0);
		assertTrue(computer.isPoweredOn);
		open(380, 0).press(0);
		assertFalse(computer.isPoweredOn);
	}

	@Test
	public void z8RunsStartupFromItsHardDisk() throws Exception {
		Hosted.host().server.place(350, 64, 0, Main.z8, 0, Hosted.host().player);
		// type(debug) being nil shows the debug library is out of reach on the Z8 as well.
		final ur hdd = disk("fs.write('z8.txt', 'booted ' .. type(debug))");
		open(350, 0, hdd).press(0);
		assertTrue(Hosted.tickUntil(() -> "booted nil".equals(file(hdd, "z8.txt")), 5000));
		open(350, 0).press(0);
	}

	@Test
	public void endlessStartupYieldsEveryTickUntilPoweredOff() throws Exception {
		Host h = Hosted.host();
		h.server.place(360, 64, 0, Main.computer, 0, h.player);
		final TileEntityComputer te = (TileEntityComputer) h.server.q(360, 64, 0);
		open(360, 0, disk("d = type(debug) n = 0 while true do n = n + 1 end")).press(0);
		// n passes 10000 only if the endless loop keeps getting resumed across ticks instead of
		// holding the server.
		assertTrue(Hosted.tickUntil(() -> te.globals != null && te.globals.get("n").toint() > 10000, 5000));
		Globals globals = te.globals;
		assertEquals("nil", globals.get("d").tojstring()); // the hook stays out of the program's reach
		open(360, 0).press(0);
		assertFalse(te.isPoweredOn);
		// The pauses and 20 ticks would let n grow if the loop still ran after power-off, so an
		// unchanged n shows it stopped.
		Thread.sleep(50);
		int n = globals.get("n").toint();
		for (int i = 0; i < 20; i++)
			h.tick();
		Thread.sleep(50);
		assertEquals(n, globals.get("n").toint());
	}
}
