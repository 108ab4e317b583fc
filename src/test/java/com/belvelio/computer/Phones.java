package com.belvelio.computer;

import com.belvelio.Hosted;
import com.belvelio.main.Main;

import host.Host;

import ic2.api.Items;

import java.util.ArrayList;
import java.util.List;

import unnamed.iq;
import unnamed.ur;

/** The players and phones of the cellular tests. */
final class Phones {
	private static final List<iq> players = new ArrayList<iq>();

	static iq join(String name, int x, int z) throws Exception {
		iq p = Hosted.host().join(name);
		p.t = x;
		p.v = z;
		players.add(p);
		return p;
	}

	/** A phone in the player's inventory with a charged battery and the SIM. */
	static TelephoneSession phone(iq player, ur sim, boolean on) throws Exception {
		Host h = Hosted.host();
		ur phone = new ur(Main.telephone);
		player.bJ.a[0] = phone;
		h.tick();
		TelephoneSession session = TelephoneSession.getSession(phone.p().i("SessionID"));
		session.a(1, Items.getItem("chargedReBattery"));
		session.a(2, sim);
		if (on)
			session.togglePower(h.server, player);
		return session;
	}

	/** The players leave the server, so their phones stop ticking. */
	static void leave() throws Exception {
		Hosted.host().server.players.removeAll(players);
		Hosted.host().minecraftServer.ad().b.removeAll(players);
		players.clear();
	}
}
