package com.belvelio.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.computer.RawDiskAPI;
import com.belvelio.main.Main;

import host.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import unnamed.avf;
import unnamed.bq;
import unnamed.sr;
import unnamed.ur;

public class Z32RulesTest {
	private static int i(int imm, int rs1, int f3, int rd, int op) { return imm << 20 | rs1 << 15 | f3 << 12 | rd << 7 | op; }
	private static int r(int f7, int rs2, int rs1, int f3, int rd) { return f7 << 25 | rs2 << 20 | rs1 << 15 | f3 << 12 | rd << 7 | 0x33; }
	private static int s(int imm, int rs2, int rs1, int f3) { return imm >> 5 << 25 | rs2 << 20 | rs1 << 15 | f3 << 12 | (imm & 31) << 7 | 0x23; }
	private static int b(int imm, int rs1, int rs2, int f3) { return (imm >> 12 & 1) << 31 | (imm >> 5 & 63) << 25 | rs2 << 20 | rs1 << 15 | f3 << 12 | (imm >> 1 & 15) << 8 | (imm >> 11 & 1) << 7 | 0x63; }
	private static int j(int imm, int rd) { return (imm >> 20 & 1) << 31 | (imm >> 1 & 0x3FF) << 21 | (imm >> 11 & 1) << 20 | (imm >> 12 & 0xFF) << 12 | rd << 7 | 0x6F; }

	/** Boots a Z32 at (x, 64, 0) from a hard disk holding the program, its monitor cabled east of it. */
	static TileEntityZ32 boot(int x, int... program) throws Exception {
		Host h = Hosted.host();
		h.server.place(x, 64, 0, Main.z32, 0, h.player);
		h.server.place(x + 1, 64, 0, Main.cable, 0, h.player);
		h.server.place(x + 2, 64, 0, Main.monitor, 0, h.player);
		ur disk = new ur(Main.z32HardDisk);
		byte[] sector = new byte[512];
		for (int k = 0; k < program.length * 4; k++) sector[k] = (byte) (program[k / 4] >>> (k % 4 * 8));
		assertTrue(RawDiskAPI.writeSector(disk, 0, sector));
		h.activate(h.player, x, 64, 0);
		assertTrue(((sr) h.player.openContainer.c.get(0)).put(disk));
		((avf) h.minecraft.screen).press(0);
		return (TileEntityZ32) h.server.q(x, 64, 0);
	}

	private static int reg(TileEntityZ32 z, int k) {
		bq saved = new bq();
		z.b(saved);
		return saved.e("Z32R" + k);
	}

	@Test
	public void timerWakesWfiOrIsSwitchedOffByAllOnesAndClickOnTheMonitorReachTheProgram() throws Exception {
		// handler at 8 counts in x10 and writes all ones to mtimecmp; main sets mtimecmp = 0, enables the timer, counts in x11
		final TileEntityZ32 timer = boot(720, 0x10005000 | 1 << 7 | 0x37, j(24, 0), i(1, 10, 0, 10, 0x13), i(-1, 0, 0, 2, 0x13),
			s(8, 2, 1, 2), s(12, 2, 1, 2), 0x30200073, i(8, 0, 0, 2, 0x13), i(0x305, 2, 1, 0, 0x73), s(12, 0, 1, 2), s(8, 0, 1, 2),
			i(128, 0, 0, 2, 0x13), i(0x304, 2, 2, 0, 0x73), i(8, 0, 0, 2, 0x13), i(0x300, 2, 2, 0, 0x73), i(1, 11, 0, 11, 0x13), j(-4, 0));
		assertTrue(Hosted.tickUntil(() -> reg(timer, 11) > 1000, 5000));
		assertEquals(1, reg(timer, 10));

		// interrupts off in mstatus, the timer pending and enabled in mie: wfi returns, then lw reads the screen width
		final TileEntityZ32 wfi = boot(740, 0x10005000 | 1 << 7 | 0x37, s(8, 0, 1, 2), s(12, 0, 1, 2), i(128, 0, 0, 2, 0x13),
			i(0x304, 2, 1, 0, 0x73), 0x10500073, 0x10000000 | 3 << 7 | 0x37, i(0, 3, 2, 4, 0x03), i(1, 0, 0, 5, 0x13), j(0, 0));
		assertTrue(Hosted.tickUntil(() -> reg(wfi, 5) == 1, 5000));
		assertEquals(480, reg(wfi, 4));

		// polls events until a mouse_click (type 3), then keeps its button, x and y in x4, x5, x6
		final TileEntityZ32 mouse = boot(730, 0x10001000 | 1 << 7 | 0x37, i(3, 0, 0, 7, 0x13), s(4, 0, 1, 2), i(8, 1, 2, 3, 0x03),
			b(-8, 3, 7, 1), i(12, 1, 2, 4, 0x03), i(16, 1, 2, 5, 0x03), i(20, 1, 2, 6, 0x03), j(0, 0));
		Host h = Hosted.host();
		h.activate(h.player, 732, 64, 0);
		avf screen = h.minecraft.screen; // the 240x180 screen halves vram: (60, 45) on it is (120, 90)
		screen.mouseDown((screen.g - 176) / 2 - 32 + 60, (screen.h - 166) / 2 - 7 + 45, 0);
		assertTrue(Hosted.tickUntil(() -> reg(mouse, 6) != 0, 5000));
		assertArrayEquals(new int[] { 1, 120, 90 }, new int[] { reg(mouse, 4), reg(mouse, 5), reg(mouse, 6) });
		for (int x = 720; x <= 740; x += 10) {
			h.activate(h.player, x, 64, 0);
			((avf) h.minecraft.screen).press(0);
		}
	}

