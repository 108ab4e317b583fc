// Stand-in: the host's texture manager (OpenGL; binding is never called here).
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class bgc {
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	public int b(String path) {
		Integer id = ids.get(path);
		if (id == null)
			ids.put(path, id = ids.size() + 1);
		return id;
	}

	public void b(int id) {
	}
}
