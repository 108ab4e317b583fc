// Stand-in: the host's client player.
package unnamed;

import net.minecraft.client.Minecraft;

public class bdv extends qx {
	public bdv(yc world, String name) {
		super(world, name);
	}

	public void i() {
		Minecraft.x().screen = null;
	}
}
