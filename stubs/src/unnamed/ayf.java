// Stand-in: the host's model part (rendering is OpenGL; never called here).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ayf {
	public List l = new ArrayList();
	public float f, g, h;

	public ayf(axa model) {
	}

	public void a(float x, float y, float z) {
	}

	public void a(ayf child) {
	}

	public void a(float scale) {
	}
}
