/*
 * Calls the machine blocks' peripherals directly and the recipe helpers, checking refusal answers,
 * the order in which checks apply, code normalisation, energy accounting and CD burning. Machines
 * are placed without a player and driven through their tile entities, and the world is ticked by
 * hand so each step's effect can be asserted.
 */
package com.belvelio.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.computer.FileSystemAPI;
import com.belvelio.computer.RawDiskAPI;
import com.belvelio.items.ItemProcessorPress;
import com.belvelio.items.ItemSimCard;
import com.belvelio.items.ItemZ32Storage;
import com.belvelio.main.Main;
import com.belvelio.main.ProcessorRecipes;

import dan200.computer.api.IPeripheral;

import host.Host;

import ic2.api.Direction;
import ic2.api.Items;

import java.io.File;
import java.util.Arrays;

import net.minecraftforge.oredict.OreDictionary;

import org.junit.Test;

import unnamed.up;
import unnamed.ur;

/** The rules and error answers the machine jobs rest on. */
public class MachineRulesTest {
	/**
	 * Looks up the method's index by name in getMethodNames and passes null for the computer; an
	 * unknown name would give index -1.
	 */
	private static Object[] call(IPeripheral p, String method, Object... args) throws Exception {
		return p.callMethod(null, Arrays.asList(p.getMethodNames()).indexOf(method), args);
	}

	/**
	 * Registers a fresh stack under an ore name so the ore-dictionary matching in ProcessorRecipes
	 * can be checked; each call uses its own item id.
	 */
	private static ur item(int id, String ore) {
		ur stack = new ur(new up(id));
		OreDictionary.registerOre(ore, stack);
		return stack;
	}

	@Test
	public void recipesNormaliseCodesAndMatchOreNames() throws Exception {
		Hosted.host();
		// Surrounding whitespace and lower case are dropped before lookup, so the padded
		// lower-case code still finds the CPU.
		assertEquals(Main.dan200Cpu.cj, ProcessorRecipes.getProcessorForCode(" 44414e323030\t").c);
		assertNull(ProcessorRecipes.getProcessorForCode("5A37"));
		assertTrue(ProcessorRecipes.isPlastic(item(31600, "itemPlastic")));
		assertFalse(ProcessorRecipes.isPlastic(new ur(new up(31601))));
		assertTrue(ProcessorRecipes.isSiliconPlate(item(31602, "siliconPlate")));
		// Only the siliconPlate and plateSilicon names count as silicon; another plate name or no
		// ore name is refused.
		assertFalse(ProcessorRecipes.isSiliconPlate(item(31603, "plateCopper")));
		assertFalse(ProcessorRecipes.isSiliconPlate(new ur(new up(31604))));
	}

	@Test
	public void pressPrinterRefusesWithoutArgumentsOrWithAFullOutput() throws Exception {
		Host h = Hosted.host();
		h.server.place(600, 64, 0, Main.pressPrinter, 0, null);
		TileEntityPressPrinter te = (TileEntityPressPrinter) h.server.q(600, 64, 0);
		// With no plastic present the answer is still missing_arguments, so arguments are checked
		// before plastic.
		assertArrayEquals(new Object[] { false, "missing_arguments" }, call(te, "printPress"));
		ur rubber = Items.getItem("rubber");
		rubber.a = 2;
		te.a(0, rubber);
		// The padded lower-case code is stored in its normal form, 5A3136.
		assertArrayEquals(new Object[] { true }, call(te, "printPress", " 5a3136 "));
		assertEquals("5A3136", ItemProcessorPress.getCode(te.a(1)));
		// The first press is still in the output, so the second call is refused without using
		// rubber: one of the two rubbers stays.
		assertArrayEquals(new Object[] { false, "output_full" }, call(te, "printPress", "5A38"));
		assertEquals(1, te.a(0).a);
	}

