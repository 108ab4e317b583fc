// Stand-in: the host's model base.
package unnamed;

public class axa {
	public int t = 64, u = 32;

	public void a(lq entity, float a, float b, float c, float d, float e, float scale) {
	}
}