	@Test
	public void cdBootSectorComputesRv32iResultsTrapsThenHaltsOnZeroVector() throws Exception {
		List<Integer> p = new ArrayList<Integer>();
		// jal x22 over the handler at 4, which logs mcause, mtval, mepc at x28 and returns past the fault
		Collections.addAll(p, j(44, 22), i(0x342, 0, 2, 27, 0x73), s(0, 27, 28, 2), i(0x343, 0, 2, 27, 0x73), s(4, 27, 28, 2),
			i(0x341, 0, 2, 27, 0x73), s(8, 27, 28, 2), i(4, 27, 0, 27, 0x13), i(0x341, 27, 1, 0, 0x73), i(12, 28, 0, 28, 0x13), 0x30200073,
			i(4, 0, 0, 27, 0x13), i(0x305, 27, 1, 0, 0x73), i(0x400, 0, 0, 28, 0x13), // mtvec = 4, log at 0x400
			i(-8, 0, 0, 1, 0x13), i(3, 0, 0, 2, 0x13), 0x80000000 | 3 << 7 | 0x37, // x1 = -8, x2 = 3, x3 = lui 0x80000
			r(0x20, 2, 1, 0, 4), r(0, 2, 1, 2, 5), r(0, 2, 1, 3, 6), r(0x20, 2, 1, 5, 7), r(0, 2, 1, 5, 8), r(0, 1, 2, 1, 9),
			i(0x400 | 31, 3, 5, 10, 0x13), i(31, 3, 5, 11, 0x13), i(-1, 2, 2, 12, 0x13), i(-1, 1, 3, 13, 0x13),
			i(-1, 1, 4, 14, 0x13), i(-256, 2, 6, 15, 0x13), 0x12345000 | 16 << 7 | 0x17, // auipc x16 at 0x74
			s(0x300, 1, 0, 1), s(0x302, 2, 0, 0), s(0x303, 1, 0, 0), i(0x310, 0, 0, 17, 0x13), s(-4, 2, 17, 2),
			i(-4, 17, 2, 17, 0x03), i(0x300, 0, 0, 18, 0x03), i(0x303, 0, 4, 19, 0x03), i(0x302, 0, 1, 20, 0x03), i(0x300, 0, 5, 21, 0x03));
		int[] br = { 0, 1, 1, 1, 1, 1, 4, 1, 2, 4, 2, 1, 5, 2, 1, 5, 1, 2, 5, 1, 1, 6, 1, 2, 6, 2, 1, 7, 1, 2, 7, 2, 1 };
		for (int k = 0; k < br.length; k += 3) Collections.addAll(p, b(8, br[k + 1], br[k + 2], br[k]), i(1 << k / 3, 23, 6, 23, 0x13));
		int q = p.size() * 4 + 16; // link of jalr x25, 13(x25) after auipc x25 at q - 8: lands on q + 4
		Collections.addAll(p, i(1, 24, 0, 24, 0x13), b(-4, 24, 2, 4), 25 << 7 | 0x17, i(13, 25, 0, 25, 0x67),
			i(1, 0, 0, 26, 0x13), i(2, 26, 0, 26, 0x13),
			0x10002000 | 29 << 7 | 0x37, s(8, 0, 29, 2), i(1, 0, 0, 30, 0x13), s(12, 30, 29, 2), i(0x100, 29, 2, 30, 0x03), i(4, 29, 2, 31, 0x03));
		int t = p.size() * 4; // faults: illegal, lw misaligned (x3 kept), sh misaligned, jalr to 2, ecall, ebreak
		Collections.addAll(p, -1, i(0x301, 0, 0, 3, 0x13), i(0, 3, 2, 3, 0x03), s(1, 2, 0, 1), i(2, 0, 0, 0, 0x67), 0x73, 0x00100073,
			i(0x305, 0, 1, 0, 0x73)); // mtvec = 0, then the zero word halts

		final Host h = Hosted.host();
		ur src = new ur(Main.z32HardDisk), cd = new ur(Main.z32CdRom), hdd = new ur(Main.z32HardDisk);
		byte[] sector = new byte[512];
		for (int k = 0; k < p.size() * 4; k++) sector[k] = (byte) (p.get(k / 4) >>> (k % 4 * 8));
		assertTrue(RawDiskAPI.writeSector(src, 0, sector) && RawDiskAPI.burnCd(src, new ur(Main.blankCd), cd));
		byte[] data = new byte[512];
		data[0] = 0x5A; // the hard disk's sector 0 is not code: read through the disk registers instead
		data[3] = (byte) 0x80;
		assertTrue(RawDiskAPI.writeSector(hdd, 0, data));
		h.server.place(700, 64, 0, Main.z32, 0, h.player);
		h.activate(h.player, 700, 64, 0);
		assertTrue(((sr) h.player.openContainer.c.get(0)).put(hdd));
		assertTrue(((sr) h.player.openContainer.c.get(1)).put(cd));
		((avf) h.minecraft.screen).press(0);
		final TileEntityZ32 z = (TileEntityZ32) h.server.q(700, 64, 0);
		final bq saved = new bq();
		assertTrue(Hosted.tickUntil(new Callable<Boolean>() {
			public Boolean call() {
				z.b(saved);
				return saved.n("Z32Halted");
			}
		}, 5000));
		assertEquals(5, saved.e("Z32HaltCode"));
		int[] want = { 0, -8, 3, 0x301, -11, 1, 0, -1, 0x1FFFFFFF, 0x03000000, -1, 1, 0, 1, 7, -253, 0x74 + 0x12345000,
			3, -8, 0xF8, 0xFFFFF803, 0xFFF8, 4, 0x4AA, 3, q, 2, t + 28, 0x448, 0x10002000, 0x8000005A, 32768 };
		int[] regs = new int[32];
		for (int k = 0; k < 32; k++) regs[k] = saved.e("Z32R" + k);
		assertArrayEquals(want, regs);
		byte[] ram = saved.j("Z32Ram");
		int[] log = new int[19];
		for (int k = 0; k < 19; k++) log[k] = (ram[0x400 + k * 4] & 0xFF) | (ram[0x401 + k * 4] & 0xFF) << 8 | (ram[0x402 + k * 4] & 0xFF) << 16 | ram[0x403 + k * 4] << 24;
		assertArrayEquals(new int[] { 2, -1, t, 4, 0x301, t + 8, 6, 1, t + 12, 0, 2, t + 16, 11, 0, t + 20, 3, 0, t + 24, 0 }, log);
		assertArrayEquals(new byte[] { (byte) 0xF8, -1, 3, (byte) 0xF8, 3 }, new byte[] { ram[0x300], ram[0x301], ram[0x302], ram[0x303], ram[0x30C] });
		((avf) h.minecraft.screen).press(0);
	}
}
