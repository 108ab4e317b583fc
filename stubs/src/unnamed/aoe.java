// Stand-in: the host's bounding box.
package unnamed;

public class aoe {
	public final double a, b, c, d, e, f;

	public aoe(double x0, double y0, double z0, double x1, double y1, double z1) {
		a = x0; b = y0; c = z0; d = x1; e = y1; f = z1;
	}
}
