// Stand-in: IC2's energy net event, posted on the Forge bus.
package ic2.api.energy.event;

import ic2.api.energy.tile.IEnergySink;

import net.minecraftforge.event.Event;

public class EnergyTileLoadEvent extends Event {
	public final IEnergySink energyTile;

	public EnergyTileLoadEvent(IEnergySink tile) {
		energyTile = tile;
	}
}
