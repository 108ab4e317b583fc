// Stand-in: the host's block material.
package unnamed;

public class agi {
	public static final agi e = new agi();
	public static final agi f = new agi();
}
