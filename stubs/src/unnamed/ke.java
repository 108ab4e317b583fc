// Stand-in: the host's math helper.
package unnamed;

public class ke {
	public static int c(double v) {
		return (int) Math.floor(v);
	}
}
