// Stand-in: the host's tessellator (OpenGL; never called here).
package unnamed;

public class baz {
	public static final baz a = new baz();

	public void b() {
	}

	public void a(double x, double y, double z, double u, double v) {
	}

	public int a() {
		return 0;
	}
}
