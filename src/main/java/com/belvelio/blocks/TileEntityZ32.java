/*
 * Emulates a 32-bit RISC-V machine with integer, multiply/divide, supervisor and user modes,
 * running a bounded batch of instructions on each g() call. Power-on runs reset(), which clears
 * all state, and then boot(), which copies sector 0 of a CD or hard disk image to RAM address 0
 * and starts there in machine mode. Each step() checks interrupts, fetches through translate() and
 * dispatches in execute(). Faults go through raiseException() and takeTrap(), and the trapRaised
 * flag tells the memory helpers to stop part-way through an access. Physical addresses below 1 MiB
 * are RAM, and fixed 4 KiB windows above that hold the terminal, event, disk, CD, peripheral,
 * timer and interrupt-controller registers; b(bq) and a(bq) save and restore the CPU state under
 * keys starting with Z32.
 */
package com.belvelio.blocks;

import com.belvelio.computer.PeripheralScanner;
import com.belvelio.computer.RawDiskAPI;
import com.belvelio.items.ItemZ32Storage;

import dan200.computer.api.IPeripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.bq;
import unnamed.ur;

public class TileEntityZ32 extends TileEntityComputer {
	/**
	 * One mebibyte of RAM at physical 0; each device window starts at its base and spans IO_SIZE
	 * bytes, e.g. the hard disk answers from 0x10002000 through 0x10002FFF.
	 */
	private static final int RAM_SIZE = 1024 * 1024;
	private static final int RAM_BASE = 0x00000000;
	private static final int TERM_BASE = 0x10000000;
	private static final int EVENT_BASE = 0x10001000;
	private static final int HDD_BASE = 0x10002000;
	private static final int CD_BASE = 0x10003000;
	private static final int PERIPH_BASE = 0x10004000;
	private static final int CLINT_BASE = 0x10005000;
	private static final int PLIC_BASE = 0x10006000;
	private static final int IO_SIZE = 0x1000;
	/**
	 * Each g() call runs at most this many step slots and adds 50000 to mtime. A slot that takes
	 * an interrupt or idles in wfi still counts.
	 */
	private static final int INSTRUCTIONS_PER_TICK = 4000;
	private static final long TIMER_TICKS_PER_MC_TICK = 50000L;
	/**
	 * Always on, so every debug() call prints.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Values follow the RISC-V privilege encoding; a(bq) forces any saved value other than 0, 1 or
	 * 3 back to machine mode.
	 */
	private static final int PRIV_U = 0;
	private static final int PRIV_S = 1;
	private static final int PRIV_M = 3;

	/**
	 * Exception codes as stored in mcause or scause; takeTrap stores interrupts as these IRQ
	 * numbers with bit 31 set.
	 */
	private static final int CAUSE_MISALIGNED_FETCH = 0;
	private static final int CAUSE_ILLEGAL_INSTRUCTION = 2;
	private static final int CAUSE_BREAKPOINT = 3;
	private static final int CAUSE_MISALIGNED_LOAD = 4;
	private static final int CAUSE_MISALIGNED_STORE = 6;
	private static final int CAUSE_ECALL_U = 8;
	private static final int CAUSE_ECALL_S = 9;
	private static final int CAUSE_ECALL_M = 11;
	private static final int CAUSE_INST_PAGE_FAULT = 12;
	private static final int CAUSE_LOAD_PAGE_FAULT = 13;
	private static final int CAUSE_STORE_PAGE_FAULT = 15;
	private static final int IRQ_STIMER = 5;
	private static final int IRQ_SEXTERNAL = 9;
	private static final int IRQ_MTIMER = 7;
	private static final int IRQ_MEXTERNAL = 11;
	/**
	 * Interrupt bits in mip and mie. The timer lines and the external lines are each raised and
	 * lowered as machine/supervisor pairs.
	 */
	private static final int MIP_STIP = 1 << IRQ_STIMER;
	private static final int MIP_SEIP = 1 << IRQ_SEXTERNAL;
	private static final int MIP_MTIP = 1 << IRQ_MTIMER;
	private static final int MIP_MEIP = 1 << IRQ_MEXTERNAL;

	/**
	 * Bit positions inside mstatus; sstatusMask() picks the subset visible through CSR 0x100.
	 */
	private static final int MSTATUS_UIE = 1;
	private static final int MSTATUS_SIE = 1 << 1;
	private static final int MSTATUS_MIE = 1 << 3;
	private static final int MSTATUS_UPIE = 1 << 4;
	private static final int MSTATUS_SPIE = 1 << 5;
	private static final int MSTATUS_MPIE = 1 << 7;
	private static final int MSTATUS_SPP = 1 << 8;
	private static final int MSTATUS_MPP_SHIFT = 11;
	private static final int MSTATUS_MPP_MASK = 3 << MSTATUS_MPP_SHIFT;
	private static final int SATP_MODE_SV32 = 1;
	/**
	 * Sv32 page table entry flags; bits 10 and up hold the physical page number.
	 */
	private static final int PTE_V = 1 << 0;
	private static final int PTE_R = 1 << 1;
	private static final int PTE_W = 1 << 2;
	private static final int PTE_X = 1 << 3;
	private static final int PTE_U = 1 << 4;
	private static final int PTE_A = 1 << 6;
	private static final int PTE_D = 1 << 7;

	private byte[] ram = new byte[RAM_SIZE];
	private int[] regs = new int[32];
	private int pc;
	/**
	 * Starts halted, so g() runs nothing until togglePower has run reset() and boot() has
	 * succeeded.
	 */
	private boolean halted = true;
	/**
	 * 1 after stopComputer, 2 after a failed boot, 5 when a trap finds a zero vector, 0 after
	 * reset.
	 */
	private int haltCode;
	private int privilege = PRIV_M;
	/**
	 * Set by raiseException and cleared at the start of each step; memory helpers test it to
	 * abandon the rest of a multi-byte access, and callers test it to skip register writeback.
	 */
	private boolean trapRaised;
	/**
	 * Set by wfi (system field 0x105); cleared by any trap, and by step() once an interrupt
	 * enabled in mie is pending.
	 */
	private boolean waitingForInterrupt;
	private int mstatus;
	private int misa;
	private int medeleg;
	private int mideleg;
	private int mie;
	private int mtvec;
	private int mepc;
	private int mcause;
	private int mtval;
	private int mip;
	private int stvec;
	private int sepc;
	private int scause;
	private int stval;
	private int satp;
	private int mscratch;
	private int sscratch;
	private int mtinst;
	private int mtval2;
	private long cycle;
	private long instret;
	private long mtime;
	/**
	 * Compared unsigned with mtime, so -1 is the largest value and the timer never fires until the
	 * guest lowers it.
	 */
	private long mtimecmp = -1L;
	/**
	 * Only bit 0 is used: the single interrupt source for the input event queue.
	 */
	private int plicEnable;
	private int plicPending;

	private int termCommand;
	private int termX;
	private int termY;
	private int termColor;
	private int termChar;
	private int termStatus;
	private int hddSector;
	private int hddCommand;
	private int hddStatus;
	private byte[] hddBuffer = new byte[RawDiskAPI.SECTOR_SIZE];
	private int cdSector;
	private int cdCommand;
	private int cdStatus;
	private byte[] cdBuffer = new byte[RawDiskAPI.SECTOR_SIZE];
	private int selectedPeripheral;
	private int selectedMethod;
	private int peripheralStatus;
	/**
	 * The guest writes the argument buffer byte by byte; writeCString fills the result and info
	 * buffers, and the guest can only read them.
	 */
	private byte[] peripheralArgBuffer = new byte[512];
	private byte[] peripheralResultBuffer = new byte[512];
	private byte[] peripheralInfoBuffer = new byte[512];

	/**
	 * The event the guest currently sees at EVENT_BASE; type 0 means none.
	 */
	private int eventType;
	private int eventArg0;
	private int eventArg1;
	private int eventArg2;

	@Override
	public String b() {
		return "Z32";
	}

	@Override
	public void togglePower() {
		isPoweredOn = !isPoweredOn;

		if (isPoweredOn) {
			debug("power on");
			// reset() must come first because it zeroes RAM, which boot() then overwrites with the
			// boot sector.
			reset();
			boot();
		} else {
			debug("power off");
			stopComputer();
		}

		// Runs k.i(l, m, n) after either transition when k is present.
		if (k != null) {
			k.i(l, m, n);
		}
	}

