/*
 * Server-side proxy, whose registerRenderers does nothing; ClientProxy overrides it.
 */
package com.belvelio.main;

public class CommonProxy {
	public void registerRenderers() {}
}
