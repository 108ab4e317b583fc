// Stand-in: the host's command sender.
package unnamed;

public interface aa {
	void a(String message);
}