	@Override
	public void stopComputer() {
		halted = true;
		haltCode = 1;
		debug("stopped");
		// Clears an attached monitor with color 0 and syncs it.
		TileEntityMonitor monitor = PeripheralScanner.findMonitor(k, l, m, n);
		if (monitor != null) {
			monitor.clearScreen(0x000000);
			monitor.syncScreen();
		}
	}

	@Override
	public void g() {
		// Returns without work when k is null, when k.I is set or when power is off.
		if (k == null || k.I || !isPoweredOn) return;

		// The monitor gets keepAlive even while the machine is halted, since this comes before the
		// halted check.
		TileEntityMonitor monitor = PeripheralScanner.findMonitor(k, l, m, n);
		if (monitor != null) {
			monitor.keepAlive();
		}

		if (halted) return;

		// The timer advances once per call, before any instruction, so the first step already sees
		// a due timer interrupt.
		advanceTimer();
		updateInputInterrupt();

		// Stops early if a step halts the machine, e.g. on a trap with a zero vector.
		for (int i = 0; i < INSTRUCTIONS_PER_TICK && !halted; i++) {
			step();
		}
	}

	private void reset() {
		for (int i = 0; i < ram.length; i++) ram[i] = 0;
		for (int i = 0; i < regs.length; i++) regs[i] = 0;
		pc = 0;
		halted = false;
		haltCode = 0;
		privilege = PRIV_M;
		trapRaised = false;
		waitingForInterrupt = false;
		mstatus = 0;
		medeleg = 0;
		mideleg = 0;
		mie = 0;
		mtvec = 0;
		mepc = 0;
		mcause = 0;
		mtval = 0;
		mip = 0;
		stvec = 0;
		sepc = 0;
		scause = 0;
		stval = 0;
		satp = 0;
		mscratch = 0;
		sscratch = 0;
		mtinst = 0;
		mtval2 = 0;
		cycle = 0;
		instret = 0;
		mtime = 0;
		mtimecmp = -1L;
		plicEnable = 0;
		plicPending = 0;
		// RV32 with the I, M, S and U extensions
		misa = (1 << 30) | (1 << ('I' - 'A')) | (1 << ('M' - 'A')) | (1 << ('S' - 'A')) | (1 << ('U' - 'A'));
		peripheralStatus = 0;
		cdStatus = 0;
		hddStatus = 0;
		termStatus = 0;
	}

	private void boot() {
		byte[] sector = new byte[RawDiskAPI.SECTOR_SIZE];
		// The stack from a(1) is tried as a CD-ROM first; the one from a(0) is read as a hard disk
		// only when that CD is absent or its sector 0 read failed.
		ur cd = a(1);
		ur hdd = a(0);
		boolean ok = false;

		debug("boot: cd=" + stackName(cd) + " hdd=" + stackName(hdd));

		if (ItemZ32Storage.isCdRom(cd)) {
			ok = RawDiskAPI.readSector(cd, 0, sector);
			debug("boot: cd sector 0 read " + (ok ? "ok" : "failed"));
		}
		if (!ok && ItemZ32Storage.isHardDisk(hdd)) {
			ok = RawDiskAPI.readSector(hdd, 0, sector);
			debug("boot: hdd sector 0 read " + (ok ? "ok" : "failed"));
		}

		// With neither image readable the machine stays halted with code 2, and g() runs nothing
		// until power is cycled.
		if (!ok) {
			halted = true;
			haltCode = 2;
			debug("boot failed: no readable boot sector");
			return;
		}

		// Only sector 0 lands in RAM, at address 0, where execution starts in machine mode with
		// translation off. Anything more must be read through the disk registers.
		System.arraycopy(sector, 0, ram, 0, Math.min(sector.length, ram.length));
		pc = 0;
		debug("boot ok: first word=0x" + hex(readWord(0)));
	}

	private void step() {
		// A taken interrupt uses up this step: the trap only redirects pc, and the handler's first
		// instruction runs on the next step.
		if (takePendingInterrupt()) return;
		// A waiting hart stays idle until an interrupt is pending and enabled in mie. It wakes even
		// when the interrupt is not taken, as with mstatus.MIE clear, and runs on past the wfi.
		if (waitingForInterrupt && (mip & mie) == 0) return;
		waitingForInterrupt = false;
		// A pc off a 4-byte boundary, as a trap vector with bit 1 set would give, traps here
		// before any fetch.
		if ((pc & 0x3) != 0) {
			raiseException(CAUSE_MISALIGNED_FETCH, pc, pc);
			return;
		}

		// Cleared here so the checks below see only faults raised by this instruction.
		trapRaised = false;
		int oldPc = pc;
		// Fetch uses access type 0, so translation checks the X bit and a page fault reports pc
		// itself as epc.
		int insn = readWordVirt(pc, 0);
		if (trapRaised) return;
		// pc is advanced before execute(), so during execution pc is the next instruction and
		// oldPc, or pc - 4, is the faulting one.
		pc += 4;
		execute(insn, oldPc);
		// Instructions write regs[rd] even when rd is 0; zeroing it afterwards keeps x0 reading as
		// zero.
		regs[0] = 0;
		// Instructions that trapped during execution are counted too; cycle also grows by 50000
		// per g() call in advanceTimer.
		cycle++;
		instret++;
	}

	/**
	 * Decodes the standard RV32 fields; rd, rs1 and rs2 are 5 bits wide, so they always index
	 * inside regs.
	 */
	private void execute(int insn, int oldPc) {
		int opcode = insn & 0x7F;
		int rd = (insn >>> 7) & 0x1F;
		int funct3 = (insn >>> 12) & 0x7;
		int rs1 = (insn >>> 15) & 0x1F;
		int rs2 = (insn >>> 20) & 0x1F;
		int funct7 = (insn >>> 25) & 0x7F;

		switch (opcode) {
		case 0x37:
			// LUI keeps the upper 20 bits and zeroes the low 12, e.g. 0x12345037 gives 0x12345000.
			regs[rd] = insn & 0xFFFFF000;
			break;
		case 0x17:
			// AUIPC adds to the address of this instruction, not to the already advanced pc.
			regs[rd] = oldPc + (insn & 0xFFFFF000);
			break;
		case 0x6F:
			// pc already holds oldPc + 4, the return address.
			regs[rd] = pc;
			setPcChecked(oldPc + immJ(insn), oldPc);
			break;
		case 0x67:
			if (funct3 != 0) {
				raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
				break;
			}
			// The target is taken from rs1 before rd is written, so jalr with rd equal to rs1
			// still jumps to the old value; bit 0 of the target is cleared.
			setPcChecked((regs[rs1] + immI(insn)) & ~1, oldPc);
			regs[rd] = oldPc + 4;
			break;
		case 0x63:
			// Offsets are relative to oldPc. An invalid funct3 traps inside branch(), which then
			// returns false, so pc is not moved a second time.
			if (branch(funct3, regs[rs1], regs[rs2])) setPcChecked(oldPc + immB(insn), oldPc);
			break;
		case 0x03:
			int value = load(funct3, regs[rs1] + immI(insn));
			// On a fault rd keeps its old value, because the trap has already redirected pc.
			if (!trapRaised) regs[rd] = value;
			break;
		case 0x23:
			store(funct3, regs[rs1] + immS(insn), regs[rs2]);
			break;
		case 0x13:
			opImm(rd, funct3, rs1, insn);
			break;
		case 0x33:
			opReg(rd, funct3, rs1, rs2, funct7);
			break;
		case 0x0F:
			// FENCE (0) and FENCE.I (1) have no effect, because every access here completes before
			// the next instruction.
			if (funct3 != 0 && funct3 != 1) raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
			break;
		case 0x73:
			systemInsn(insn, oldPc, rd, funct3, rs1);
			break;
		default:
			raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
			break;
		}
	}

	private void setPcChecked(int target, int oldPc) {
		if ((target & 0x3) != 0) raiseException(CAUSE_MISALIGNED_FETCH, target, oldPc);
		else pc = target;
	}

