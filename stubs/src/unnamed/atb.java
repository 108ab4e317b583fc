// Stand-in: the host's screen button.
package unnamed;

public class atb {
	public String e;
	public int f;
	public int x, y, w, h;

	public atb(int id, int x, int y, int w, int h, String label) {
		f = id;
		this.x = x; this.y = y; this.w = w; this.h = h;
		e = label;
	}
}
