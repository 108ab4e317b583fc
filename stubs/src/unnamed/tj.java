// Stand-in: the host's creative tab.
package unnamed;

public class tj {
	public static final tj d = new tj();
}
