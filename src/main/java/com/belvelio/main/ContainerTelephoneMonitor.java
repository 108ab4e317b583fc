/*
 * Container bound to a TelephoneSession whose a(qx) check always returns true.
 */
package com.belvelio.main;

import com.belvelio.computer.TelephoneSession;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.sr;

public class ContainerTelephoneMonitor extends rq {

	private TelephoneSession session;
	
	public ContainerTelephoneMonitor(TelephoneSession session) {
		this.session = session;
	}
	
	public ContainerTelephoneMonitor(qw playerInv, TelephoneSession session) {
		this.session = session;
		// Adds nine sr entries built from playerInv for indices 0 to 8, each given -1000 for both
		// remaining arguments; the one-argument constructor adds none.
		for(int x = 0; x < 9; ++x) {
			this.a(new sr(playerInv, x, -1000, -1000));
		}
	}
	
	@Override
	public boolean a(qx player) {
		return true;
	}

}
