// Stand-in: the host's font renderer (OpenGL; never called here).
package unnamed;

public class aup {
	public int b(String text, int x, int y, int color) {
		return x + text.length() * 6;
	}
}
