// Stand-in: the host's NBT list.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class by extends cb {
	public final List<cb> list = new ArrayList<cb>();

	public void a(cb tag) {
		list.add(tag);
	}

	public cb b(int i) {
		return list.get(i);
	}

	public int c() {
		return list.size();
	}

	@Override
	public cb b() {
		by copy = new by();
		for (cb tag : list)
			copy.list.add(tag.b());
		return copy;
	}
}
