// Stand-in: the host's model box.
package unnamed;

public class aya {
	public aya(ayf part, int u, int v, float x, float y, float z, int w, int h, int d, float inflate) {
	}
}
