// Stand-in: IC2's energy sink; the energy net (a test or the host here) calls injectEnergy.
package ic2.api.energy.tile;

import ic2.api.Direction;

import unnamed.any;

public interface IEnergySink {
	boolean acceptsEnergyFrom(any emitter, Direction direction);

	boolean isAddedToEnergyNet();

	int demandsEnergy();

	int injectEnergy(Direction direction, int amount);

	int getMaxSafeInput();
}
