/*
 * Builds a ContainerCdBurner from the player inventory and tile, then hands it to the superclass.
 * b writes five fixed strings at set offsets in colour 0x404040, and a draws the shared
 * /gui/container.png background at this.n, this.o.
 */
package com.belvelio.gui;

import com.belvelio.blocks.ContainerCdBurner;
import com.belvelio.blocks.TileEntityCdBurner;

import org.lwjgl.opengl.GL11;

import unnamed.avf;
import unnamed.qw;

public class GuiCdBurner extends avf {
    private TileEntityCdBurner tileEntity;
    
    public GuiCdBurner(qw playerInv, TileEntityCdBurner tile) {
        super(new ContainerCdBurner(playerInv, tile));
        this.tileEntity = tile;
    }

    @Override
    protected void b(int mouseX, int mouseY) {
        this.l.b("CD Burner", 8, 6, 0x404040);
        this.l.b("Source", 34, 24, 0x404040);
        this.l.b("Blank", 70, 24, 0x404040);
        this.l.b("CD-ROM", 104, 24, 0x404040);
        this.l.b("Inventory", 8, 72, 0x404040);
    }

    @Override
    protected void a(float partialTicks, int mouseX, int mouseY) {
        // Resetting the GL colour to opaque white stops a tint left by earlier drawing from
        // colouring the background.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.f.o.b(this.f.o.b("/gui/container.png"));
        this.b(this.n, this.o, 0, 0, this.b, this.c);
    }
}
