// Stand-in: IC2's electric item.
package ic2.api;

public interface IElectricItem {
	int getMaxCharge();

	int getTier();
}
