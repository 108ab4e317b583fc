// Stand-in: the host's container screen. Drawing needs OpenGL and is never called here; the host
// hands input to a screen through the public methods at the end.
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public abstract class avf {
	public rq d;
	public int b = 176, c = 166;
	public int g, h;
	public int n, o;
	public List i = new ArrayList();
	public aup l = new aup();
	public Minecraft f = Minecraft.x();
	public float j;

	public avf(rq container) {
		d = container;
	}

	public void b(int x, int y, int u, int v, int w, int h) {
	}

	protected void b(int mouseX, int mouseY) {
	}

	protected abstract void a(float partialTicks, int mouseX, int mouseY);

	protected void a(atb button) {
	}

	protected void a(char c, int keyCode) {
	}

	protected void a(int x, int y, int button) {
		for (Object o : i) {
			atb bt = (atb) o;
			if (x >= bt.x && y >= bt.y && x < bt.x + bt.w && y < bt.y + bt.h)
				a(bt);
		}
	}

	protected void b(int x, int y, int button) {
	}

	public void A_() {
		i.clear();
		n = (g - b) / 2;
		o = (h - c) / 2;
	}

	public void d() {
	}

	public void b() {
	}

	public void keyTyped(char c, int keyCode) {
		a(c, keyCode);
	}

	public void mouseDown(int x, int y, int button) {
		a(x, y, button);
	}

	public void mouseUp(int x, int y, int button) {
		b(x, y, button);
	}

	public void press(int buttonId) {
		for (Object o : i)
			if (((atb) o).f == buttonId)
				a((atb) o);
	}
}
