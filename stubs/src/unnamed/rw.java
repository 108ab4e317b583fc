// Stand-in: the host's container listener.
package unnamed;

public interface rw {
	void a(rq container, int id, int value);
}
