/*
 * Draws a TileEntityMonitor's vram as a 240 by 180 picture centred on the background. It also
 * forwards keys, clicks, releases and wheel turns to the server as packets carrying the tile's l,
 * m and n. The drawing code and getVramCoords use the same centring sums, so click positions line
 * up with the picture. Mouse positions are scaled from the 240 by 180 view to 480 by 360
 * coordinates before sending. The tile's glTextureId and textureNeedsUpdate fields are shared with
 * TextureHelper across frames.
 */
package com.belvelio.gui;

import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.client.TextureHelper;
import com.belvelio.main.ContainerMonitor;
import com.belvelio.network.PacketKeyInput;
import com.belvelio.network.PacketMouseClick;

import cpw.mods.fml.common.network.PacketDispatcher;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import unnamed.avf;
import unnamed.baz;

public class GuiMonitor extends avf {
    private TileEntityMonitor tileEntity;
    private long lastPacketTime = 0;
    
    public GuiMonitor(TileEntityMonitor tile) {
        super(new ContainerMonitor(tile));
        this.tileEntity = tile;
        // Sets b and c to 176 and 166 before any layout sum reads them. The 240 by 180 screen is
        // then wider and taller than that area.
        this.b = 176;
        this.c = 166;
    }

    // --- VISUELS ---

    @Override
    protected void a(float partialTicks, int mouseX, int mouseY) {
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.f.o.b(this.f.o.b("/gui/container.png"));
        int x = (this.g - this.b) / 2;
        int y = (this.h - this.c) / 2;
        this.b(x, y, 0, 0, this.b, this.c);

        // With no vram, only the background is drawn.
        if (this.tileEntity.vram != null) {
            // Drop the old texture if needed
            if (this.tileEntity.textureNeedsUpdate) {
                if (this.tileEntity.glTextureId != -1) {
                    GL11.glDeleteTextures(this.tileEntity.glTextureId);
                    this.tileEntity.glTextureId = -1;
                }
                this.tileEntity.textureNeedsUpdate = false;
            }
            
            this.tileEntity.glTextureId = TextureHelper.updateTexture(
                this.tileEntity.glTextureId, 
                this.tileEntity.vram, 
                TileEntityMonitor.SCREEN_WIDTH, TileEntityMonitor.SCREEN_HEIGHT
            );
            
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.tileEntity.glTextureId);
            // Nearest filtering keeps each vram pixel a hard-edged block when stretched.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

            final int screenW = 240, screenH = 180;
            // With b = 176 and c = 166, the offsets are (176 - 240) / 2 = -32 and (166 - 180) / 2
            // = -7. The picture therefore spills 32 pixels left and 7 up past the background
            // corner.
            int screenX = x + (this.b - screenW) / 2;
            int screenY = y + (this.c - screenH) / 2;

            GL11.glPushMatrix();
            drawTexturedRect(screenX, screenY, screenW, screenH);
            GL11.glPopMatrix();
        }
    }

    /**
     * Emits four vertices that map the full texture, from 0 to 1 in u and v, onto the rectangle,
     * with v = 0 at the top edge. All vertices use depth this.j.
     */
    private void drawTexturedRect(int x, int y, int w, int h) {
        baz tess = baz.a;
        tess.b();
        tess.a(x, y + h, this.j, 0.0, 1.0);
        tess.a(x + w, y + h, this.j, 1.0, 1.0);
        tess.a(x + w, y, this.j, 1.0, 0.0);
        tess.a(x, y, this.j, 0.0, 0.0);
        tess.a();
    }

    // --- INPUTS ---
    @Override
    protected void a(char charTyped, int keyCode) {
        // Every key is sent, Escape included, before the local check. The server thus sees Escape
        // too.
        PacketKeyInput packet = new PacketKeyInput(
            this.tileEntity.l,
            this.tileEntity.m,
            this.tileEntity.n,
            charTyped,
            keyCode
        );
        PacketDispatcher.sendPacketToServer(packet.makePacket());
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.f.g.i();
        }
    }
    
    /**
     * Must use the same screen size and centring as the drawing code, or clicks would map to the
     * wrong pixels. Points outside the 240 by 180 area give null. The ratios are 2 on each axis,
     * so a relative point of (10, 5) becomes (20, 10), and the largest point, (239, 179), becomes
     * (478, 358).
     */
    private int[] getVramCoords(int mouseX, int mouseY) {
        final int screenW = 240, screenH = 180;
        int guiLeft = (this.g - this.b) / 2;
        int guiTop = (this.h - this.c) / 2;
        
        int screenStartX = guiLeft + (this.b - screenW) / 2;
        int screenStartY = guiTop + (this.c - screenH) / 2;
        
        int relativeX = mouseX - screenStartX;
        int relativeY = mouseY - screenStartY;
        
        if (relativeX < 0 || relativeX >= screenW || relativeY < 0 || relativeY >= screenH) {
            return null;
        }
        
        float ratioX = 480.0f / screenW;
        float ratioY = 360.0f / screenH;
        
        int vramX = (int)(relativeX * ratioX);
        int vramY = (int)(relativeY * ratioY);
        
        return new int[] { vramX, vramY };
    }

    @Override
    public void d() {
        super.d();
        
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            // Raw event coordinates are rescaled by this.g / this.f.c and this.h / this.f.d. The y
            // value is flipped, because LWJGL counts y up from the bottom of the window.
            int mouseX = Mouse.getEventX() * this.g / this.f.c;
            int mouseY = this.h - Mouse.getEventY() * this.h / this.f.d - 1;
            int[] coords = getVramCoords(mouseX, mouseY);
            if (coords != null) {
                // Wheel up sends -1 and wheel down sends 1. Both go in the button slot, with 2 as
                // the last argument.
                int direction = wheel > 0 ? -1 : 1;
                PacketMouseClick packet = new PacketMouseClick(
                    this.tileEntity.l, this.tileEntity.m, this.tileEntity.n,
                    coords[0], coords[1], direction, 2
                );
                PacketDispatcher.sendPacketToServer(packet.makePacket());
            }
        }
    }

    @Override
    protected void a(int mouseX, int mouseY, int button) {
        super.a(mouseX, mouseY, button);
        int[] coords = getVramCoords(mouseX, mouseY);
        if (coords != null) {
            // Lua button index is one-based
            int luaButton = button + 1;
            PacketMouseClick packet = new PacketMouseClick(
                this.tileEntity.l, this.tileEntity.m, this.tileEntity.n,
                coords[0], coords[1], luaButton, 0
            );
            PacketDispatcher.sendPacketToServer(packet.makePacket());
        }
    }

    @Override
    protected void b(int mouseX, int mouseY, int button) {
        super.b(mouseX, mouseY, button);
        // Negative button values are skipped, so only real button releases inside the screen are
        // sent.
        if (button >= 0) {
            int[] coords = getVramCoords(mouseX, mouseY);
            if (coords != null) {
                int luaButton = button + 1;
                PacketMouseClick packet = new PacketMouseClick(
                    this.tileEntity.l, this.tileEntity.m, this.tileEntity.n,
                    coords[0], coords[1], luaButton, 1
                );
                PacketDispatcher.sendPacketToServer(packet.makePacket());
            }
        }
    }
}
