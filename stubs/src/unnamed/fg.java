// Stand-in: the host's tile entity data packet.
package unnamed;

public class fg extends ef {
	public int a, b, c, d;
	public bq e;

	public fg(int x, int y, int z, int action, bq tag) {
		a = x; b = y; c = z; d = action; e = tag;
	}
}
