// Stand-in: the host's drawing helper (OpenGL; never called here).
package unnamed;

public class ats {
	public static void a(int x0, int y0, int x1, int y1, int argb) {
	}
}
