/*
 * Checks FileSystemAPI path handling on a fresh random disk id, RawDiskAPI sector bounds for a Z32
 * hard disk and CD, and the nil or false answers of the Lua fs and disk libraries.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.items.ItemFloppy;
import com.belvelio.items.ItemZ32Storage;
import com.belvelio.luaj.vm2.Globals;
import com.belvelio.luaj.vm2.lib.jse.JsePlatform;
import com.belvelio.main.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;

import unnamed.ur;

/** The rules the disk jobs rest on: paths kept inside the disk, sector bounds, and the answers the Lua libs give. */
public class StorageRulesTest {
	@Test
	public void pathsStayInsideTheDiskAndEdgeCasesAreRefused() throws Exception {
		Hosted.host();
		String id = UUID.randomUUID().toString();
		assertFalse(FileSystemAPI.writeFile(id, "a/../../x.txt", "x"));
		assertFalse(FileSystemAPI.writeFile(id, "../" + id + "x/y.txt", "x")); // sibling folder sharing the name as prefix
		assertTrue(FileSystemAPI.writeFile(id, "d/e.txt", "e"));
		// Backslashes work as separators.
		assertTrue(FileSystemAPI.exists(id, "\\d\\e.txt"));
		assertFalse(FileSystemAPI.makeDir(id, "d/e.txt"));
		assertTrue(FileSystemAPI.makeDir(id, "d"));
		// A directory can't be read as a file, and listing a file gives nothing. Copying a
		// directory creates the missing parents and copies what is inside.
		assertNull(FileSystemAPI.readFile(id, "d"));
		assertEquals(0, FileSystemAPI.list(id, "d/e.txt").length);
		assertTrue(FileSystemAPI.copy(id, "d", "f/g"));
		// The file reads back as e followed by a newline.
		assertEquals("e\n", FileSystemAPI.readFile(id, "f/g/e.txt"));
		assertFalse(FileSystemAPI.copy(id, "d", "d/in")); // a directory into itself
		assertFalse(FileSystemAPI.exists(id, "d/in"));
		// Copying a file onto itself fails and keeps its content.
		assertFalse(FileSystemAPI.copy(id, "d/e.txt", "d/e.txt"));
		assertEquals("e\n", FileSystemAPI.readFile(id, "d/e.txt"));
		assertFalse(FileSystemAPI.copy(id, "missing", "h"));
		assertFalse(FileSystemAPI.move(id, "d/e.txt", "../e.txt"));
		assertTrue(FileSystemAPI.exists(id, "d/e.txt"));
		assertFalse(FileSystemAPI.delete(id, "missing"));
		// Deleting the empty path removes the whole disk, so f is gone.
		assertTrue(FileSystemAPI.delete(id, ""));
		assertFalse(FileSystemAPI.exists(id, "f"));
	}

	@Test
	public void sectorsStayWithinCapacityAndCdsAreReadOnly() throws Exception {
		Hosted.host();
		ur hdd = new ur(Main.z32HardDisk), cd = new ur(Main.z32CdRom);
		byte[] buf = new byte[RawDiskAPI.SECTOR_SIZE];
		// The hard disk takes sector 32767 but not 32768 or -1, and a 511-byte buffer is refused.
		assertFalse(RawDiskAPI.readSector(hdd, -1, buf));
		assertFalse(RawDiskAPI.writeSector(hdd, 32768, buf));
		assertTrue(RawDiskAPI.writeSector(hdd, 32767, buf));
		assertFalse(RawDiskAPI.readSector(hdd, 0, new byte[511]));
		assertFalse(RawDiskAPI.readSector(new ur(Main.blankCd), 0, buf));
		assertFalse(RawDiskAPI.writeSector(cd, 0, buf));
		// A CD can't be written, and it refuses sector 2880.
		assertFalse(RawDiskAPI.readSector(cd, 2880, buf));
		Files.write(new File(FileSystemAPI.getDiskRoot(ItemZ32Storage.getDiskUUID(cd)), "disk.img").toPath(), new byte[] { 7, 7 });
		byte[] padded = new byte[RawDiskAPI.SECTOR_SIZE];
		padded[0] = padded[1] = 7;
		buf[5] = 9;
		// A two-byte disk.img reads into sector 0 zero-padded, clearing the stale 9 at buf[5], and
		// sector 2879, past the image, reads as all zeros.
		assertTrue(RawDiskAPI.readSector(cd, 0, buf));
		assertArrayEquals(padded, buf);
		buf[0] = 9;
		assertTrue(RawDiskAPI.readSector(cd, 2879, buf));
		assertArrayEquals(new byte[RawDiskAPI.SECTOR_SIZE], buf);
		assertNull(ItemZ32Storage.getDiskUUID(new ur(Main.floppy)));
	}

	@Test
	public void luaDiskLibsAnswerNilOrFalse() throws Exception {
		Hosted.host();
		TileEntityComputer te = new TileEntityComputer();
		Globals g = JsePlatform.standardGlobals();
		g.load(te.new HardDiskLib());
		g.load(new FloppyLib(te));
		te.a(0, new ur(Main.z32HardDisk)); // not a Z16 hard disk
		// With a Z32 disk in slot 0, the fs calls answer nil, false or 0 without raising an error.
		assertEquals("nil", lua(g, "fs.write('a', 'x')"));
		assertEquals("false", lua(g, "fs.exists('a')"));
		assertEquals("0", lua(g, "fs.getSize('a')"));
		assertEquals("false", lua(g, "disk.setLabel(0, 'L')"));
		te.a(0, new ur(Main.hardDisk));
		te.a(1, new ur(Main.hardDisk));
		te.a(2, new ur(Main.floppy));
		assertEquals("false", lua(g, "fs.write('../x', 'y')"));
		assertEquals("nil", lua(g, "fs.read('missing')"));
		assertEquals("false", lua(g, "disk.isPresent(0)"));
		assertEquals("nil", lua(g, "disk.write(2, 'a', 'b')"));
		// A string where a disk number belongs raises a Lua error, which pcall turns into false.
		assertEquals("false", lua(g, "pcall(disk.write, 'x', 'a', 'b')"));
		// disk.setLabel with 5 and disk.getLabel with 1 reach the same label here.
		assertEquals("true", lua(g, "disk.setLabel(5, 'L')"));
		assertEquals("L", lua(g, "disk.getLabel(1)"));
		String floppyId = ItemFloppy.getDiskUUID(te.a(2));
		Main.floppy.d(te.a(2), null, null);
		// Calling d on the floppy item keeps the UUID it already had.
		assertEquals(floppyId, ItemFloppy.getDiskUUID(te.a(2)));
	}

	private static String lua(Globals g, String call) {
		// Only the chunk's first result becomes text, so a pcall shows just true or false.
		return g.load("return " + call).call().tojstring();
	}
}
