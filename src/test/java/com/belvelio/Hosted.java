package com.belvelio;

import host.Host;

import java.io.File;
import java.util.concurrent.Callable;

/** The mod booted once in the stand-in host for all tests, as the host example boots it. */
public final class Hosted {
	public static final File RUN = new File("target/test-run");

	public static Host host() throws Exception {
		RUN.mkdirs();
		return Host.boot("com.belvelio.main.Main", RUN);
	}

	/** Ticks the worlds until the condition holds, at most the given milliseconds. */
	public static boolean tickUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				return false;
			host().tick();
			Thread.sleep(5);
		}
		return true;
	}
}
