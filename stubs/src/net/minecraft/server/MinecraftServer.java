// Stand-in: the game server; its folder is the run folder the host starts with.
package net.minecraft.server;

import java.io.File;

import unnamed.gu;

public class MinecraftServer {
	private static MinecraftServer instance;

	private final File folder;
	private final String worldName;
	private final gu players = new gu();

	public MinecraftServer(File folder, String worldName) {
		this.folder = folder;
		this.worldName = worldName;
		instance = this;
	}

	public static MinecraftServer D() {
		return instance;
	}

	public File e(String path) {
		return new File(folder, path);
	}

	public String J() {
		return worldName;
	}

	public boolean I() {
		return false;
	}

	public gu ad() {
		return players;
	}
}
