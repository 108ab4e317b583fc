// Stand-in: the host's block renderer.
package unnamed;

public class bbb {
}
