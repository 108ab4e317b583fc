// Stand-in: IC2's electric item manager; the charge lies under "charge" in the stack's tag.
package ic2.api;

import unnamed.bq;
import unnamed.ur;

public class ElectricItem {
	public static int discharge(ur stack, int amount, int tier, boolean ignoreTransferLimit, boolean simulate) {
		if (stack == null || !(stack.b() instanceof IElectricItem) || ((IElectricItem) stack.b()).getTier() > tier)
			return 0;
		if (!stack.o())
			stack.d(new bq());
		int charge = stack.p().e("charge");
		int taken = Math.min(amount, charge);
		if (!simulate)
			stack.p().a("charge", charge - taken);
		return taken;
	}
}
