/*
 * Builds a Z16 computer linked by cables to two press printers, a monitor and a test peripheral
 * put straight into the server's tile map. A startup script then records what the peripheral
 * library answers and which mouse events arrive. A second test checks monitor blanking and how far
 * PeripheralScanner follows cable.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.main.Main;
import com.belvelio.network.PacketKeyInput;
import com.belvelio.network.PacketMouseClick;

import cpw.mods.fml.common.network.PacketDispatcher;

import dan200.computer.api.IComputerAccess;
import dan200.computer.api.IPeripheral;

import host.Host;

import java.util.Arrays;

import org.junit.Test;

import unnamed.any;
import unnamed.avf;
import unnamed.sr;
import unnamed.ur;

/** The cable network as a Z16's Lua code, the monitor's screen and another mod's peripheral see it. */
public class NetworkRulesTest {
	/** A ComputerCraft peripheral of another mod: tells what it got, fails, queues events back. */
	public static class Sensor extends any implements IPeripheral {
		/**
		 * The last computer that called a method, compared with the computer block afterwards.
		 */
		IComputerAccess caller;

		public String getType() {
			return "sensor";
		}

		public String[] getMethodNames() {
			return new String[] { "echo", "fail", "ping" };
		}

		/**
		 * Method 0 (echo) returns each argument's class name and value plus four fixed values;
		 * method 1 throws; method 2 queues tick, then pong with 42, and returns nothing.
		 */
		public Object[] callMethod(IComputerAccess computer, int method, Object[] args) throws Exception {
			caller = computer;
			if (method == 1)
				throw new IllegalStateException("boom");
			if (method == 2) {
				computer.queueEvent("tick");
				computer.queueEvent("pong", new Object[] { 42 });
				return null;
			}
			String got = "";
			for (Object a : args)
				got += a.getClass().getSimpleName() + a;
			return new Object[] { got, 7, 1.5, true, 3L };
		}

		public boolean canAttachToSide(int side) {
			return true;
		}

		public void attach(IComputerAccess computer) {
		}

		public void detach(IComputerAccess computer) {
		}
	}

