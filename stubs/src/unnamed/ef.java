// Stand-in: the host's packet base.
package unnamed;

public abstract class ef {
}
