// Stand-in: the host's model part (rendering is OpenGL; never called here).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ayf {
	public List l = new ArrayList();
	public List<ayf> children = new ArrayList<ayf>();
	public float f, g, h;
	public float px, py, pz;

	public ayf(axa model) {
	}

	public void a(float x, float y, float z) {
		px = x; py = y; pz = z;
	}

	public void a(ayf child) {
		children.add(child);
	}

	public void a(float scale) {
	}
}
