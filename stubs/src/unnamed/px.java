// Stand-in: the host's item entity (a stack lying in the world).
package unnamed;

public class px extends lq {
	public final ur stack;
	public double w, x, y;
	public int b;

	public px(yc world, double x, double y, double z, ur stack) {
		p = world;
		t = x; u = y; v = z;
		this.stack = stack;
	}
}
