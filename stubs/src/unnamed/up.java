// Stand-in: the host's item; the hooks are called by the stand-in host.
package unnamed;

import java.util.List;

public class up {
	public static final up[] byId = new up[32000];
	public static final up aC = new up(256), aF = new up(257), o = new up(258), aQ = new up(259),
			n = new up(260), aK = new up(261), p = new up(262);

	public final int cj;
	public int maxStack = 64;
	public String name;

	public up(int id) {
		// The host adds 256 to the id given to an item; this stub stores it unchanged.
		cj = id;
		byId[id] = this;
	}

	public up d(int max) {
		maxStack = max;
		return this;
	}

	public up b(String name) {
		this.name = name;
		return this;
	}

	public up a(tj tab) {
		return this;
	}

	public up setTextureFile(String file) {
		return this;
	}

	public up b(int col, int row) {
		return c(col + row * 16);
	}

	public up c(int index) {
		return this;
	}

	public int b(int damage) {
		return 0;
	}

	public void d(ur stack, yc world, qx player) {
	}

	public void a(ur stack, qx player, List lines, boolean advanced) {
	}

	public void a(ur stack, yc world, lq entity, int slot, boolean selected) {
	}

	public ur a(ur stack, yc world, qx player) {
		return stack;
	}
}
