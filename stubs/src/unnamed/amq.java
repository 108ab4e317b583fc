// Stand-in: the host's block; the hooks are called by the stand-in world (yc).
package unnamed;

public class amq {
	public static final amq[] byId = new amq[4096];
	public static final amq aE = new amq(1, agi.e);
	public static final amq P = new amq(2, agi.e);
	public static final amq bt = new amq(3, agi.e);
	public static final amq ac = new amq(4, agi.e);

	public int cl;
	public final int cm;
	public String name;
	public float[] bounds = { 0, 0, 0, 1, 1, 1 };

	public amq(int id, agi material) {
		cm = id;
		// An id already taken is overwritten here; the host's block constructor throws.
		byId[id] = this;
		// The host's block constructor makes no item; this stub registers one under the same id.
		new up(id);
	}

	public amq b(String name) {
		this.name = name;
		return this;
	}

	public void setTextureFile(String file) {
	}

	public void a(float x0, float y0, float z0, float x1, float y1, float z1) {
		bounds = new float[] { x0, y0, z0, x1, y1, z1 };
	}

	public amq a(tj tab) {
		return this;
	}

	public aoe b_(yc world, int x, int y, int z) {
		return new aoe(x + bounds[0], y + bounds[1], z + bounds[2], x + bounds[3], y + bounds[4], z + bounds[5]);
	}

	public aoe e(yc world, int x, int y, int z) {
		return b_(world, x, y, z);
	}

	public void g(yc world, int x, int y, int z) {
	}

	public void a(yc world, int x, int y, int z, int id, int meta) {
	}

	public boolean c() {
		return true;
	}

	public boolean b() {
		return true;
	}

	public int d() {
		return 0;
	}

	public void a(ym world, int x, int y, int z) {
	}

	public int d(ym world, int x, int y, int z, int side) {
		return a(side);
	}

	public int a(int side) {
		return cl;
	}

	public void a(yc world, int x, int y, int z, md placer) {
	}

	/** Whether the block gives power out of its face on that side (0-5). */
	public boolean b(ym world, int x, int y, int z, int side) {
		return false;
	}

	/** A neighbouring block changed. */
	public void a(yc world, int x, int y, int z, int neighborId) {
	}

	public boolean a(yc world, int x, int y, int z, qx player, int side, float hitX, float hitY, float hitZ) {
		return false;
	}
}
