// Stand-in: the host's NBT base type.
package unnamed;

import java.io.Serializable;

public abstract class cb implements Serializable {
	public abstract cb b();
}
