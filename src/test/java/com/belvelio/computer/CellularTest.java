/*
 * Drives phones against a cellular service whose data file lists operators 01 and 04 and gains a
 * subscriber line for each SIM the SIM programmer writes. Setup places the programmer and both GSM
 * blocks and waits until the service's cell list shows both cells. The tests check cell
 * registration, status reasons, SMS delivery and storage on the SIM, queuing across a restart, and
 * the chat rules. The joined players leave and the service stops after the last test.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.blocks.TileEntitySimProgrammer;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.main.Main;

import host.Host;


import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cellular.CellularService;

import unnamed.iq;
import unnamed.qx;
import unnamed.ur;

/**
 * The phones against the cellular service: a home cell (mnc 01, roaming mask 2) at (1000, 64, 0)
 * and a foreign one (mnc 04) at (4000, 64, 0). SimLib reuses its cell list for 10 s, so every test
 * first waits for a phone in service.
 */
public class CellularTest {
	private static final File DATA = new File("target/cellular-test.txt");
	private static Host h;
	private static CellularService service;
	private static TileEntitySimProgrammer programmer;

	@BeforeClass
	public static void startService() throws Exception {
		h = Hosted.host();
		Files.write(DATA.toPath(), ("operator 01 2 MNO Redline Mobile\noperator 04 0 MVNO Greenleaf\n"
				+ "subscriber 0 04 0 CellTower\n").getBytes("UTF-8"));
		service = CellularService.start(DATA);
		h.server.place(1000, 10, 100, Main.simProgrammer, 0, null);
		programmer = (TileEntitySimProgrammer) h.server.q(1000, 10, 100);
		h.server.place(1000, 64, 0, Main.gsm, 0, null);
		Phones.join("CellTower", 4000, 0);
		h.server.place(4000, 64, 0, Main.gsm, 0, null);
		// Each cell is matched as the exact run of its x, y, z, capabilities and mnc fields in the
		// list's text.
		assertTrue(Hosted.tickUntil(() -> cells().contains("\"x\":1000,\"y\":64,\"z\":0,\"capabilities\":\"GSM\",\"mnc\":\"01\"")
				&& cells().contains("\"x\":4000,\"y\":64,\"z\":0,\"capabilities\":\"GSM\",\"mnc\":\"04\""), 10000));
	}

	@AfterClass
	public static void stopService() throws Exception {
		Phones.leave();
		service.stop();
	}

	private static String cells() throws Exception {
		// The \A delimiter makes next() return the whole response as one token.
		return new Scanner(new URL("https://cellular.example/?request=cellList").openStream()).useDelimiter("\\A").next();
	}


	/** A SIM from the SIM programmer; with an mnc its subscriber goes into the data file. */
	private static ur sim(int number, String mnc) throws Exception {
		// The ICCID is the time in seconds: one SIM a second.
		for (long now = System.currentTimeMillis() / 1000; now == System.currentTimeMillis() / 1000;)
			Thread.sleep(10);
		// The loop above spins until the wall-clock second changes, at most about a second, so
		// consecutive calls fall in different seconds; method 0's first result is the new ICCID.
		String iccid = (String) programmer.callMethod(null, 0, new Object[] { false, number, "" })[0];
		// The appended subscriber line is what lets the service find the SIM; with a null mnc it
		// is left out and the status reason becomes subscriber_unavailable.
		if (mnc != null)
			Files.write(DATA.toPath(), ("subscriber " + iccid + " " + mnc + " " + number + " Cell" + number + "\n")
					.getBytes("UTF-8"), StandardOpenOption.APPEND);
		return programmer.a(1, 1);
	}


	private static Varargs call(TelephoneSession phone, String function, LuaValue... args) {
		return phone.globals.get("sim").get(function).invoke(LuaValue.varargsOf(args));
	}

	@Test
	public void gsmBlockRegistersItsCellAndBreakingRemovesIt() throws Exception {
		final String cell = "\"x\":1500,\"y\":90,\"z\":-4000,";
		// With no players on the server, the GSM block is placed and removed with a null player,
		// and its cell still appears in the list and then leaves it; the players are put back
		// afterwards.
		List<qx> away = new ArrayList<qx>(h.server.players);
		h.server.players.clear(); // placed and broken by machinery on an empty server
		h.server.place(1500, 90, -4000, Main.gsm, 0, null);
		assertTrue(Hosted.tickUntil(() -> cells().contains(cell), 10000));
		h.server.remove(1500, 90, -4000);
		assertTrue(Hosted.tickUntil(() -> !cells().contains(cell), 10000));
		h.server.players.addAll(away);
	}

	@Test
	public void serviceStatusGivesOperatorAndSignalOrTheReason() throws Exception {
		iq player = Phones.join("CellStatus", 1010, 0);
		final TelephoneSession phone = Phones.phone(player, null, true);
		// The reasons run from no SIM, to a SIM without a subscriber line, to a listed SIM on
		// operator 01 that gains service near the home cell at 1000.
		assertEquals("no_sim", SimLib.getServiceStatus(phone).reason);
		phone.a(2, sim(810009, null));
		assertEquals("subscriber_unavailable", SimLib.getServiceStatus(phone).reason);
		phone.a(2, sim(810001, "01"));
		assertTrue(Hosted.tickUntil(() -> SimLib.hasPhoneService(phone), 15000));
		SimLib.ServiceStatus status = SimLib.getServiceStatus(phone);
		assertEquals("Redline Mobile", status.operatorName);
		// Ten blocks from the cell, the signal lies strictly between -67 and 0 dBm.
		assertTrue(status.signalDbm > -67 && status.signalDbm < 0);
		// A session as the player scan makes it from the saved phone, before a tick gives it a world.
		h.tick();
		TelephoneSession scanned = new TelephoneSession("CellScanned");
		scanned.readFromNBT(player.bJ.a[0].p());
		SimLib.getServiceStatus(scanned); // no world yet: it answers without a crash
		// Moving v to 4000 takes the player away from both cells, while (4010, 0) is beside the
		// mnc 04 cell, which operator 01's mask 2 refuses.
		player.v = 4000;
		h.tick();
		assertEquals("no_signal", SimLib.getServiceStatus(phone).reason);
		player.t = 4010;
		player.v = 0;
		h.tick();
		assertEquals("roaming_not_allowed", SimLib.getServiceStatus(phone).reason);
	}

