// Stand-in: the host's server player list.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class gu {
	public final List b = new ArrayList();
}
