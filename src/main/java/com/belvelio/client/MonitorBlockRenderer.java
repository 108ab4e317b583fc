/*
 * Draws the terminal model with the terminal texture for the inventory view, shifted, shrunk and
 * mirrored; renderWorldBlock draws nothing and returns false.
 */
package com.belvelio.client;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

import unnamed.amq;
import unnamed.bbb;
import unnamed.ym;

public class MonitorBlockRenderer implements ISimpleBlockRenderingHandler {

    private static final String TEXTURE = "/com/belvelio/textures/terminal.png";
    private final int renderId;
    private final TerminalModel model = new TerminalModel();

    public MonitorBlockRenderer(int renderId) {
        this.renderId = renderId;
    }

    @Override
    public void renderInventoryBlock(amq block, int metadata, int modelID, bbb renderer) {
        GL11.glPushMatrix();
        GL11.glTranslatef(0.0f, 1.0f, 0.0f);
        GL11.glScalef(0.8f, 0.8f, 0.8f);
        // Mirrors Y and Z after the upward shift of 1.0 and the 0.8 shrink; the push and pop keep
        // all three transforms local to this draw.
        GL11.glScalef(1.0f, -1.0f, -1.0f);
        Minecraft.x().o.b(Minecraft.x().o.b(TEXTURE));
        // 0.0625 is one sixteenth, the scale handed on to the model's parts.
        this.model.a(null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f);
        GL11.glPopMatrix();
    }

    @Override
    public boolean renderWorldBlock(ym world, int x, int y, int z, amq block, int modelId, bbb renderer) {
        return false;
    }

    @Override
    public boolean shouldRender3DInInventory() {
        return true;
    }

    @Override
    public int getRenderId() {
        return this.renderId;
    }
}
