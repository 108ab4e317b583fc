// Stand-in: the host's item stack.
package unnamed;

public class ur {
	public int a;
	public int c;
	public bq d;
	private int damage;

	public ur(up item) { this(item.cj, 1, 0); }
	public ur(amq block) { this(block.cm, 1, 0); }
	public ur(amq block, int count) { this(block.cm, count, 0); }
	public ur(up item, int count, int damage) { this(item.cj, count, damage); }

	public ur(int id, int count, int damage) {
		c = id;
		a = count;
		this.damage = damage;
	}

	public ur a(int amount) {
		ur part = new ur(c, amount, damage);
		if (d != null)
			part.d = (bq) d.b();
		a -= amount;
		return part;
	}

	public up b() {
		return up.byId[c];
	}

	public int j() {
		return damage;
	}

	public boolean o() {
		return d != null;
	}

	public bq p() {
		return d;
	}

	public void d(bq tag) {
		d = tag;
	}

	public ur l() {
		ur copy = new ur(c, a, damage);
		if (d != null)
			copy.d = (bq) d.b();
		return copy;
	}

	public int d() {
		return b().maxStack;
	}

	public bq b(bq nbt) {
		// The host writes id and Damage as shorts; here they are ints.
		nbt.a("id", c);
		nbt.a("Count", (byte) a);
		nbt.a("Damage", damage);
		if (d != null)
			nbt.a("tag", d);
		return nbt;
	}

	public static ur a(bq nbt) {
		ur stack = new ur(nbt.e("id"), nbt.c("Count"), nbt.e("Damage"));
		if (nbt.b("tag"))
			stack.d = (bq) nbt.l("tag").b();
		return stack;
	}

	public String a() {
		up item = b();
		return item == null ? "?" : item.name;
	}
}
