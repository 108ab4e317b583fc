// Stand-in: the host's player capabilities.
package unnamed;

public class qk {
	public boolean d;
}
