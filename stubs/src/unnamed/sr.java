// Stand-in: the host's container slot.
package unnamed;

public class sr {
	public final la inventory;
	public final int slot, x, y;

	public sr(la inventory, int slot, int x, int y) {
		this.inventory = inventory;
		this.slot = slot;
		this.x = x;
		this.y = y;
	}

	public boolean a(ur stack) {
		return true;
	}

	public int a() {
		return inventory.c();
	}

	/** A player puts a stack into the slot: refused when a(stack) is false. */
	public boolean put(ur stack) {
		if (!a(stack))
			return false;
		inventory.a(slot, stack);
		return true;
	}

	public ur get() {
		return inventory.a(slot);
	}
}
