// Stand-in: the host's player. openGui builds the container on the server and the screen on the
// client through the registered IGuiHandler, as the host does.
package unnamed;

import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.Player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class qx extends md implements Player, aa {
	public qw bJ = new qw();
	public qk cd = new qk();
	public String bR;
	public boolean sneaking;
	public rq openContainer;
	public final List<String> chat = new ArrayList<String>();

	public qx(yc world, String name) {
		p = world;
		bR = name;
		t = 0.5; u = 64; v = 0.5;
	}

	public void openGui(Object mod, int id, yc world, int x, int y, int z) {
		IGuiHandler handler = NetworkRegistry.instance().guiHandler;
		rq container = (rq) handler.getServerGuiElement(id, this, world, x, y, z);
		if (container == null)
			return;
		openContainer = container;
		Minecraft mc = Minecraft.x();
		if (mc == null)
			return;
		avf screen = (avf) handler.getClientGuiElement(id, mc.g, mc.e, x, y, z);
		if (screen == null)
			return;
		final rq clientContainer = screen.d;
		// Bar updates go straight to the client container here; the host sends them as packets.
		container.a(new rw() {
			public void a(rq c, int bar, int value) {
				if (clientContainer != null)
					clientContainer.b(bar, value);
			}
		});
		mc.screen = screen;
		screen.g = mc.c;
		screen.h = mc.d;
		screen.A_();
	}

	public ur bS() {
		return bJ.g();
	}

	public double e(double x, double y, double z) {
		return (t - x) * (t - x) + (u - y) * (u - y) + (v - z) * (v - z);
	}

	public void a(String message) {
		// Only stored here; the host shows or sends the message.
		chat.add(message);
	}

	public s b() {
		return new s(ke.c(t), ke.c(u), ke.c(v));
	}

	public boolean ah() {
		return sneaking;
	}
}
