// Stand-in: IC2's item lookup; gives stand-in items for the names the mod asks for (plastic: none).
package ic2.api;

import java.util.HashMap;
import java.util.Map;

import unnamed.bq;
import unnamed.up;
import unnamed.ur;

public class Items {
	private static final Map<String, ur> items = new HashMap<String, ur>();
	private static int nextId = 30000;

	static {
		for (String name : new String[] { "electronicCircuit", "advancedCircuit", "machine", "advancedMachine",
				"insulatedCopperCableItem", "rubber", "refinedIronIngot", "frequencyTransmitter", "miningLaser" })
			items.put(name, new ur(new up(nextId++).b(name)));
		ur battery = new ur(new Battery(nextId++));
		battery.d(new bq());
		battery.p().a("charge", 10000);
		items.put("chargedReBattery", battery);
	}

	public static ur getItem(String name) {
		ur stack = items.get(name);
		return stack == null ? null : stack.l();
	}

	/** A rechargeable battery: 10000 EU, tier 1, its charge under "charge" in the stack's tag. */
	public static class Battery extends up implements IElectricItem {
		Battery(int id) {
			super(id);
			d(1);
		}

		public int getMaxCharge() {
			return 10000;
		}

		public int getTier() {
			return 1;
		}
	}
}
