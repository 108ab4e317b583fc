// Stand-in: the host's command.
package unnamed;

public interface y {
	String c();
}
