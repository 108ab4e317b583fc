/*
 * Draws a silicon printer's background, then two bars built from filled rectangles via ats.a. The
 * bar lengths come from the tile's getProgressScaled and getEnergyScaled. Each bar passes its
 * inner size to the tile, so the tile scales its value to exactly the pixels available. The bars
 * are drawn after the background so they sit on top of it.
 */
package com.belvelio.gui;

import com.belvelio.blocks.ContainerSiliconPrinter;
import com.belvelio.blocks.TileEntitySiliconPrinter;

import org.lwjgl.opengl.GL11;

import unnamed.ats;
import unnamed.avf;
import unnamed.qw;

public class GuiSiliconPrinter extends avf {
    private TileEntitySiliconPrinter tileEntity;
    
    public GuiSiliconPrinter(qw playerInv, TileEntitySiliconPrinter tile) {
        super(new ContainerSiliconPrinter(playerInv, tile));
        this.tileEntity = tile;
    }

    @Override
    protected void b(int mouseX, int mouseY) {
        this.l.b("Silicon Laser Printer", 8, 6, 0x404040);
        this.l.b("Plate", 34, 24, 0x404040);
        this.l.b("Press", 56, 24, 0x404040);
        this.l.b("CPU", 118, 24, 0x404040);
        this.l.b("Inventory", 8, 72, 0x404040);
    }

    @Override
    protected void a(float partialTicks, int mouseX, int mouseY) {
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.f.o.b(this.f.o.b("/gui/container.png"));
        this.b(this.n, this.o, 0, 0, this.b, this.c);
        
        drawProgressBar();
        drawEnergyGauge();
    }
    
    /**
     * A 24 by 8 dark frame holds a 22 by 6 inner area. The tile is asked to scale to 22, so a full
     * value fills the inside exactly. Zero draws no red strip.
     */
    private void drawProgressBar() {
        int x = this.n + 84;
        int y = this.o + 37;
        int width = 24;
        int height = 8;
        
        ats.a(x, y, x + width, y + height, 0xFF303030);
        ats.a(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF111111);
        
        int progress = this.tileEntity.getProgressScaled(width - 2);
        if (progress > 0) {
            ats.a(x + 1, y + 1, x + 1 + progress, y + height - 1, 0xFFFF3030);
        }
    }
    
    /**
     * The 10 by 52 frame holds a 50-pixel-tall inner area. The fill grows upward from the bottom
     * edge at y + 51.
     */
    private void drawEnergyGauge() {
        int x = this.n + 153;
        int y = this.o + 18;
        int width = 10;
        int height = 52;
        
        ats.a(x, y, x + width, y + height, 0xFF300000);
        ats.a(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF120000);
        
        int energy = this.tileEntity.getEnergyScaled(height - 2);
        if (energy > 0) {
            // With energy = 50, fillTop is y + 1, which fills the whole inner area. With energy =
            // 10, fillTop is y + 41.
            int fillTop = y + height - 1 - energy;
            ats.a(x + 1, fillTop, x + width - 1, y + height - 1, 0xFFFF0000);
            // A second, lighter strip inset by 2 on each side is drawn over the first one.
            ats.a(x + 2, fillTop, x + width - 2, y + height - 1, 0xFFFF4040);
        }
    }
}