	@Test
	public void z16LuaSeesCabledPeripheralsAndMouseOnTheMonitor() throws Exception {
		Host h = Hosted.host();
		h.server.place(800, 64, 0, Main.computer, 0, h.player);
		for (int x = 801; x < 804; x++)
			h.server.place(x, 64, 0, Main.cable, 0, null);
		// The printers at z 1 touch the cables at 801 and 803, so only those two get names.
		h.server.place(801, 64, 1, Main.pressPrinter, 0, null);
		h.server.place(803, 64, 1, Main.pressPrinter, 0, null);
		h.server.place(803, 64, 2, Main.pressPrinter, 0, null); // touches a printer only
		h.server.place(804, 64, 0, Main.monitor, 0, null);
		Sensor sensor = new Sensor();
		sensor.k = h.server;
		h.server.tiles.put("802,64,1", sensor);
		final TileEntityMonitor monitor = (TileEntityMonitor) h.server.q(804, 64, 0);
		ur disk = new ur(Main.hardDisk);
		final String id = ItemHardDisk.getDiskUUID(disk);
		// The script writes r.txt with names, types and methods, nil for an unknown name or
		// method, echo's converted values, both error texts and the ping reply, then writes the
		// next three events to m.txt.
		FileSystemAPI.writeFile(id, "startup.lua", "local p, s = peripheral, 'sensor_1'\n"
				+ "local n, w = p.getNames(), p.wrap(s) table.sort(n)\n"
				+ "local r = { table.concat(n, ','), p.getType(s), table.concat(p.getMethods(s), ','), tostring(p.getType('x')),\n"
				+ "  tostring(p.getMethods('x')), tostring(p.wrap('x')), tostring(p.call('x', 'echo')), tostring(p.call(s, 'x')) }\n"
				+ "local d, i, f, b, l = p.call(s, 'echo', 3, 2.5, true, 'x')\n"
				+ "r[9] = table.concat({ d, i, f, tostring(b), tostring(l), (w.echo(4, 'y')) }, ' ')\n"
				+ "r[10] = select(2, pcall(p.call, s, 'fail')) .. ' ' .. select(2, pcall(w.fail))\n"
				+ "w.ping() os.pullEvent('tick') r[11] = select(2, os.pullEvent('pong'))\n"
				+ "fs.write('r.txt', table.concat(r, ' '))\n"
				+ "for k = 1, 3 do r[k] = table.concat({ os.pullEvent() }, ',') end fs.write('m.txt', table.concat(r, ' ', 1, 3))");
		h.activate(h.player, 800, 64, 0);
		assertTrue(((sr) h.player.openContainer.c.get(0)).put(disk));
		avf computerScreen = h.minecraft.screen;
		computerScreen.press(0);
		assertTrue(Hosted.tickUntil(() -> FileSystemAPI.readFile(id, "r.txt") != null, 5000));
		// Lua 3 and 2.5 arrive as Integer and Double, and the Long result 3L comes back nil;
		// p.call's error is the bare message, while the wrapped method's error carries the
		// exception class.
		assertEquals("press_printer_1,press_printer_2,sensor_1 sensor echo,fail,ping nil nil nil nil nil"
				+ " Integer3Double2.5BooleantrueStringx 7 1.5 true nil Integer4Stringy"
				+ " boom java.lang.IllegalStateException: boom 42\n", FileSystemAPI.readFile(id, "r.txt"));
		assertSame(h.server.q(800, 64, 0), sensor.caller);

		// The monitor's screen: 240x180 at (307, 150) on an 854x480 window, 2 vram pixels a screen pixel.
		h.activate(h.player, 804, 64, 0);
		avf screen = h.minecraft.screen;
		// Screen point (317, 155) is (10, 5) on the monitor, doubled to vram (20, 10), with button
		// 0 reported as 1; (546, 329) is the last screen pixel, (478, 358) in vram. Only that down
		// and the up with button 1 reach Lua.
		screen.mouseDown(317, 155, 0);
		screen.mouseDown(306, 155, 0);
		screen.mouseUp(546, 329, -1);
		screen.mouseUp(546, 329, 1);
		screen.mouseDown(547, 329, 0);
		h.player.t += 100; // out of reach: a key and a click from there are dropped
		PacketDispatcher.sendPacketToServer(new PacketKeyInput(804, 64, 0, 'a', 30).makePacket());
		PacketDispatcher.sendPacketToServer(new PacketMouseClick(804, 64, 0, 9, 9, 1, 0).makePacket());
		h.player.t -= 100;
		// Back in reach, a click packet carrying 4, 6, -1, 2 arrives as mouse_scroll,-1,4,6.
		PacketDispatcher.sendPacketToServer(new PacketMouseClick(804, 64, 0, 4, 6, -1, 2).makePacket());
		assertTrue(Hosted.tickUntil(() -> FileSystemAPI.readFile(id, "m.txt") != null, 5000));
		assertEquals("mouse_click,1,20,10 mouse_up,2,478,358 mouse_scroll,-1,4,6\n", FileSystemAPI.readFile(id, "m.txt"));

		// The BIOS prompt stays on while the computer's heartbeat keeps the monitor alive.
		assertTrue(Hosted.tickUntil(() -> Arrays.stream(monitor.vram).anyMatch(p -> p != 0), 5000));
		// Forty-five ticks pass, more than the 31 after which a monitor left without keepAlive
		// blanks in the next test.
		for (int i = 0; i < 45; i++)
			h.tick();
		assertTrue(Arrays.stream(monitor.vram).anyMatch(p -> p != 0));
		computerScreen.press(0);
	}

	@Test
	public void monitorBlanksWithoutKeepAliveAndIsFoundWithin16Steps() throws Exception {
		Host h = Hosted.host();
		h.server.place(850, 64, 10, Main.monitor, 0, null);
		TileEntityMonitor m = (TileEntityMonitor) h.server.q(850, 64, 10);
		// vram 481 is row 1, column 1 at 480 a row; black reads as 0xFF000000 and survives 30
		// ticks after one keepAlive.
		m.keepAlive();
		m.setPixel(1, 1, 0);
		m.syncScreen();
		for (int i = 0; i < 30; i++)
			h.tick();
		assertEquals(0xFF000000, m.vram[481]);
		h.tick();
		assertEquals(0, m.vram[481]);
		assertTrue(m.off);
		m.keepAlive();
		for (int i = 0; i < 31; i++)
			h.tick();
		assertFalse(m.off); // a blank screen is not switched off again

		// Sixteen cables from 860 to 875 lead to the monitor at 876: a search from 860 finds it,
		// and one from 859 does not.
		for (int x = 860; x < 876; x++)
			h.server.place(x, 64, 20, Main.cable, 0, null);
		h.server.place(876, 64, 20, Main.monitor, 0, null);
		assertNotNull(PeripheralScanner.findMonitor(h.server, 860, 64, 20));
		assertNull(PeripheralScanner.findMonitor(h.server, 859, 64, 20));
	}
}
