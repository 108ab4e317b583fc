// Stand-in: the host's biome.
package unnamed;

public class yy {
	public static final yy b = new yy(), e = new yy(), f = new yy(), g = new yy(), o = new yy(), s = new yy(),
			t = new yy(), u = new yy(), v = new yy(), w = new yy(), x = new yy();
}
