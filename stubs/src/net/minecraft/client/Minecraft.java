// Stand-in: the game client; holds the client world, the client player and the open screen.
package net.minecraft.client;

import unnamed.avf;
import unnamed.bdv;
import unnamed.bgc;
import unnamed.yc;

public class Minecraft {
	private static Minecraft instance;

	public bgc o = new bgc();
	public yc e;
	public bdv g;
	public int c = 854, d = 480;
	public avf screen;

	public Minecraft(yc world, bdv player) {
		e = world;
		g = player;
		instance = this;
	}

	public static Minecraft x() {
		return instance;
	}
}
