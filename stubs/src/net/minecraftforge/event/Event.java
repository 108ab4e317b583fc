// Stand-in: Forge's event base.
package net.minecraftforge.event;

public class Event {
	private boolean canceled;

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Forge throws for events not marked cancelable; this never does.
	 */
	public void setCanceled(boolean cancel) {
		canceled = cancel;
	}
}
