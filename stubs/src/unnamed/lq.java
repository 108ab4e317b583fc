// Stand-in: the host's entity.
package unnamed;

public class lq {
	public yc p;
	public double t, u, v;
}