	@Test
	public void siliconPrinterNeedsEnergyAKnownCodeAndAMatchingOutput() throws Exception {
		Host h = Hosted.host();
		h.server.place(610, 64, 0, Main.siliconPrinter, 0, null);
		TileEntitySiliconPrinter te = (TileEntitySiliconPrinter) h.server.q(610, 64, 0);
		ur plates = item(31605, "plateSilicon");
		plates.a = 3;
		te.a(0, plates);
		te.a(1, ItemProcessorPress.create("5a38"));
		te.injectEnergy(Direction.YN, 9); // less than one working tick's 10
		h.tick();
		assertEquals(0, te.getProgress());
		te.a(2, new ur(Main.z16Cpu, 1, 0)); // output holds another CPU
		te.injectEnergy(Direction.YN, 1000);
		h.tick();
		// 9 + 1000 = 1009 unchanged shows that no work started while the output held a different
		// CPU.
		assertEquals(1009, te.getEnergy());
		te.a(2, new ur(Main.z8Cpu, 1, 0));
		te.a(1, ItemProcessorPress.create("FFFF")); // no CPU for this code
		h.tick();
		// An unknown code also stops work, so the energy is still 1009.
		assertEquals(1009, te.getEnergy());
		te.a(1, ItemProcessorPress.create("5A38"));
		// 100 ticks make one CPU, which stacks onto the Z8 CPU already there and uses one of the
		// three plates.
		for (int i = 0; i < 100; i++)
			h.tick();
		assertEquals(2, te.a(2).a); // stacked onto the same CPU
		assertEquals(2, te.a(0).a);
		// The CPU cost 1000, leaving 9; adding 9990 gives 9999, so only 1 of the next 32 fits and
		// the leftover 31 comes back.
		te.injectEnergy(Direction.YN, 9990);
		assertEquals(31, te.injectEnergy(Direction.YN, 32));
	}

	@Test
	public void cdBurnerWaitsForAnEmptyOutputAndBurnsCdsCutToCapacity() throws Exception {
		Host h = Hosted.host();
		h.server.place(620, 64, 0, Main.cdBurner, 0, null);
		TileEntityCdBurner te = (TileEntityCdBurner) h.server.q(620, 64, 0);
		ur hdd = new ur(Main.z32HardDisk);
		byte[] data = new byte[RawDiskAPI.SECTOR_SIZE], read = new byte[RawDiskAPI.SECTOR_SIZE];
		data[0] = 42;
		assertTrue(RawDiskAPI.writeSector(hdd, 0, data));
		te.a(0, hdd);
		te.a(1, new ur(Main.blankCd));
		te.a(2, new ur(Main.z32CdRom)); // a finished CD not yet taken out
		// A full output keeps the blank CD unburned.
		h.tick();
		assertTrue(ItemZ32Storage.isBlankCd(te.a(1)));
		te.a(2, 1);
		h.tick();
		ur cd = te.a(2, 1);
		// The image length equals Z32_CD_BYTES whatever the source disk holds, so the burn cuts it
		// to CD capacity.
		assertEquals(RawDiskAPI.Z32_CD_BYTES, new File(FileSystemAPI.getDiskRoot(ItemZ32Storage.getDiskUUID(cd)), "disk.img").length());
		te.a(0, cd); // a CD-ROM is a readable source too
		te.a(1, new ur(Main.blankCd));
		h.tick();
		assertTrue(RawDiskAPI.readSector(te.a(2), 0, read));
		assertArrayEquals(data, read);
	}

	@Test
	public void simProgrammerAnswersNoSimAndEjectsWithoutTouchingTheSlot() throws Exception {
		Host h = Hosted.host();
		h.server.place(630, 64, 0, Main.simProgrammer, 0, null);
		TileEntitySimProgrammer te = (TileEntitySimProgrammer) h.server.q(630, 64, 0);
		assertArrayEquals(new Object[] { false, "missing_arguments" }, call(te, "registerSim", false, 1));
		assertArrayEquals(new Object[] { false, "no_sim" }, call(te, "ejectSim"));
		assertArrayEquals(new Object[] { false, "no_sim" }, call(te, "destroySim"));
		// Puts a card with number 5 in the slot, so the later calls meet an occupied slot.
		call(te, "registerSim", false, 5, "kept");
		// eject given as text: the new card drops and the card in the slot stays; the number is parsed
		int before = h.server.items.size();
		// The text "TRUE" counts as eject and "0123" becomes number 123, shown by the dropped
		// card.
		assertTrue(call(te, "registerSim", "TRUE", "0123", "t")[0] instanceof String);
		assertEquals("5", ItemSimCard.getNumber(te.a(1)));
		assertEquals("123", ItemSimCard.getNumber(h.server.items.get(before).stack));
		assertArrayEquals(new Object[] { true }, call(te, "destroySim"));
		assertNull(te.a(1));
		// destroySim empties the slot without dropping the card, so the count stays at one drop
		// more than before.
		assertEquals(before + 1, h.server.items.size());
	}
}
