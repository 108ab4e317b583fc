// Stand-in: Forge's client hooks.
package net.minecraftforge.client;

public class MinecraftForgeClient {
	public static void preloadTexture(String texture) {
	}
}
