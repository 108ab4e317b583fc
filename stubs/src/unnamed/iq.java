// Stand-in: the host's server player.
package unnamed;

public class iq extends qx {
	public iq(yc world, String name) {
		super(world, name);
	}
}
