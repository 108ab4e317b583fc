// Stand-in: Forge's event bus; calls each registered @ForgeSubscribe method whose parameter takes
// the event, and tells whether the event was cancelled.
package net.minecraftforge.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
	private final List<Object[]> listeners = new ArrayList<Object[]>();

	public void register(Object target) {
		for (Method m : target.getClass().getMethods())
			if (m.isAnnotationPresent(ForgeSubscribe.class) && m.getParameterTypes().length == 1)
				listeners.add(new Object[] { target, m });
	}

	public boolean post(Event event) {
		for (Object[] l : new ArrayList<Object[]>(listeners)) {
			Method m = (Method) l[1];
			if (m.getParameterTypes()[0].isInstance(event))
				try {
					m.invoke(l[0], event);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		}
		return event.isCanceled();
	}
}
