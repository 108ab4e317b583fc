// Stand-in: the host's player inventory (36 slots).
package unnamed;

public class qw implements la {
	public ur[] a = new ur[36];
	public int c;
	public ur g() {
		return a[c];
	}

	/**
	 * The host also counts four armor slots here, giving 40.
	 */
	public int k_() { return a.length; }
	public ur a(int slot) { return a[slot]; }
	public ur a_(int slot) { return null; }
	public void a(int slot, ur stack) { a[slot] = stack; }
	public String b() { return "container.inventory"; }
	public int c() { return 64; }
	public void d() {}
	public boolean a_(qx p) { return true; }
	public void l_() {}
	public void f() {}

	public ur a(int slot, int amount) {
		ur stack = a[slot];
		if (stack == null)
			return null;
		if (stack.a <= amount) {
			a[slot] = null;
			return stack;
		}
		return stack.a(amount);
	}
}
