/*
 * Checks the reasons SimLib gives, the sim library's SMS answers, SIM tooltip lines and chat
 * refusals against a cellular service started from a data file written once for the class. The
 * phone starts away from every cell. Two cells are then placed, the player moves between them, and
 * SIMs with listed, unlisted or orphaned ICCIDs are swapped in. After all tests the joined players
 * leave and the service stops.
 */
package com.belvelio.computer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.Hosted;
import com.belvelio.items.ItemSimCard;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.main.Main;

import host.Host;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cellular.CellularService;

import unnamed.ho;
import unnamed.iq;
import unnamed.ur;

/**
 * SimLib's reasons and SMS answers, SIM tooltips and ChatRelay's senders. Operator 01 may roam on
 * mnc bit 2; cells of mnc 02 at (6000, 64, 0) and of mnc 09, an operator the service does not know,
 * at (9000, 64, 0), placed by the test; subscriber 89696007 belongs to the unknown operator 07.
 */
public class CellularRulesTest {
	private static final File DATA = new File("target/cellular-rules.txt");
	private static Host h;
	private static CellularService service;

	@BeforeClass
	public static void startService() throws Exception {
		h = Hosted.host();
		// Operator lines give mnc, roaming mask, kind and name; subscriber lines give ICCID, mnc,
		// number and a player name, so ICCID 89696001 resolves to number 820001 on operator 01.
		Files.write(DATA.toPath(), ("operator 01 2 MNO Redline Mobile\noperator 02 1 MNO Bluewave\n"
				+ "subscriber 0 02 0 RuleTower2\nsubscriber 0 09 0 RuleTower9\n"
				+ "subscriber 89696001 01 820001 RuleHome\nsubscriber 89696007 07 820007 RuleLost\n").getBytes("UTF-8"));
		service = CellularService.start(DATA);
	}

	@AfterClass
	public static void stopService() throws Exception {
		Phones.leave();
		service.stop();
	}


	/** A SIM as the SIM programmer writes it, without tooltip. */
	private static ur sim(String number, String iccid) {
		ur sim = new ur(Main.simCard);
		ItemSimCard.assignRegisteredSim(sim, number, iccid, null);
		return sim;
	}


	/** Calls a function of the phone's sim library: its first two results. */
	private static String call(TelephoneSession phone, String function, Object... args) {
		// A String argument becomes a Lua string and any other argument is cast to Integer, so
		// only those two types can be passed; the first two results are joined by a space, and a
		// missing one prints as nil.
		LuaValue[] values = new LuaValue[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = args[i] instanceof String ? LuaValue.valueOf((String) args[i]) : LuaValue.valueOf((Integer) args[i]);
		Varargs result = phone.globals.get("sim").get(function).invoke(LuaValue.varargsOf(values));
		return result.arg1() + " " + result.arg(2);
	}

	@Test
	public void reasonsRoamingAndSmsAnswers() throws Exception {
		iq player = Phones.join("RuleRoam", 6010, 0);
		final TelephoneSession phone = Phones.phone(player, sim("820091", "89696001"), true);
		// Before this test places its cells, the reason is no_cell and sendSms refuses with it.
		assertTrue(Hosted.tickUntil(() -> "no_cell".equals(SimLib.getServiceStatus(phone).reason), 15000));
		assertEquals("false no_cell", call(phone, "sendSms", "820001", "hi"));

		Phones.join("RuleTower2", 6000, 5);
		h.server.place(6000, 64, 0, Main.gsm, 0, null);
		Phones.join("RuleTower9", 9000, 5);
		h.server.place(9000, 64, 0, Main.gsm, 0, null);
		assertTrue(Hosted.tickUntil(() -> SimLib.hasPhoneService(phone), 15000));
		SimLib.ServiceStatus status = SimLib.getServiceStatus(phone);
		// Home mnc 01 on an mnc 02 cell counts as roaming under mask 2, and the operator named is
		// the cell's operator, not the home one.
		assertEquals("true Bluewave 01 02", status.roaming + " " + status.operatorName + " " + status.homeMnc + " " + status.cellMnc);
		// The subscriber's number comes before the one on the SIM.
		assertEquals("820001 nil", call(phone, "getNumber"));
		assertEquals("true queued", call(phone, "sendSms", "0999 999", "hi"));

		// Setting t and v, as Phones.join does, moves the player beside the mnc 09 cell, whose
		// operator the data file lacks.
		player.t = 9000;
		player.v = 10;
		assertTrue(Hosted.tickUntil(() -> "operator_unavailable".equals(SimLib.getServiceStatus(phone).reason), 15000));
		// Slot 2 holds the SIM, as in Phones.phone; ICCID 89696007 points at operator 07, which is
		// not listed.
		phone.a(2, sim("820007", "89696007"));
		assertEquals("home_operator_unavailable", SimLib.getServiceStatus(phone).reason);
		// An ICCID with no subscriber line makes sendSms answer no_sim, yet saveSms and deleteSms
		// still check their own arguments.
		phone.a(2, sim("", "89696099"));
		assertEquals("false no_sim", call(phone, "sendSms", "820001", "hi"));
		assertEquals("false bad_message", call(phone, "saveSms", "x"));
		assertEquals("false not_found", call(phone, "deleteSms", 1));
		phone.a(2, null);
		assertEquals("false no_sim", call(phone, "deleteSms", 1));
	}

	@Test
	public void simTooltipsAndChatRelayAnswersBySender() throws Exception {
		List<String> lines = new ArrayList<String>();
		Main.simCard.a(sim("820003", "89696003"), h.player, lines, false);
		Main.simCard.a(sim("", "89696099"), h.player, lines, false);
		// The tooltip puts a leading 0 before the number, and an empty number shows as Blank SIM.
		assertEquals(Arrays.asList("ICCID: 89696003", "Number: 0820003", "ICCID: 89696099", "Blank SIM"), lines);

		assertTrue(h.command(new ho(), "home"));
		assertTrue(h.command(message -> { }, "home"));
		iq chatter = Phones.join("RuleChat", 7000, 0);
		// The phone starts off and without a SIM. Each refused chat adds a reason line and then
		// the refusal line, in this order: off, no SIM, unlisted ICCID, unlisted operator.
		TelephoneSession phone = Phones.phone(chatter, null, false);
		assertFalse(h.chat(chatter, "hi"));
		phone.togglePower(h.server, chatter);
		assertFalse(h.chat(chatter, "hi"));
		phone.a(2, sim("820011", "89696011"));
		assertFalse(h.chat(chatter, "hi"));
		phone.a(2, sim("820007", "89696007"));
		assertFalse(h.chat(chatter, "hi"));
		assertEquals(Arrays.asList("§eCellphone is off or out of battery", "§cUnable to send message.",
				"§eNo SIM in cellphone", "§cUnable to send message.", "§eSubscriber unavailable, check operator",
				"§cUnable to send message.", "§eGSM Error: home_operator_unavailable", "§cUnable to send message."),
				chatter.chat);
	}
}