	private void systemInsn(int insn, int oldPc, int rd, int funct3, int rs1) {
		// The top 12 bits name the CSR; with funct3 0 the same field selects ecall, ebreak, mret,
		// sret, wfi and sfence.vma.
		int csr = insn >>> 20;
		if (funct3 == 0) {
			if (csr == 0x000) {
				// The cause records the calling mode: 8 from user, 9 from supervisor, 11 from
				// machine. epc is the ecall itself, so a handler must add 4 before returning.
				if (privilege == PRIV_U) raiseException(CAUSE_ECALL_U, 0, oldPc);
				else if (privilege == PRIV_S) raiseException(CAUSE_ECALL_S, 0, oldPc);
				else raiseException(CAUSE_ECALL_M, 0, oldPc);
			} else if (csr == 0x001) {
				raiseException(CAUSE_BREAKPOINT, 0, oldPc);
			} else if (csr == 0x302) {
				// mret needs machine mode and sret needs supervisor or higher; otherwise the
				// instruction traps as illegal.
				if (privilege < PRIV_M) raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
				else mret();
			} else if (csr == 0x102) {
				if (privilege < PRIV_S) raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
				else sret();
			} else if (csr == 0x105 || csr >>> 5 == 0x09 || csr == 0x104) {
				// 0x105 sets the wait flag; sfence.vma (0x120 with any rs2) and 0x104 are accepted
				// and do nothing.
				if (csr == 0x105) waitingForInterrupt = true;
			} else {
				raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
			}
			return;
		}

		// Valid CSR forms are 1-3, with a register source, and 5-7, with an immediate source; 4
		// traps.
		if (funct3 < 1 || funct3 > 7 || funct3 == 4) {
			raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, oldPc);
			return;
		}

		// The read comes first, so a CSR above the current mode traps before anything changes; a
		// read-only one traps later, in writeCsr, if a write is attempted.
		int old = readCsr(csr, oldPc);
		if (trapRaised) return;
		// For the immediate forms the rs1 field itself is the unsigned 5-bit value, 0 to 31.
		int zimm = rs1;
		int value = funct3 >= 5 ? zimm : regs[rs1];
		int next = old;

		if (funct3 == 1 || funct3 == 5) next = value;
		else if (funct3 == 2 || funct3 == 6) next = old | value;
		else if (funct3 == 3 || funct3 == 7) next = old & ~value;

