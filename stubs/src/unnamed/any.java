// Stand-in: the host's tile entity; the stand-in world (yc) places, ticks and removes it.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class any {
	/** Names given by GameRegistry.registerTileEntity, written under "id". */
	public static final Map<Class, String> names = new HashMap<Class, String>();

	public yc k;
	public int l, m, n;
	private boolean invalid;

	public void w_() {
		invalid = true;
	}

	public void b(bq nbt) {
		nbt.a("id", names.get(getClass()));
		nbt.a("x", l);
		nbt.a("y", m);
		nbt.a("z", n);
	}

	public void a(bq nbt) {
		l = nbt.e("x");
		m = nbt.e("y");
		n = nbt.e("z");
	}

	public void onChunkUnload() {
	}

	public boolean r() {
		return invalid;
	}

	public void d() {
	}

	public void g() {
	}

	public ef l() {
		return null;
	}

	public void onDataPacket(ce net, fg packet) {
	}
}
