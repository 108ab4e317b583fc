// Stand-in: the host's tile-entity special renderer base
package unnamed;

public abstract class bje {
    public abstract void a(any tileEntity, double x, double y, double z, float partialTicks);
}
