// The host example: boots the mod as FML does, with a server world and its client twin, and ticks
// them 20 times a second until it is stopped (then the server stops).
package host;

import cpw.mods.fml.common.registry.GameRegistry;

import java.io.File;

public class Example {
	public static void main(String[] args) throws Exception {
		File runFolder = new File(args.length > 0 ? args[0] : "run");
		runFolder.mkdirs();
		final Host host = Host.boot("com.belvelio.main.Main", runFolder);
		System.out.println("Loaded blocks: " + GameRegistry.blocks.keySet());
		System.out.println("Loaded items: " + GameRegistry.items.keySet());
		System.out.println("Loaded tile entities: " + GameRegistry.tileEntities.keySet());
		System.out.println("Recipes: " + GameRegistry.recipes.size() + "; ticking 20 times a second in " + runFolder);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					host.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("Server stopped.");
			}
		});
		while (true) {
			host.tick();
			Thread.sleep(50);
		}
	}
}
