// Stand-in: the game and FML's loader. Boots a mod as FML does (client side), holds a server
// world and its client twin with a player each, ticks them, and fires the host's chat and command
// events.
package host;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;

import unnamed.aa;
import unnamed.amq;
import unnamed.bdv;
import unnamed.iq;
import unnamed.qx;
import unnamed.sr;
import unnamed.ur;
import unnamed.y;
import unnamed.yc;

public class Host {
	private static Host current;

	public final yc server = new yc(false);
	public final yc client = new yc(true);
	public final iq player;
	public final bdv clientPlayer;
	public final MinecraftServer minecraftServer;
	public final Minecraft minecraft;
	public final Object mod;

	/** Boots the mod once a JVM (FML loads a mod once); later calls give the same host. */
	public static synchronized Host boot(String modClass, File runFolder) throws Exception {
		if (current == null)
			current = new Host(modClass, runFolder);
		return current;
	}

	private Host(String modClass, File runFolder) throws Exception {
		server.twin = client;
		minecraftServer = new MinecraftServer(runFolder, "world");
		player = join("Player1");
		clientPlayer = new bdv(client, player.bR);
		client.players.add(clientPlayer);
		minecraft = new Minecraft(client, clientPlayer);

		Class<?> c = Class.forName(modClass);
		mod = c.newInstance();
		for (Field f : c.getFields()) {
			if (f.isAnnotationPresent(Mod.Instance.class))
				f.set(null, mod);
			if (f.isAnnotationPresent(SidedProxy.class))
				f.set(null, Class.forName(f.getAnnotation(SidedProxy.class).clientSide()).newInstance());
		}
		NetworkMod network = c.getAnnotation(NetworkMod.class);
		NetworkRegistry.instance().packetHandler = network.packetHandler().newInstance();
		NetworkRegistry.instance().channels = Arrays.asList(network.channels());
		fire(Mod.PreInit.class, new FMLPreInitializationEvent());
		fire(Mod.Init.class, new FMLInitializationEvent());
		fire(Mod.PostInit.class, new FMLPostInitializationEvent());
		start();
	}

	private void fire(Class<? extends Annotation> phase, Object event) throws Exception {
		for (Method m : mod.getClass().getMethods())
			if (m.isAnnotationPresent(phase))
				m.invoke(mod, event);
	}

	public void start() throws Exception {
		fire(Mod.ServerStarting.class, new FMLServerStartingEvent(minecraftServer));
	}

	public void stop() throws Exception {
		fire(Mod.ServerStopping.class, new FMLServerStoppingEvent());
	}

	/** A player joins the server world. */
	public iq join(String name) {
		iq p = new iq(server, name);
		server.players.add(p);
		minecraftServer.ad().b.add(p);
		return p;
	}

	/**
	 * One server tick; the client player's inventory then follows the server player's, every open
	 * container sends its changes, and the client screen's container gets Player1's slot contents.
	 */
	public void tick() {
		server.tick();
		for (int i = 0; i < player.bJ.a.length; i++)
			clientPlayer.bJ.a[i] = player.bJ.a[i] == null ? null : player.bJ.a[i].l();
		clientPlayer.bJ.c = player.bJ.c;
		for (qx p : server.players)
			if (p.openContainer != null)
				p.openContainer.b();
		if (player.openContainer != null && minecraft.screen != null)
			for (int i = 0; i < Math.min(player.openContainer.c.size(), minecraft.screen.d.c.size()); i++) {
				ur stack = player.openContainer.c.get(i).get();
				sr slot = minecraft.screen.d.c.get(i);
				slot.inventory.a(slot.slot, stack == null ? null : stack.l());
			}
	}

	/** A player right-clicks a block. */
	public boolean activate(qx p, int x, int y, int z) {
		p.t = x - 0.5D; // the player stands beside the block, within reach
		p.u = y;
		p.v = z + 0.5D;
		amq block = amq.byId[server.a(x, y, z)];
		return block.a(server, x, y, z, p, 1, 0.5F, 0.5F, 0.5F);
	}

	/** A player right-clicks with the held item. */
	public void use(qx p) {
		ur held = p.bS();
		if (held != null)
			p.bJ.a[p.bJ.c] = held.b().a(held, server, p);
	}

	/** A player chats; false when a listener cancelled it. */
	public boolean chat(iq p, String message) {
		return !MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, message));
	}

	/** A sender runs a command; false when a listener cancelled it. */
	public boolean command(aa sender, final String name, String... args) {
		y command = new y() {
			public String c() {
				return name;
			}
		};
		return !MinecraftForge.EVENT_BUS.post(new CommandEvent(command, sender, args));
	}
}
