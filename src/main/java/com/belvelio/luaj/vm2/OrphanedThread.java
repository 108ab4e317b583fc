package com.belvelio.luaj.vm2;

/**
 * Error thrown when a coroutine is orphaned.
 */
public class OrphanedThread extends Error {

	/** Construct an orphaned thread instance */
	public OrphanedThread() {
		// Fixed message; this error carries no cause and no per-instance detail.
		super("orphaned thread");
	}
}
