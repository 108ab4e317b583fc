// Stand-in: the host's block access.
package unnamed;

public interface ym {
	int a(int x, int y, int z);
	any q(int x, int y, int z);
	int h(int x, int y, int z);
}