		// Set and clear with a zero source skip the write, so reading a read-only counter such as
		// cycle with csrrs rd, 0xC00, x0 does not trap.
		if ((funct3 == 1 || funct3 == 5) || value != 0) writeCsr(csr, next, oldPc);
		if (trapRaised) return;
		// rd receives the value read before the write, and is left untouched if the write trapped.
		regs[rd] = old;
	}

	/**
	 * The privilege check comes before the lookup. Unknown CSR numbers trap as illegal with the
	 * CSR number as tval.
	 */
	private int readCsr(int csr, int oldPc) {
		if (!checkCsr(csr, false, oldPc)) return 0;
		switch (csr) {
		// The supervisor views of mstatus, mie and mip show only the bits selected by sstatusMask
		// or by mideleg.
		case 0x100: return mstatus & sstatusMask();
		case 0x104: return mie & mideleg;
		case 0x105: return stvec;
		case 0x140: return sscratch;
		case 0x141: return sepc;
		case 0x142: return scause;
		case 0x143: return stval;
		case 0x144: return mip & mideleg;
		case 0x180: return satp;
		case 0x300: return mstatus;
		case 0x301: return misa;
		case 0x302: return medeleg;
		case 0x303: return mideleg;
		case 0x304: return mie;
		case 0x305: return mtvec;
		case 0x340: return mscratch;
		case 0x341: return mepc;
		case 0x342: return mcause;
		case 0x343: return mtval;
		case 0x344: return mip;
		case 0x34A: return mtinst;
		case 0x34B: return mtval2;
		// Counters are 64-bit. 0xC00-0xC02 return the low word and 0xC80-0xC82 the high word, e.g.
		// cycle 0x1_00000005 reads as 5 and 1.
		case 0xC00: return (int) cycle;
		case 0xC01: return (int) mtime;
		case 0xC02: return (int) instret;
		case 0xC80: return (int) (cycle >>> 32);
		case 0xC81: return (int) (mtime >>> 32);
		case 0xC82: return (int) (instret >>> 32);
		// Identification constants; they sit in the read-only range, so any write to them traps in
		// checkCsr.
		case 0xF11: return 0;
		case 0xF12: return 0x00010000;
		case 0xF13: return 0x5A333200;
		case 0xF14: return 0;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, csr, oldPc); return 0;
		}
	}

	/**
	 * Each write is masked to the bits this machine implements, e.g. mie keeps only bits 5, 7, 9
	 * and 11 and mideleg only bits 5 and 9.
	 */
	private void writeCsr(int csr, int value, int oldPc) {
		if (!checkCsr(csr, true, oldPc)) return;
		switch (csr) {
		case 0x100: mstatus = (mstatus & ~sstatusMask()) | (value & sstatusMask()); break;
		case 0x104: mie = (mie & ~mideleg) | (value & mideleg); break;
		// Vector writes clear only bit 0; takeTrap always jumps straight to the vector, with no
		// per-cause offset.
		case 0x105: stvec = value & ~1; break;
		case 0x140: sscratch = value; break;
		case 0x141: sepc = value & ~3; break;
		case 0x142: scause = value; break;
		case 0x143: stval = value; break;
		case 0x144: break;
		// Keeps the mode bit 31 and a 22-bit root page number.
		case 0x180: satp = value & 0x803FFFFF; break;
		// 0x19BB covers the UIE, SIE, MIE, UPIE, SPIE, MPIE, SPP and MPP fields.
		case 0x300: mstatus = value & 0x000019BB; break;
		// Only bits 0-8, 12, 13 and 15 can be delegated, so an ecall from S mode (9) or M mode
		// (11) always traps to machine mode.
		case 0x302: medeleg = value & 0x0000B1FF; break;
		case 0x303: mideleg = value & 0x00000220; break;
		case 0x304: mie = value & 0x00000AA0; break;
		case 0x305: mtvec = value & ~1; break;
		case 0x340: mscratch = value; break;
		case 0x341: mepc = value & ~3; break;
		case 0x342: mcause = value; break;
		case 0x343: mtval = value; break;
		case 0x344: mip = (mip & 0x00000AA0) | (value & 0); break;
		case 0x34A: mtinst = value; break;
		case 0x34B: mtval2 = value; break;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, csr, oldPc); break;
		}
	}

	/**
	 * Bits 9:8 give the lowest privilege allowed and bits 11:10 equal to 3 mark a read-only CSR,
	 * e.g. 0x300 needs mode 3, while 0xC00 may be read from any mode but never written.
	 */
	private boolean checkCsr(int csr, boolean write, int oldPc) {
		int minPriv = (csr >>> 8) & 0x3;
		if (privilege < minPriv || (write && ((csr >>> 10) & 0x3) == 0x3)) {
			raiseException(CAUSE_ILLEGAL_INSTRUCTION, csr, oldPc);
			return false;
		}
		return true;
	}

	/**
	 * sstatus exposes only these enable, previous-enable and previous-mode bits of mstatus.
	 */
	private int sstatusMask() {
		return MSTATUS_UIE | MSTATUS_SIE | MSTATUS_UPIE | MSTATUS_SPIE | MSTATUS_SPP;
	}

	/**
	 * Only synchronous faults set trapRaised; interrupts call takeTrap directly and leave the flag
	 * alone.
	 */
	private void raiseException(int cause, int tval, int epc) {
		trapRaised = true;
		takeTrap(false, cause, tval, epc);
	}

	private void takeTrap(boolean interrupt, int cause, int tval, int epc) {
		waitingForInterrupt = false;
		// A trap goes to supervisor mode only when it comes from S or U mode and its bit is set in
		// mideleg or medeleg; a trap taken in machine mode stays in machine mode.
		boolean toS = privilege <= PRIV_S && (((interrupt ? mideleg : medeleg) & (1 << cause)) != 0);
		int causeValue = (interrupt ? 0x80000000 : 0) | cause;

		if (toS) {
			// A zero vector counts as no handler and halts the machine with code 5, instead of
			// jumping to address 0.
			if (stvec == 0) {
				haltWithTrap("supervisor", causeValue, tval, epc);
				return;
			}
			sepc = epc & ~3;
			scause = causeValue;
			stval = tval;
			// SIE is saved in SPIE and the old mode in SPP, then SIE is cleared so the handler
			// starts with supervisor interrupts off; sret reverses this.
			if ((mstatus & MSTATUS_SIE) != 0) mstatus |= MSTATUS_SPIE;
			else mstatus &= ~MSTATUS_SPIE;
			if (privilege == PRIV_S) mstatus |= MSTATUS_SPP;
			else mstatus &= ~MSTATUS_SPP;
			mstatus &= ~MSTATUS_SIE;
			privilege = PRIV_S;
			pc = stvec;
		} else {
			if (mtvec == 0) {
				haltWithTrap("machine", causeValue, tval, epc);
				return;
			}
			mepc = epc & ~3;
			mcause = causeValue;
			mtval = tval;
			if ((mstatus & MSTATUS_MIE) != 0) mstatus |= MSTATUS_MPIE;
			else mstatus &= ~MSTATUS_MPIE;
			// MPP records the mode the trap came from, e.g. 0 from user mode, for mret to return
			// to.
			mstatus = (mstatus & ~MSTATUS_MPP_MASK) | ((privilege & 0x3) << MSTATUS_MPP_SHIFT);
			mstatus &= ~MSTATUS_MIE;
			privilege = PRIV_M;
			pc = mtvec;
		}
		debug("trap to " + (toS ? "S" : "M") + " cause=0x" + hex(causeValue) + " epc=0x" + hex(epc) + " tval=0x" + hex(tval));
	}

	private void haltWithTrap(String mode, int cause, int tval, int epc) {
		halted = true;
		haltCode = 5;
		debug("halt: " + mode + " trap vector is zero cause=0x" + hex(cause) + " epc=0x" + hex(epc) + " tval=0x" + hex(tval));
	}

	/**
	 * Restores the mode from MPP and MIE from MPIE, then sets MPIE and zeroes MPP, so a second
	 * mret with no trap in between drops to user mode.
	 */
	private void mret() {
		int mpp = (mstatus & MSTATUS_MPP_MASK) >>> MSTATUS_MPP_SHIFT;
		privilege = mpp;
		if ((mstatus & MSTATUS_MPIE) != 0) mstatus |= MSTATUS_MIE;
		else mstatus &= ~MSTATUS_MIE;
		mstatus |= MSTATUS_MPIE;
		mstatus &= ~MSTATUS_MPP_MASK;
		pc = mepc;
	}

	private void sret() {
		// A clear SPP means the trap came from user mode.
		int spp = (mstatus & MSTATUS_SPP) != 0 ? PRIV_S : PRIV_U;
		privilege = spp;
		if ((mstatus & MSTATUS_SPIE) != 0) mstatus |= MSTATUS_SIE;
		else mstatus &= ~MSTATUS_SIE;
		mstatus |= MSTATUS_SPIE;
		mstatus &= ~MSTATUS_SPP;
		pc = sepc;
	}

	/**
	 * Refreshes both interrupt lines, then chooses in fixed priority: machine external, machine
	 * timer, supervisor external, supervisor timer.
	 */
	private boolean takePendingInterrupt() {
		updateTimerInterrupt();
		updateInputInterrupt();
		int pending = mip & mie;

		// Interrupts not delegated in mideleg are always taken below machine mode, and in machine
		// mode only with MIE set.
		if (privilege < PRIV_M || (privilege == PRIV_M && (mstatus & MSTATUS_MIE) != 0)) {
			int machinePending = pending & ~mideleg;
			if ((machinePending & MIP_MEIP) != 0) {
				// The trap saves the current pc, the next instruction not yet run, so returning
				// resumes without skipping anything.
				takeTrap(true, IRQ_MEXTERNAL, 0, pc);
				return true;
			}
			if ((machinePending & MIP_MTIP) != 0) {
				takeTrap(true, IRQ_MTIMER, 0, pc);
				return true;
			}
		}

		// Delegated interrupts are always taken in U mode, in S mode only with SIE set, and never
		// in M mode.
		if (privilege < PRIV_S || (privilege == PRIV_S && (mstatus & MSTATUS_SIE) != 0)) {
			int supervisorPending = pending & mideleg;
			if ((supervisorPending & MIP_SEIP) != 0) {
				takeTrap(true, IRQ_SEXTERNAL, 0, pc);
				return true;
			}
			if ((supervisorPending & MIP_STIP) != 0) {
				takeTrap(true, IRQ_STIMER, 0, pc);
				return true;
			}
		}
		return false;
	}

	private void advanceTimer() {
		mtime += TIMER_TICKS_PER_MC_TICK;
		cycle += TIMER_TICKS_PER_MC_TICK;
		updateTimerInterrupt();
	}

	private void updateTimerInterrupt() {
		// The unsigned compare makes mtimecmp -1 the maximum, so both timer bits stay low until it
		// is set. Moving mtimecmp back past mtime clears them again.
		if (Long.compareUnsigned(mtime, mtimecmp) >= 0) mip |= MIP_MTIP | MIP_STIP;
		else mip &= ~(MIP_MTIP | MIP_STIP);
	}

	/**
	 * funct3 0 and 1 sign-extend through the Java casts and 4 and 5 zero-extend, e.g. a byte 0x80
	 * loads as -128 with lb and as 128 with lbu.
	 */
	private int load(int funct3, int addr) {
		switch (funct3) {
		case 0: return (byte) readByteVirt(addr, 1);
		case 1:
			if ((addr & 1) != 0) {
				// epc is pc - 4 because step() has already advanced pc past this load.
				raiseException(CAUSE_MISALIGNED_LOAD, addr, pc - 4);
				return 0;
			}
			return (short) readHalfVirt(addr, 1);
		case 2:
			if ((addr & 3) != 0) {
				raiseException(CAUSE_MISALIGNED_LOAD, addr, pc - 4);
				return 0;
			}
			return readWordVirt(addr, 1);
		case 4: return readByteVirt(addr, 1) & 0xFF;
		case 5:
			if ((addr & 1) != 0) {
				raiseException(CAUSE_MISALIGNED_LOAD, addr, pc - 4);
				return 0;
			}
			return readHalfVirt(addr, 1) & 0xFFFF;
		// funct3 3, 6 and 7 trap as illegal.
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4); return 0;
		}
	}

	/**
	 * Stores use access type 2, so translation checks W and sets the dirty bit. Only the word form
	 * reaches device registers, through writeWord.
	 */
	private void store(int funct3, int addr, int value) {
		switch (funct3) {
		case 0: writeByteVirt(addr, value, 2); break;
		case 1:
			if ((addr & 1) != 0) {
				raiseException(CAUSE_MISALIGNED_STORE, addr, pc - 4);
				return;
			}
			writeHalfVirt(addr, value, 2);
			break;
		case 2:
			if ((addr & 3) != 0) {
				raiseException(CAUSE_MISALIGNED_STORE, addr, pc - 4);
				return;
			}
			writeWordVirt(addr, value, 2);
			break;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4); break;
		}
	}

	private void opImm(int rd, int funct3, int rs1, int insn) {
		int imm = immI(insn);
		int shamt = (insn >>> 20) & 0x1F;
		switch (funct3) {
		case 0: regs[rd] = regs[rs1] + imm; break;
		case 2: regs[rd] = regs[rs1] < imm ? 1 : 0; break;
		// SLTIU compares the same sign-extended immediate as unsigned, so sltiu rd, rs, 1 gives 1
		// only when rs is 0.
		case 3: regs[rd] = lessUnsigned(regs[rs1], imm) ? 1 : 0; break;
		case 4: regs[rd] = regs[rs1] ^ imm; break;
		case 6: regs[rd] = regs[rs1] | imm; break;
		case 7: regs[rd] = regs[rs1] & imm; break;
		case 1:
			// SLLI requires the top seven bits to be zero; anything else traps.
			if (((insn >>> 25) & 0x7F) != 0) raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, pc - 4);
			else regs[rd] = regs[rs1] << shamt;
			break;
		case 5:
			// Bit 30 selects SRAI over SRLI, e.g. 0x80000000 shifted by 4 gives 0xF8000000
			// arithmetically and 0x08000000 logically.
			if (((insn >>> 25) & 0x7F) != 0 && ((insn >>> 25) & 0x7F) != 0x20) raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, pc - 4);
			else regs[rd] = ((insn >>> 30) & 1) == 0 ? regs[rs1] >>> shamt : regs[rs1] >> shamt;
			break;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, insn, pc - 4); break;
		}
	}

	/**
	 * funct7 1 routes to the M extension. Otherwise only 0 and 0x20 are valid, and 0x20 only with
	 * funct3 0 (sub) or 5 (sra).
	 */
	private void opReg(int rd, int funct3, int rs1, int rs2, int funct7) {
		int a = regs[rs1];
		int b = regs[rs2];

		if (funct7 == 0x01) {
			opMulDiv(rd, funct3, a, b);
			return;
		}
		if (funct7 != 0 && funct7 != 0x20) {
			raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4);
			return;
		}
		if (funct7 == 0x20 && funct3 != 0 && funct3 != 5) {
			raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4);
			return;
		}

		switch (funct3) {
		case 0: regs[rd] = funct7 == 0x20 ? a - b : a + b; break;
		// Register shifts use only the low five bits of rs2, e.g. a shift by 33 shifts by 1.
		case 1: regs[rd] = a << (b & 0x1F); break;
		case 2: regs[rd] = a < b ? 1 : 0; break;
		case 3: regs[rd] = lessUnsigned(a, b) ? 1 : 0; break;
		case 4: regs[rd] = a ^ b; break;
		case 5: regs[rd] = funct7 == 0x20 ? a >> (b & 0x1F) : a >>> (b & 0x1F); break;
		case 6: regs[rd] = a | b; break;
		case 7: regs[rd] = a & b; break;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4); break;
		}
	}

	/**
	 * au and bu widen the operands as unsigned 32-bit values for the unsigned forms.
	 */
	private void opMulDiv(int rd, int funct3, int a, int b) {
		long au = a & 0xFFFFFFFFL;
		long bu = b & 0xFFFFFFFFL;
		switch (funct3) {
		case 0: regs[rd] = a * b; break;
		// MULH keeps the high word of the signed 64-bit product, e.g. 0x7FFFFFFF squared gives
		// 0x3FFFFFFF.
		case 1: regs[rd] = (int) (((long) a * (long) b) >> 32); break;
		// MULHSU multiplies the signed a, widened with its sign, by the unsigned bu.
		case 2: regs[rd] = (int) ((a * bu) >> 32); break;
		case 3: regs[rd] = (int) ((au * bu) >>> 32); break;
		// A divide by zero gives -1 as the quotient and the dividend as the remainder; MIN_VALUE /
		// -1 gives MIN_VALUE with remainder 0, so Java never throws.
		case 4: regs[rd] = b == 0 ? -1 : (a == Integer.MIN_VALUE && b == -1 ? a : a / b); break;
		case 5: regs[rd] = b == 0 ? -1 : (int) (au / bu); break;
		case 6: regs[rd] = b == 0 ? a : (a == Integer.MIN_VALUE && b == -1 ? 0 : a % b); break;
		case 7: regs[rd] = b == 0 ? a : (int) (au % bu); break;
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4); break;
		}
	}

	/**
	 * Flipping the sign bit maps unsigned order onto signed order, e.g. 1 versus 0xFFFFFFFF
	 * becomes 0x80000001 versus 0x7FFFFFFF, so 1 is less.
	 */
	private boolean lessUnsigned(int a, int b) {
		return (a ^ 0x80000000) < (b ^ 0x80000000);
	}

	private boolean branch(int funct3, int a, int b) {
		switch (funct3) {
		case 0: return a == b;
		case 1: return a != b;
		case 4: return a < b;
		case 5: return a >= b;
		case 6: return lessUnsigned(a, b);
		case 7: return !lessUnsigned(a, b);
		// funct3 2 and 3 trap as illegal.
		default: raiseException(CAUSE_ILLEGAL_INSTRUCTION, 0, pc - 4); return false;
		}
	}

	/**
	 * Builds a little-endian word from four separately translated bytes; once one byte faults,
	 * readByteVirt returns 0 for the rest without translating them.
	 */
	private int readWordVirt(int addr, int access) {
		return (readByteVirt(addr, access) & 0xFF) | ((readByteVirt(addr + 1, access) & 0xFF) << 8) | ((readByteVirt(addr + 2, access) & 0xFF) << 16) | ((readByteVirt(addr + 3, access) & 0xFF) << 24);
	}

	private int readHalfVirt(int addr, int access) {
		return (readByteVirt(addr, access) & 0xFF) | ((readByteVirt(addr + 1, access) & 0xFF) << 8);
	}

	/**
	 * access is 0 for fetch, 1 for load and 2 for store; it selects the permission bit to check
	 * and the page fault cause.
	 */
	private int readByteVirt(int addr, int access) {
		if (trapRaised) return 0;
		int phys = translate(addr, access);
		if (trapRaised) return 0;
		return readByte(phys);
	}

	/**
	 * Only the first address is translated; store() has already required 4-byte alignment, so all
	 * four bytes lie in the same page.
	 */
	private void writeWordVirt(int addr, int value, int access) {
		int phys = translate(addr, access);
		if (trapRaised) return;
		writeWord(phys, value);
	}

	private void writeHalfVirt(int addr, int value, int access) {
		writeByteVirt(addr, value, access);
		if (!trapRaised) writeByteVirt(addr + 1, value >>> 8, access);
	}

	private void writeByteVirt(int addr, int value, int access) {
		if (trapRaised) return;
		int phys = translate(addr, access);
		if (trapRaised) return;
		writeByte(phys, value);
	}

	// Sv32 two-level page walk; machine mode and bare mode use physical addresses
	private int translate(int addr, int access) {
		// Machine mode always uses physical addresses, as does any mode while satp bit 31 is
		// clear.
		if (privilege == PRIV_M || ((satp >>> 31) & 1) != SATP_MODE_SV32) return addr;

		// Worked example: a satp page number of 0x80 puts the root table at 0x80000, and address
		// 0x00401234 splits into vpn1 1, vpn0 1 and offset 0x234, so the first entry is read from
		// 0x80004.
		int root = (satp & 0x003FFFFF) << 12;
		int vpn1 = (addr >>> 22) & 0x3FF;
		int vpn0 = (addr >>> 12) & 0x3FF;
		int pageOff = addr & 0xFFF;

		int pteAddr = root + vpn1 * 4;
		// Page table entries are read at physical addresses, with no translation or permission
		// check.
		int pte = readWord(pteAddr);
		if (!validPte(pte)) return pageFault(access, addr);

		// A valid entry with neither R nor X points to the second-level table, and the entry found
		// there must be a leaf or the access faults.
		if ((pte & (PTE_R | PTE_X)) == 0) {
			pteAddr = ((pte >>> 10) << 12) + vpn0 * 4;
			pte = readWord(pteAddr);
			if (!validPte(pte) || (pte & (PTE_R | PTE_X)) == 0) return pageFault(access, addr);
			if (!checkPtePerms(pte, access)) return pageFault(access, addr);
			pte = touchPte(pteAddr, pte, access);
			return ((pte >>> 10) << 12) | pageOff;
		}

		// A first-level leaf maps a 4 MiB megapage and must have a zero low page-number field;
		// otherwise it faults.
		if (((pte >>> 10) & 0x3FF) != 0) return pageFault(access, addr);
		if (!checkPtePerms(pte, access)) return pageFault(access, addr);
		pte = touchPte(pteAddr, pte, access);
		// The result keeps PPN1 from the entry and takes vpn0 and the offset from the virtual
		// address.
		return ((pte >>> 20) << 22) | (vpn0 << 12) | pageOff;
	}

	private boolean validPte(int pte) {
		// An entry is usable only when V is set and it is not writable without being readable.
		return (pte & PTE_V) != 0 && (pte & (PTE_R | PTE_W)) != PTE_W;
	}

	/**
	 * User pages are reachable only from U mode, and S mode may not touch them. Then fetch needs
	 * X, load needs R and store needs W.
	 */
	private boolean checkPtePerms(int pte, int access) {
		if (privilege == PRIV_U && (pte & PTE_U) == 0) return false;
		if (privilege == PRIV_S && (pte & PTE_U) != 0) return false;
		if (access == 0) return (pte & PTE_X) != 0;
		if (access == 1) return (pte & PTE_R) != 0;
		return (pte & PTE_W) != 0;
	}

	/**
	 * Sets A on every use and D on stores, writing the entry back only when a bit actually
	 * changes.
	 */
	private int touchPte(int pteAddr, int pte, int access) {
		int wanted = PTE_A | (access == 2 ? PTE_D : 0);
		if ((pte & wanted) != wanted) {
			pte |= wanted;
			writeWord(pteAddr, pte);
		}
		return pte;
	}

	/**
	 * Fetch faults report pc, which step() has not yet advanced; load and store faults report pc -
	 * 4.
	 */
	private int pageFault(int access, int addr) {
		if (access == 0) raiseException(CAUSE_INST_PAGE_FAULT, addr, pc);
		else if (access == 1) raiseException(CAUSE_LOAD_PAGE_FAULT, addr, pc - 4);
		else raiseException(CAUSE_STORE_PAGE_FAULT, addr, pc - 4);
		return 0;
	}

	/**
	 * A physical little-endian read with no translation, used for page walks and for the boot log.
	 */
	private int readWord(int addr) {
		return (readByte(addr) & 0xFF) | ((readByte(addr + 1) & 0xFF) << 8) | ((readByte(addr + 2) & 0xFF) << 16) | ((readByte(addr + 3) & 0xFF) << 24);
	}

	private int readHalf(int addr) {
		return (readByte(addr) & 0xFF) | ((readByte(addr + 1) & 0xFF) << 8);
	}

	/**
	 * Register windows are read as a whole word and the byte is chosen by address, e.g. offset
	 * 0x005 of the terminal window returns bits 8-15 of the height. Unmapped addresses read 0.
	 */
	private int readByte(int addr) {
		if (addr >= 0 && addr < RAM_SIZE) return ram[addr] & 0xFF;
		if (inRange(addr, TERM_BASE)) return readMmioWordByte(readTerminal(addr & 0xFFC), addr);
		if (inRange(addr, EVENT_BASE)) return readMmioWordByte(readEvent(addr & 0xFFC), addr);
		if (inRange(addr, HDD_BASE)) return readDiskByte(addr & 0xFFF, false);
		if (inRange(addr, CD_BASE)) return readDiskByte(addr & 0xFFF, true);
		if (inRange(addr, PERIPH_BASE)) return readPeripheralByte(addr & 0xFFF);
		if (inRange(addr, CLINT_BASE)) return readMmioWordByte(readClint(addr & 0xFFC), addr);
		if (inRange(addr, PLIC_BASE)) return readMmioWordByte(readPlic(addr & 0xFFC), addr);
		return 0;
	}

	/**
	 * Bytes go first, landing in RAM or in the disk and peripheral data buffers. Then an aligned
	 * word that falls in a register window runs that device's handler, which byte and halfword
	 * stores never do.
	 */
	private void writeWord(int addr, int value) {
		writeByte(addr, value);
		writeByte(addr + 1, value >>> 8);
		writeByte(addr + 2, value >>> 16);
		writeByte(addr + 3, value >>> 24);

		if (inRange(addr, TERM_BASE) && (addr & 3) == 0) writeTerminal(addr & 0xFFF, value);
		if (inRange(addr, HDD_BASE) && (addr & 3) == 0) writeDisk(addr & 0xFFF, value, false);
		if (inRange(addr, CD_BASE) && (addr & 3) == 0) writeDisk(addr & 0xFFF, value, true);
		if (inRange(addr, PERIPH_BASE) && (addr & 3) == 0) writePeripheral(addr & 0xFFF, value);
		// Any aligned word written to offset 4 of the event window moves on to the next queued
		// event, whatever the value.
		if (inRange(addr, EVENT_BASE) && (addr & 3) == 0 && (addr & 0xFFF) == 0x004) pollEvent();
		if (inRange(addr, CLINT_BASE) && (addr & 3) == 0) writeClint(addr & 0xFFF, value);
		if (inRange(addr, PLIC_BASE) && (addr & 3) == 0) writePlic(addr & 0xFFF, value);
	}

	private void writeHalf(int addr, int value) {
		writeByte(addr, value);
		writeByte(addr + 1, value >>> 8);
	}

	/**
	 * Outside RAM only the disk and peripheral windows accept single bytes, and only into their
	 * data buffers.
	 */
	private void writeByte(int addr, int value) {
		if (addr >= 0 && addr < RAM_SIZE) {
			ram[addr] = (byte) value;
			return;
		}
		if (inRange(addr, HDD_BASE)) writeDiskByte(addr & 0xFFF, value, false);
		if (inRange(addr, CD_BASE)) writeDiskByte(addr & 0xFFF, value, true);
		if (inRange(addr, PERIPH_BASE)) writePeripheralByte(addr & 0xFFF, value);
	}

	/**
	 * Addresses at or above 0x80000000 are negative ints, so they match neither RAM nor any
	 * window.
	 */
	private boolean inRange(int addr, int base) {
		return addr >= base && addr < base + IO_SIZE;
	}

	private int readMmioWordByte(int value, int addr) {
		return (value >>> ((addr & 3) * 8)) & 0xFF;
	}

	/**
	 * Register map: 0 width, 4 height, 8 command, C x, 10 y, 14 color, 18 char, 1C status.
	 */
	private int readTerminal(int off) {
		TileEntityMonitor monitor = PeripheralScanner.findMonitor(k, l, m, n);
		if (off == 0x000) return TileEntityMonitor.SCREEN_WIDTH;
		if (off == 0x004) return TileEntityMonitor.SCREEN_HEIGHT;
		if (off == 0x008) return termCommand;
		if (off == 0x00C) return termX;
		if (off == 0x010) return termY;
		if (off == 0x014) return termColor;
		if (off == 0x018) return termChar;
		// Status reads as 1 whenever no monitor is found, even if the last command succeeded.
		if (off == 0x01C) return monitor == null ? 1 : termStatus;
		return 0;
	}

	private void writeTerminal(int off, int value) {
		// Writing the command register runs it at once, so x, y, color and char must be written
		// first.
		if (off == 0x008) {
			termCommand = value;
			executeTerminal();
		} else if (off == 0x00C) {
			termX = value;
		} else if (off == 0x010) {
			termY = value;
		} else if (off == 0x014) {
			termColor = value;
		} else if (off == 0x018) {
			termChar = value;
		}
	}

	/**
	 * 64-bit mtime sits at offsets 0 and 4 and mtimecmp at 8 and C, each low word first.
	 */
	private int readClint(int off) {
		if (off == 0x000) return (int) mtime;
		if (off == 0x004) return (int) (mtime >>> 32);
		if (off == 0x008) return (int) mtimecmp;
		if (off == 0x00C) return (int) (mtimecmp >>> 32);
		return 0;
	}

	private void writeClint(int off, int value) {
		// Each write replaces one half only. From reset, writing 0x1000 to offset 8 gives mtimecmp
		// 0xFFFFFFFF00001000, still far above mtime, so the high half must also be written before
		// the timer can fire.
		if (off == 0x000) mtime = (mtime & 0xFFFFFFFF00000000L) | (value & 0xFFFFFFFFL);
		else if (off == 0x004) mtime = (mtime & 0xFFFFFFFFL) | ((value & 0xFFFFFFFFL) << 32);
		else if (off == 0x008) mtimecmp = (mtimecmp & 0xFFFFFFFF00000000L) | (value & 0xFFFFFFFFL);
		else if (off == 0x00C) mtimecmp = (mtimecmp & 0xFFFFFFFFL) | ((value & 0xFFFFFFFFL) << 32);
		// The timer line is recomputed immediately, so lowering mtimecmp below mtime raises MTIP
		// before the next step.
		updateTimerInterrupt();
	}

	/**
	 * Bit 0 is the only source. Offset 8 reads 1 when it is both pending and enabled, and offset C
	 * always reads 0.
	 */
	private int readPlic(int off) {
		updateInputInterrupt();
		if (off == 0x000) return plicPending;
		if (off == 0x004) return plicEnable;
		if (off == 0x008) return (plicPending & plicEnable & 1) != 0 ? 1 : 0;
		if (off == 0x00C) return 0;
		return 0;
	}

	private void writePlic(int off, int value) {
		if (off == 0x004) {
			plicEnable = value & 1;
		} else if (off == 0x00C || off == 0x008) {
			// Writing 1 to offset 8 or C clears the pending bit only when no event is current or
			// queued. Either way, updateInputInterrupt then sets pending from the queue again.
			if (value == 1 && eventQueue.isEmpty() && eventType == 0) plicPending &= ~1;
		}
		updateInputInterrupt();
	}

	/**
	 * Command 1 calls setPixel, 2 calls clearScreen with termColor, 3 calls syncScreen and 4 calls
	 * renderChar. Other values call nothing yet still report status 0.
	 */
	private void executeTerminal() {
		TileEntityMonitor monitor = PeripheralScanner.findMonitor(k, l, m, n);
		if (monitor == null) {
			termStatus = 1;
			debug("terminal command " + termCommand + " failed: no monitor");
			return;
		}

		monitor.keepAlive();
		if (termCommand == 1) monitor.setPixel(termX, termY, termColor);
		else if (termCommand == 2) monitor.clearScreen(termColor);
		else if (termCommand == 3) monitor.syncScreen();
		else if (termCommand == 4) monitor.renderChar((char) termChar, termX, termY, termColor);
		debug("terminal command=" + termCommand + " x=" + termX + " y=" + termY + " color=0x" + hex(termColor) + " char=" + termChar + " status=0");
		termStatus = 0;
	}

	/**
	 * Reading any event register first loads the oldest queued event when none is current, so the
	 * first event needs no explicit advance.
	 */
	private int readEvent(int off) {
		if (eventType == 0 && !eventQueue.isEmpty()) pollEvent();
		// Offset 0 counts events still queued, not counting the current one; offset 4 is 1 while
		// an event is current.
		if (off == 0x000) return eventQueue.size();
		if (off == 0x004) return eventType == 0 ? 0 : 1;
		if (off == 0x008) return eventType;
		if (off == 0x00C) return eventArg0;
		if (off == 0x010) return eventArg1;
		if (off == 0x014) return eventArg2;
		return 0;
	}

	private void pollEvent() {
		// Replaces the current event with the next queued one, or clears it when the queue is
		// empty; the previous event is discarded.
		Object[] event = (Object[]) eventQueue.poll();
		if (event == null) {
			eventType = 0;
			eventArg0 = 0;
			eventArg1 = 0;
			eventArg2 = 0;
			updateInputInterrupt();
			return;
		}

		eventType = eventNameToCode(String.valueOf(event[0]));
		// Integer arguments fill arg0 to arg2 by position; other types read as 0.
		eventArg0 = event.length > 1 && event[1] instanceof Integer ? ((Integer) event[1]).intValue() : 0;
		eventArg1 = event.length > 2 && event[2] instanceof Integer ? ((Integer) event[2]).intValue() : 0;
		eventArg2 = event.length > 3 && event[3] instanceof Integer ? ((Integer) event[3]).intValue() : 0;
		// A non-empty string first argument puts its first character code in arg2, e.g. an entry
		// {"char", "a"} yields type 2, arg0 0 and arg2 97.
		if (event.length > 1 && event[1] instanceof String && ((String) event[1]).length() > 0) eventArg2 = ((String) event[1]).charAt(0);
		updateInputInterrupt();
	}

	/**
	 * The single input source is pending while an event is queued or current. MEIP and SEIP are
	 * raised together, only while PLIC enable bit 0 is set, and mideleg decides which one is
	 * taken.
	 */
	private void updateInputInterrupt() {
		if (eventQueue.isEmpty() && eventType == 0) {
			plicPending &= ~1;
			mip &= ~(MIP_MEIP | MIP_SEIP);
		} else {
			plicPending |= 1;
			if ((plicEnable & 1) != 0) mip |= MIP_MEIP | MIP_SEIP;
			else mip &= ~(MIP_MEIP | MIP_SEIP);
		}
	}

	/**
	 * Both overrides refresh the interrupt line right after queuing, so a new event can interrupt
	 * before the next tick.
	 */
	@Override
	public void queueEvent(String name) {
		super.queueEvent(name);
		updateInputInterrupt();
	}

	@Override
	public void queueEvent(String type, Object[] args) {
		super.queueEvent(type, args);
		updateInputInterrupt();
	}

	/**
	 * Unlisted names map to 0, so such an event is dequeued while the window reports no event.
	 */
	private int eventNameToCode(String name) {
		if ("key".equals(name)) return 1;
		if ("char".equals(name)) return 2;
		if ("mouse_click".equals(name)) return 3;
		if ("mouse_up".equals(name)) return 4;
		if ("mouse_scroll".equals(name)) return 5;
		return 0;
	}

	/**
	 * Offsets 0x100-0x2FF are the sector buffer at index off - 0x100. Below that are the
	 * registers: 0 sector size, 4 sector count, 8 sector, C command, 10 status.
	 */
	private int readDiskByte(int off, boolean cd) {
		byte[] buffer = cd ? cdBuffer : hddBuffer;
		if (off >= 0x100 && off < 0x300) return buffer[off - 0x100] & 0xFF;
		return readMmioWordByte(readDiskRegister(off & ~3, cd), off);
	}

	private int readDiskRegister(int off, boolean cd) {
		ur stack = a(cd ? 1 : 0);
		if (off == 0x000) return RawDiskAPI.SECTOR_SIZE;
		// Asked on every read, from the stack currently returned by a(1) or a(0).
		if (off == 0x004) return RawDiskAPI.getSectorCount(stack);
		if (off == 0x008) return cd ? cdSector : hddSector;
		if (off == 0x00C) return cd ? cdCommand : hddCommand;
		if (off == 0x010) return cd ? cdStatus : hddStatus;
		return 0;
	}

	private void writeDiskByte(int off, int value, boolean cd) {
		byte[] buffer = cd ? cdBuffer : hddBuffer;
		if (off >= 0x100 && off < 0x300) buffer[off - 0x100] = (byte) value;
	}

	private void writeDisk(int off, int value, boolean cd) {
		// Setting the sector does nothing until the command register is written.
		if (off == 0x008) {
			if (cd) cdSector = value;
			else hddSector = value;
		} else if (off == 0x00C) {
			if (cd) cdCommand = value;
			else hddCommand = value;
			executeDisk(cd);
		}
	}

	/**
	 * Command 1 reads the selected sector into the buffer (status 0 or 1) and command 2 writes the
	 * buffer out (status 0 or 2, always 2 for the CD). Any other command leaves status 0.
	 */
	private void executeDisk(boolean cd) {
		ur stack = a(cd ? 1 : 0);
		byte[] buffer = cd ? cdBuffer : hddBuffer;
		int sector = cd ? cdSector : hddSector;
		int command = cd ? cdCommand : hddCommand;
		int status = 0;

		if (command == 1) status = RawDiskAPI.readSector(stack, sector, buffer) ? 0 : 1;
		else if (command == 2) status = !cd && RawDiskAPI.writeSector(stack, sector, buffer) ? 0 : 2;
		if (cd) cdStatus = status;
		else hddStatus = status;
		debug((cd ? "cd" : "hdd") + " command=" + command + " sector=" + sector + " status=" + status);
	}

	/**
	 * Offsets 0x100-0x2FF are the argument buffer, 0x300-0x4FF the result and 0x500-0x6FF the info
	 * text. Below 0x100 are the registers: 0 count, 4 selected peripheral, 8 selected method, 10
	 * status.
	 */
	private int readPeripheralByte(int off) {
		if (off >= 0x100 && off < 0x300) return peripheralArgBuffer[off - 0x100] & 0xFF;
		if (off >= 0x300 && off < 0x500) return peripheralResultBuffer[off - 0x300] & 0xFF;
		if (off >= 0x500 && off < 0x700) return peripheralInfoBuffer[off - 0x500] & 0xFF;
		return readMmioWordByte(readPeripheralRegister(off & ~3), off);
	}

	private int readPeripheralRegister(int off) {
		// The network is rescanned on every register read, so the count follows current
		// attachments.
		List names = peripheralNames();
		if (off == 0x000) return names.size();
		if (off == 0x004) return selectedPeripheral;
		if (off == 0x008) return selectedMethod;
		if (off == 0x010) return peripheralStatus;
		return 0;
	}

	private void writePeripheralByte(int off, int value) {
		if (off >= 0x100 && off < 0x300) peripheralArgBuffer[off - 0x100] = (byte) value;
	}

	/**
	 * Selecting a peripheral or a method refreshes the info text at once; writing offset C
	 * performs the call.
	 */
	private void writePeripheral(int off, int value) {
		if (off == 0x004) {
			selectedPeripheral = value;
			updatePeripheralInfo();
		} else if (off == 0x008) {
			selectedMethod = value;
			updatePeripheralInfo();
		} else if (off == 0x00C) {
			callPeripheral();
		}
	}

	/**
	 * Status 1 means the peripheral index is out of range, 2 the method index, and 3 that the scan
	 * or the call threw.
	 */
	private void callPeripheral() {
		try {
			// Peripherals are chosen by position in the sorted name list, so an index keeps its
			// meaning only while the same set stays attached.
			Map map = PeripheralScanner.scanNetwork(k, l, m, n);
			List names = peripheralNames(map);
			if (selectedPeripheral < 0 || selectedPeripheral >= names.size()) {
				peripheralStatus = 1;
				return;
			}
			IPeripheral peripheral = (IPeripheral) map.get(names.get(selectedPeripheral));
			String[] methods = peripheral.getMethodNames();
			if (selectedMethod < 0 || selectedMethod >= methods.length) {
				peripheralStatus = 2;
				return;
			}
			String arg = readCString(peripheralArgBuffer);
			// An empty argument string passes no arguments; otherwise the NUL-terminated argument
			// text is passed as a single string.
			Object[] result = peripheral.callMethod(this, selectedMethod, arg.length() == 0 ? new Object[] {} : new Object[] { arg });
			// Only the first returned value is kept; no result, or a null first value, gives an
			// empty string.
			String out = result != null && result.length > 0 && result[0] != null ? String.valueOf(result[0]) : "";
			writeCString(peripheralResultBuffer, out);
			peripheralStatus = 0;
		} catch (Exception e) {
			peripheralStatus = 3;
		}
	}

	private void updatePeripheralInfo() {
		Map map = PeripheralScanner.scanNetwork(k, l, m, n);
		List names = peripheralNames(map);
		if (selectedPeripheral >= 0 && selectedPeripheral < names.size()) {
			IPeripheral p = (IPeripheral) map.get(names.get(selectedPeripheral));
			// The info text is the name, the type and each method name, separated by newlines and
			// cut off to fit the buffer.
			String info = String.valueOf(names.get(selectedPeripheral)) + "\n" + p.getType();
			String[] methods = p.getMethodNames();
			for (int i = 0; i < methods.length; i++) info += "\n" + methods[i];
			writeCString(peripheralInfoBuffer, info);
		} else {
			writeCString(peripheralInfoBuffer, "");
		}
	}

	private List peripheralNames() {
		return peripheralNames(PeripheralScanner.scanNetwork(k, l, m, n));
	}

	/**
	 * Sorting gives the same set of names the same order on every scan.
	 */
	private List peripheralNames(Map map) {
		List names = new ArrayList(map.keySet());
		Collections.sort(names);
		return names;
	}

	/**
	 * Stops at the first zero byte or at the buffer end, and decodes with the platform default
	 * charset.
	 */
	private String readCString(byte[] buffer) {
		int len = 0;
		while (len < buffer.length && buffer[len] != 0) len++;
		return new String(buffer, 0, len);
	}

	/**
	 * Zero-fills first and copies at most length - 1 bytes, so the last byte always stays a
	 * terminator; longer text is cut off.
	 */
	private void writeCString(byte[] buffer, String value) {
		for (int i = 0; i < buffer.length; i++) buffer[i] = 0;
		if (value == null) return;
		byte[] data = value.getBytes();
		System.arraycopy(data, 0, buffer, 0, Math.min(data.length, buffer.length - 1));
	}

	/**
	 * The arithmetic shift sign-extends the 12-bit immediate, e.g. 0xFFF00093 (addi x1, x0, -1)
	 * gives -1.
	 */
	private int immI(int insn) {
		return insn >> 20;
	}

	/**
	 * Bits 11:7 form imm[4:0], and the sign-extended bits 31:25 form imm[11:5].
	 */
	private int immS(int insn) {
		return ((insn >>> 7) & 0x1F) | ((insn >> 25) << 5);
	}

	/**
	 * imm[0] is always 0, bit 7 supplies imm[11], and bit 31 sign-fills imm[12] and above.
	 */
	private int immB(int insn) {
		return (((insn >>> 8) & 0x0F) << 1) | (((insn >>> 25) & 0x3F) << 5) | (((insn >>> 7) & 1) << 11) | ((insn >> 31) << 12);
	}

	/**
	 * Built from bits 30:21, 20 and 19:12, with bit 31 sign-filling imm[20] and above, for a reach
	 * of about plus or minus 1 MiB.
	 */
	private int immJ(int insn) {
		return (((insn >>> 21) & 0x3FF) << 1) | (((insn >>> 20) & 1) << 11) | (((insn >>> 12) & 0xFF) << 12) | ((insn >> 31) << 20);
	}

	/**
	 * Writes the CPU state and RAM under Z32 keys. waitingForInterrupt, mtinst, mtval2, misa, the
	 * device registers and buffers, and the current event are not written.
	 */
	@Override
	public void b(bq nbt) {
		super.b(nbt);
		nbt.a("Z32On", isPoweredOn);
		nbt.a("Z32Halted", halted);
		nbt.a("Z32Pc", pc);
		nbt.a("Z32HaltCode", haltCode);
		nbt.a("Z32Ram", ram);
		for (int i = 0; i < regs.length; i++) nbt.a("Z32R" + i, regs[i]);
		nbt.a("Z32Priv", privilege);
		nbt.a("Z32Mstatus", mstatus);
		nbt.a("Z32Medeleg", medeleg);
		nbt.a("Z32Mideleg", mideleg);
		nbt.a("Z32Mie", mie);
		nbt.a("Z32Mtvec", mtvec);
		nbt.a("Z32Mepc", mepc);
		nbt.a("Z32Mcause", mcause);
		nbt.a("Z32Mtval", mtval);
		nbt.a("Z32Mip", mip);
		nbt.a("Z32Stvec", stvec);
		nbt.a("Z32Sepc", sepc);
		nbt.a("Z32Scause", scause);
		nbt.a("Z32Stval", stval);
		nbt.a("Z32Satp", satp);
		nbt.a("Z32Mscratch", mscratch);
		nbt.a("Z32Sscratch", sscratch);
		nbt.a("Z32Cycle", cycle);
		nbt.a("Z32Instret", instret);
		nbt.a("Z32Mtime", mtime);
		nbt.a("Z32Mtimecmp", mtimecmp);
		nbt.a("Z32PlicEnable", plicEnable);
		nbt.a("Z32PlicPending", plicPending);
	}

	@Override
	public void a(bq nbt) {
		super.a(nbt);
		isPoweredOn = nbt.n("Z32On");
		halted = nbt.n("Z32Halted");
		pc = nbt.e("Z32Pc");
		haltCode = nbt.e("Z32HaltCode");
		byte[] savedRam = nbt.j("Z32Ram");
		if (savedRam != null) {
			// A saved array of exactly the RAM size is used directly. Any other non-empty size is
			// copied into the start of RAM up to its size, leaving the rest as it was.
			if (savedRam.length == ram.length) ram = savedRam;
			else if (savedRam.length > 0) System.arraycopy(savedRam, 0, ram, 0, Math.min(savedRam.length, ram.length));
		}
		for (int i = 0; i < regs.length; i++) regs[i] = nbt.e("Z32R" + i);
		privilege = nbt.e("Z32Priv");
		// An out-of-range saved privilege falls back to machine mode.
		if (privilege != PRIV_U && privilege != PRIV_S && privilege != PRIV_M) privilege = PRIV_M;
		mstatus = nbt.e("Z32Mstatus");
		// misa is rebuilt rather than read back.
		misa = (1 << 30) | (1 << ('I' - 'A')) | (1 << ('M' - 'A')) | (1 << ('S' - 'A')) | (1 << ('U' - 'A'));
		medeleg = nbt.e("Z32Medeleg");
		mideleg = nbt.e("Z32Mideleg");
		mie = nbt.e("Z32Mie");
		mtvec = nbt.e("Z32Mtvec");
		mepc = nbt.e("Z32Mepc");
		mcause = nbt.e("Z32Mcause");
		mtval = nbt.e("Z32Mtval");
		mip = nbt.e("Z32Mip");
		stvec = nbt.e("Z32Stvec");
		sepc = nbt.e("Z32Sepc");
		scause = nbt.e("Z32Scause");
		stval = nbt.e("Z32Stval");
		satp = nbt.e("Z32Satp");
		mscratch = nbt.e("Z32Mscratch");
		sscratch = nbt.e("Z32Sscratch");
		cycle = nbt.f("Z32Cycle");
		instret = nbt.f("Z32Instret");
		mtime = nbt.f("Z32Mtime");
		mtimecmp = nbt.f("Z32Mtimecmp");
		// A stored 0 is read back as the disabled value -1.
		if (mtimecmp == 0) mtimecmp = -1L;
		plicEnable = nbt.e("Z32PlicEnable");
		plicPending = nbt.e("Z32PlicPending");
	}

	/**
	 * Prints to standard output, prefixed with l, m and n.
	 */
	private void debug(String message) {
		if (DEBUG) System.out.println("[Z32 " + l + "," + m + "," + n + "] " + message);
	}

	/**
	 * Returns "empty" for null, otherwise stack.a() and stack.a joined by "x".
	 */
	private String stackName(ur stack) {
		if (stack == null) return "empty";
		return stack.a() + "x" + stack.a;
	}

	/**
	 * Zero-pads to eight digits; Integer.toHexString already renders negatives as unsigned.
	 */
	private String hex(int value) {
		String s = Integer.toHexString(value);
		while (s.length() < 8) s = "0" + s;
		return s;
	}
}
