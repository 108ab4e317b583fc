/*
 * Client-side renderer setup: preloads three texture sheets, gives the monitor and cable blocks
 * fresh render IDs, registers a block renderer for each, and binds a special renderer to monitor
 * tile entities.
 */
package com.belvelio.main;

import com.belvelio.blocks.BlockCable;
import com.belvelio.blocks.BlockMonitor;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.client.CableBlockRenderer;
import com.belvelio.client.MonitorBlockRenderer;
import com.belvelio.client.TileEntityMonitorRenderer;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.client.registry.RenderingRegistry;

import net.minecraftforge.client.MinecraftForgeClient;

public class ClientProxy extends CommonProxy {
	@Override
	public void registerRenderers() {
		MinecraftForgeClient.preloadTexture("/com/belvelio/textures/textures.png");
		MinecraftForgeClient.preloadTexture("/com/belvelio/textures/items.png");
		MinecraftForgeClient.preloadTexture("/com/belvelio/textures/terminal.png");

		// The ID goes into the static field before the handler is built with it, so block and
		// handler share one ID; each getNextAvailableRenderId call returns a new one.
		BlockMonitor.renderId = RenderingRegistry.getNextAvailableRenderId();
		RenderingRegistry.registerBlockHandler(new MonitorBlockRenderer(BlockMonitor.renderId));

		BlockCable.renderId = RenderingRegistry.getNextAvailableRenderId();
		RenderingRegistry.registerBlockHandler(new CableBlockRenderer(BlockCable.renderId));

		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityMonitor.class, new TileEntityMonitorRenderer());
	}
}
