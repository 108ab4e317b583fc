/*
 * Container bound to one TileEntityMonitor; its a(qx) check is decided against that tile entity.
 */
package com.belvelio.main;

import com.belvelio.blocks.TileEntityMonitor;

import unnamed.qx;
import unnamed.rq;

public class ContainerMonitor extends rq {

	private TileEntityMonitor tileEntity;

	public ContainerMonitor(TileEntityMonitor te) {
		this.tileEntity = te;
	}

	@Override
	public boolean a(qx player) {
		// False when the lookup on k with l, m, n returns an object other than this tile;
		// otherwise true only if player.e at those values plus 0.5 is at most 64.
		return this.tileEntity.k.q(tileEntity.l, tileEntity.m, tileEntity.n) != tileEntity ? false
				: player.e(tileEntity.l + 0.5D, tileEntity.m + 0.5D, tileEntity.n + 0.5D) <= 64.0D;
	}

}
