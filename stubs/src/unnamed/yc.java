// Stand-in: the host's world. The host places and removes blocks through the blocks' own hooks,
// ticks tile entities, and hands description packets to the client twin (the client world).
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeDirection;

public class yc implements ym {
	public final boolean I;
	/** The client world that mirrors this server world (null on the client). */
	public yc twin;
	public final Map<String, int[]> blocks = new HashMap<String, int[]>();
	public final Map<String, any> tiles = new HashMap<String, any>();
	public final List<qx> players = new ArrayList<qx>();
	public final List<px> items = new ArrayList<px>();
	public yy biome = yy.b;
	private long time;

	public yc(boolean client) {
		I = client;
	}

	private static String key(int x, int y, int z) {
		return x + "," + y + "," + z;
	}

	public int a(int x, int y, int z) {
		int[] b = blocks.get(key(x, y, z));
		return b == null ? 0 : b[0];
	}

	public int h(int x, int y, int z) {
		int[] b = blocks.get(key(x, y, z));
		return b == null ? 0 : b[1];
	}

	public any q(int x, int y, int z) {
		return tiles.get(key(x, y, z));
	}

	public boolean c(int x, int y, int z, int meta) {
		int[] b = blocks.get(key(x, y, z));
		if (b == null)
			return false;
		b[1] = meta;
		if (twin != null)
			twin.c(x, y, z, meta);
		return true;
	}

	public qx a(double x, double y, double z, double range) {
		qx best = null;
		double bestDist = -1;
		for (qx p : players) {
			double d = p.e(x, y, z);
			if ((range < 0 || d < range * range) && (best == null || d < bestDist)) {
				best = p;
				bestDist = d;
			}
		}
		return best;
	}

	public boolean d(px entity) {
		return items.add(entity);
	}

	public void i(int x, int y, int z) {
		any te = q(x, y, z);
		if (twin == null || te == null)
			return;
		ef packet = te.l();
		any clientTe = twin.q(x, y, z);
		if (packet instanceof fg && clientTe != null)
			clientTe.onDataPacket(new ce(), (fg) packet);
	}

	public void o(int x, int y, int z) {
	}

	/** Whether the block at x, y, z gives power out of its face on that side. */
	public boolean k(int x, int y, int z, int side) {
		amq block = amq.byId[a(x, y, z)];
		return block != null && block.b(this, x, y, z, side);
	}

	/** Tells the six neighbouring blocks that the block at x, y, z changed. */
	public void h(int x, int y, int z, int id) {
		for (ForgeDirection d : ForgeDirection.VALID_DIRECTIONS) {
			amq block = amq.byId[a(x + d.offsetX, y + d.offsetY, z + d.offsetZ)];
			if (block != null)
				block.a(this, x + d.offsetX, y + d.offsetY, z + d.offsetZ, id);
		}
	}

	public long F() {
		return time;
	}

	public boolean f(int x, int y, int z) {
		return true;
	}

	public void a(double x, double y, double z, String sound, float volume, float pitch) {
	}

	public yy a(int x, int z) {
		return biome;
	}

	/** Places a block as the host does: id and metadata, tile entity, then the block's hooks. */
	public void place(int x, int y, int z, amq block, int meta, qx placer) {
		blocks.put(key(x, y, z), new int[] { block.cm, meta });
		if (block instanceof akb) {
			any te = ((akb) block).a(this);
			te.k = this;
			te.l = x;
			te.m = y;
			te.n = z;
			tiles.put(key(x, y, z), te);
		}
		if (twin != null)
			twin.place(x, y, z, block, meta, null);
		block.g(this, x, y, z);
		if (placer != null)
			block.a(this, x, y, z, placer);
	}

	/** Removes a block as the host does: the block's hook, then the tile entity is invalidated. */
	public void remove(int x, int y, int z) {
		int[] b = blocks.get(key(x, y, z));
		if (b == null)
			return;
		amq.byId[b[0]].a(this, x, y, z, b[0], b[1]);
		blocks.remove(key(x, y, z));
		any te = tiles.remove(key(x, y, z));
		if (te != null)
			te.w_();
		if (twin != null)
			twin.remove(x, y, z);
	}

	/** One tick: time advances, every tile entity and every item in the players' inventories ticks. */
	public void tick() {
		time++;
		for (any te : new ArrayList<any>(tiles.values()))
			if (!te.r())
				te.g();
		for (qx p : new ArrayList<qx>(players))
			for (int i = 0; i < p.bJ.a.length; i++) {
				ur stack = p.bJ.a[i];
				if (stack != null && stack.b() != null)
					stack.b().a(stack, this, p, i, i == p.bJ.c);
			}
	}
}
