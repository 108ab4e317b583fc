/*
 * Builds a ContainerPressPrinter from the player inventory and tile. b writes four fixed strings
 * in colour 0x404040. a resets the GL colour to opaque white, binds /gui/container.png and draws
 * it at this.n, this.o with size b by c.
 */
package com.belvelio.gui;

import com.belvelio.blocks.ContainerPressPrinter;
import com.belvelio.blocks.TileEntityPressPrinter;

import org.lwjgl.opengl.GL11;

import unnamed.avf;
import unnamed.qw;

public class GuiPressPrinter extends avf {
    private TileEntityPressPrinter tileEntity;
    
    public GuiPressPrinter(qw playerInv, TileEntityPressPrinter tile) {
        super(new ContainerPressPrinter(playerInv, tile));
        this.tileEntity = tile;
    }

    @Override
    protected void b(int mouseX, int mouseY) {
        this.l.b("Press Printer", 8, 6, 0x404040);
        this.l.b("Plastic", 45, 24, 0x404040);
        this.l.b("Press", 108, 24, 0x404040);
        this.l.b("Inventory", 8, 72, 0x404040);
    }

    @Override
    protected void a(float partialTicks, int mouseX, int mouseY) {
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.f.o.b(this.f.o.b("/gui/container.png"));
        this.b(this.n, this.o, 0, 0, this.b, this.c);
    }
}
