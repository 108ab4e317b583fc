// Stand-in: the host's container (the server side of a screen).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class rq {
	public List e = new ArrayList();
	public List<sr> c = new ArrayList<sr>();

	public sr a(sr slot) {
		c.add(slot);
		return slot;
	}

	public abstract boolean a(qx player);

	public void a(rw listener) {
		e.add(listener);
	}

	public void b() {
	}

	public void b(qx player) {
	}

	public ur b(qx player, int slot) {
		return null;
	}

	public void b(int id, int value) {
	}
}
