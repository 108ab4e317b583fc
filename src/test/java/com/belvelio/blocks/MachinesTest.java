/*
 * Runs each machine through its normal job as a player and a computer would use it. Stacks go in
 * through the slots of the container the player opens, and peripheral methods are called by name
 * on the network found next to the block. Each test uses its own block position, and ticks the
 * world to let the work finish before it checks the slots, energy, drops or disk sectors.
 */
package com.belvelio.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.computer.PeripheralScanner;
import com.belvelio.computer.RawDiskAPI;
import com.belvelio.items.ItemProcessorPress;
import com.belvelio.items.ItemSimCard;
import com.belvelio.items.ItemZ32Storage;
import com.belvelio.main.Main;

import dan200.computer.api.IPeripheral;

import host.Host;

import ic2.api.Direction;
import ic2.api.Items;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.oredict.OreDictionary;

import org.junit.Test;

import unnamed.px;
import unnamed.sr;
import unnamed.up;
import unnamed.ur;

public class MachinesTest {
	/** Calls a method of the peripheral found next to (x, 64, z) by name, as CCAdapterLib's peripheral.call does. */
	private static Object[] call(int x, int z, String name, String method, Object... args) throws Exception {
		// The scan starts at the block south of the machine (z + 1), so the machine is a neighbour
		// of that spot and its name can be found.
		IPeripheral p = PeripheralScanner.scanNetwork(Hosted.host().server, x, 64, z + 1).get(name);
		return p.callMethod(null, Arrays.asList(p.getMethodNames()).indexOf(method), args);
	}

	/** Right-clicks the block as Player1 and gives the opened container's slots. */
	private static List<sr> open(Host h, int x, int z) {
		h.activate(h.player, x, 64, z);
		return h.player.openContainer.c;
	}

	@Test
	public void pressPrinterProgramsAPressFromPlastic() throws Exception {
		Host h = Hosted.host();
		h.server.place(100, 64, 10, Main.pressPrinter, 0, h.player);
		// printPress fails with no_plastic until plastic is inserted.
		assertArrayEquals(new Object[] { false, "no_plastic" }, call(100, 10, "press_printer_1", "printPress", "5A38"));
		List<sr> slots = open(h, 100, 10);
		assertTrue(slots.get(0).put(Items.getItem("rubber")));
		assertArrayEquals(new Object[] { true }, call(100, 10, "press_printer_1", "printPress", "5A38"));
		// One rubber is used per press, so the single rubber is gone.
		assertNull(slots.get(0).get());
		assertEquals("5A38", ItemProcessorPress.getCode(slots.get(1).get()));
	}

	@Test
	public void siliconPrinterMakesAZ16CpuIn100TicksFor1000Energy() throws Exception {
		Host h = Hosted.host();
		up plate = new up(31100).b("plateSilicon");
		OreDictionary.registerOre("plateSilicon", new ur(plate));
		h.server.place(120, 64, 10, Main.siliconPrinter, 0, h.player);
		TileEntitySiliconPrinter te = (TileEntitySiliconPrinter) h.server.q(120, 64, 10);
		List<sr> slots = open(h, 120, 10);
		assertTrue(slots.get(0).put(new ur(plate)));
		assertTrue(slots.get(1).put(ItemProcessorPress.create("5A3136")));
		// Adds energy in max-safe-input steps until the machine asks for no more.
		while (te.demandsEnergy() > 0)
			te.injectEnergy(Direction.YN, te.getMaxSafeInput());
		// After 99 ticks the output is still empty; the 100th tick finishes the CPU.
		for (int i = 0; i < 99; i++)
			h.tick();
		assertNull(slots.get(2).get());
		h.tick();
		assertEquals(Main.z16Cpu.cj, slots.get(2).get().c);
		assertNull(slots.get(0).get());
		// A full buffer minus the 1000 spent on the CPU leaves 9000.
		assertEquals(9000, te.getEnergy());
	}

	@Test
	public void cdBurnerCopiesTheHardDiskImage() throws Exception {
		Host h = Hosted.host();
		h.server.place(140, 64, 10, Main.cdBurner, 0, h.player);
		ur disk = new ur(Main.z32HardDisk, 1, 0);
		byte[] data = new byte[RawDiskAPI.SECTOR_SIZE], read = new byte[RawDiskAPI.SECTOR_SIZE];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 + 1);
		assertTrue(RawDiskAPI.writeSector(disk, 0, data));
		List<sr> slots = open(h, 140, 10);
		assertTrue(slots.get(0).put(disk));
		assertTrue(slots.get(1).put(new ur(Main.blankCd, 1, 0)));
		// A single tick finishes the burn.
		h.tick();
		ur cd = slots.get(2).get();
		assertTrue(ItemZ32Storage.isCdRom(cd));
		assertNull(slots.get(1).get());
		assertTrue(RawDiskAPI.readSector(cd, 0, read));
		assertArrayEquals(data, read);
	}

	@Test
	public void simProgrammerRegistersEjectsAndRefusesWhenFull() throws Exception {
		Host h = Hosted.host();
		h.server.place(160, 64, 10, Main.simProgrammer, 0, h.player);
		TileEntitySimProgrammer te = (TileEntitySimProgrammer) h.server.q(160, 64, 10);
		String iccid = (String) call(160, 10, "sim_programmer_1", "registerSim", false, 123, "tip")[0];
		assertTrue(iccid.startsWith("8969"));
		assertEquals(iccid, ItemSimCard.getIccid(te.a(1)));
		assertEquals("123", ItemSimCard.getNumber(te.a(1)));
		// While the first card is still in the slot, a second register is refused.
		assertArrayEquals(new Object[] { false, "output_full" }, call(160, 10, "sim_programmer_1", "registerSim", false, 456, "x"));
		assertArrayEquals(new Object[] { true }, call(160, 10, "sim_programmer_1", "ejectSim"));
		assertNull(te.a(1));
		// The ejected card is the latest drop and keeps its ICCID and tooltip.
		px drop = h.server.items.get(h.server.items.size() - 1);
		assertEquals(iccid, ItemSimCard.getIccid(drop.stack));
		assertEquals("tip", ItemSimCard.getTooltip(drop.stack));
	}

	@Test
	public void breakingAMachineDropsItsContents() throws Exception {
		Host h = Hosted.host();
		h.server.place(180, 64, 10, Main.pressPrinter, 0, h.player);
		ur rubber = Items.getItem("rubber");
		rubber.a = 25;
		assertTrue(open(h, 180, 10).get(0).put(rubber));
		// Printing uses one rubber, leaving 24 rubbers and a press inside the machine.
		call(180, 10, "press_printer_1", "printPress", "5A38");
		int before = h.server.items.size(), rubbers = 0;
		h.server.remove(180, 64, 10);
		String code = null;
		// Only drops added by the removal are scanned, and any drop that is not rubber is taken as
		// the press.
		for (px drop : h.server.items.subList(before, h.server.items.size())) {
			if (drop.stack.c == rubber.c)
				rubbers += drop.stack.a;
			else
				code = ItemProcessorPress.getCode(drop.stack);
		}
		assertEquals(24, rubbers);
		assertEquals("5A38", code);
	}
}