	@Test
	public void smsReachesThePhoneInServiceAndIsKeptOnItsSim() throws Exception {
		final TelephoneSession caller = Phones.phone(Phones.join("CellCaller", 1020, 0), sim(810002, "01"), true);
		iq calleePlayer = Phones.join("CellCallee", 1030, 0);
		final TelephoneSession callee = Phones.phone(calleePlayer, sim(810003, "01"), false);
		ur disk = new ur(Main.hardDisk);
		FileSystemAPI.writeFile(ItemHardDisk.getDiskUUID(disk), "startup.lua",
				"repeat ev = { os.pullEvent(\"sms\") } if not ev[1] then coroutine.yield() end until ev[1]");
		callee.a(0, disk);
		callee.togglePower(h.server, calleePlayer);
		assertTrue(Hosted.tickUntil(() -> SimLib.hasPhoneService(caller) && SimLib.hasPhoneService(callee), 15000));

		// The leading 0 in 0810003 still reaches subscriber 810003, and delivery to a phone in
		// service returns true with no second result.
		Varargs sent = call(caller, "sendSms", LuaValue.valueOf("0810003"), LuaValue.valueOf("Hello"));
		assertEquals("true nil", sent.arg1() + " " + sent.arg(2));
		assertTrue(Hosted.tickUntil(() -> callee.globals.get("ev").istable(), 10000));
		LuaValue event = callee.globals.get("ev");
		assertEquals("sms 0810002 Hello", event.get(1) + " " + event.get(2) + " " + event.get(3));
		LuaValue message = call(callee, "receiveSms").arg1();
		assertEquals("0810002 Hello", message.get("from") + " " + message.get("text"));

		// saveSms gives index 1 as its second result and stores the message on the SIM itself, as
		// one entry of its SMS list; deleting index 1 empties listSms again.
		assertEquals(1, call(callee, "saveSms", message).arg(2).toint());
		assertEquals("Hello", call(callee, "listSms").arg1().get(1).get("text").tojstring());
		assertEquals(1, callee.a(2).p().m("SMS").c());
		assertTrue(call(callee, "deleteSms", LuaValue.valueOf(1)).arg1().toboolean());
		assertEquals(0, call(callee, "listSms").arg1().length());
	}

	@Test
	public void smsToAPhoneThatIsOffIsQueuedAcrossARestart() throws Exception {
		final TelephoneSession sender = Phones.phone(Phones.join("CellSender", 1040, 0), sim(810004, "01"), true);
		iq walker = Phones.join("CellWalker", 1050, 0);
		final TelephoneSession receiver = Phones.phone(walker, sim(810005, "01"), false);
		assertTrue(Hosted.tickUntil(() -> SimLib.hasPhoneService(sender), 15000));
		Varargs sent = call(sender, "sendSms", LuaValue.valueOf("810005"), LuaValue.valueOf("Later"));
		// The receiver is off, so sendSms answers true queued.
		assertEquals("true queued", sent.arg1() + " " + sent.arg(2));

		h.stop();
		// Stopping the host leaves a file ending in _sms_queue.dat in the run folder, and after
		// the restart the message arrives once the receiver is switched on.
		assertTrue(Arrays.stream(Hosted.RUN.list()).anyMatch(f -> f.endsWith("_sms_queue.dat")));
		h.start();
		receiver.togglePower(h.server, walker);
		assertTrue(Hosted.tickUntil(() -> call(receiver, "hasMessage").arg1().toboolean(), 15000));
		LuaValue message = call(receiver, "receiveSms").arg1();
		assertEquals("0810004 Later", message.get("from") + " " + message.get("text"));
	}

	@Test
	public void chatNeedsAPhoneInServiceUnlessWhitelistedOrCreative() throws Exception {
		iq mute = Phones.join("CellMute", 1060, 0);
		assertFalse(h.chat(mute, "hi"));
		// With no phone in the inventory, chat is refused with two lines, spawn is allowed and
		// home is not.
		assertEquals(Arrays.asList("§eNo cellphone in inventory", "§cUnable to send message."), mute.chat);
		assertTrue(h.command(mute, "spawn"));
		assertFalse(h.command(mute, "home"));
		// Once cd.d is set, the same player may chat without a phone.
		mute.cd.d = true;
		assertTrue(h.chat(mute, "hi"));

		iq chatter = Phones.join("CellChat", 1070, 0);
		final TelephoneSession phone = Phones.phone(chatter, sim(810006, "01"), true);
		assertTrue(Hosted.tickUntil(() -> SimLib.hasPhoneService(phone), 15000));
		assertTrue(h.chat(chatter, "hello"));
	}
}
