package com.belvelio.client;

import com.belvelio.blocks.TileEntityMonitor;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

import unnamed.any;
import unnamed.baz;
import unnamed.bje;

public class TileEntityMonitorRenderer extends bje {

    private static final String TEXTURE = "/com/belvelio/textures/terminal.png";
    private final TerminalModel model = new TerminalModel();

    @Override
    public void a(any tileEntity, double x, double y, double z, float partialTicks) {
        TileEntityMonitor monitor = (TileEntityMonitor) tileEntity;
        GL11.glPushMatrix();
        // The model's feet sit at y 24 (1.5 blocks at 0.0625) and its screen faces +z, which is
        // metadata 3; 2, 5 and 4 turn it to face -z, +x and -x.
        GL11.glTranslated(x + 0.5, y + 1.5, z + 0.5);
        int metadata = monitor.k.h(monitor.l, monitor.m, monitor.n);
        if (metadata == 2) GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
        if (metadata == 5) GL11.glRotatef(90.0F, 0.0F, 1.0F, 0.0F);
        if (metadata == 4) GL11.glRotatef(-90.0F, 0.0F, 1.0F, 0.0F);
        GL11.glScalef(1.0F, -1.0F, -1.0F);
        Minecraft.x().o.b(Minecraft.x().o.b(TEXTURE));
        this.model.a(null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F);

        if (monitor.vram != null) {
            // Uploaded when the tile entity flags new vram or has no texture yet.
            if (monitor.textureNeedsUpdate || monitor.glTextureId == -1) {
                monitor.glTextureId = TextureHelper.updateTexture(monitor.glTextureId, monitor.vram, 480, 360);
                monitor.textureNeedsUpdate = false;
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, monitor.glTextureId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            // A 4:3 quad just in front of the case's face (z -2.1, y 17 to 24, in model pixels),
            // above the keyboard's top at y 23.
            final double s = 0.0625;
            baz tess = baz.a;
            tess.b();
            tess.a(-3.5 * s, 22.75 * s, -2.15 * s, 0.0, 1.0);
            tess.a(3.5 * s, 22.75 * s, -2.15 * s, 1.0, 1.0);
            tess.a(3.5 * s, 17.5 * s, -2.15 * s, 1.0, 0.0);
            tess.a(-3.5 * s, 17.5 * s, -2.15 * s, 0.0, 0.0);
            tess.a();
        }
        GL11.glPopMatrix();
    }
}
