/*
 * Wraps a TileEntityComputer in a ContainerComputer and adds one button with id 0. The button's
 * text is refreshed on every b call from the tile's isPoweredOn flag. Clicking that button sends
 * the tile's l, m and n ints to the server on the "deComputer" channel. The text is never changed
 * on the client at click time, so it only flips once isPoweredOn changes on the tile.
 */
package com.belvelio.gui;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.computer.ContainerComputer;

import cpw.mods.fml.common.network.PacketDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.lwjgl.opengl.GL11;

import unnamed.atb;
import unnamed.avf;
import unnamed.di;
import unnamed.qw;

public class GuiComputer extends avf {
    private TileEntityComputer tileEntity;
    private atb powerButton;
    
    public GuiComputer(qw playerInv, TileEntityComputer tile) {
        super(new ContainerComputer(playerInv, tile));
        this.tileEntity = tile;
    }

    @Override
    public void A_() {
        // super.A_() runs first, and the button is added to this.i after it. Reversing the order
        // could let the superclass setup undo the addition.
        super.A_();
        // Centres on the difference between g and b. For example, g = 400 and b = 176 give x =
        // (400 - 176) / 2 = 112, so the button lands at 172.
        final int x = (this.g - this.b) / 2;
        final int y = (this.h - this.c) / 2;
        this.powerButton = new atb(0, x + 60, y + 60, 56, 20, "Power");
        this.i.add(this.powerButton);
    }

    @Override
    protected void b(int mouseX, int mouseY) {
        this.l.b("Computer", 8, 6, 0x404040);
        this.powerButton.e = this.tileEntity.isPoweredOn ? "Turn OFF" : "Turn ON";
    }

    @Override
    protected void a(float partialTicks, int mouseX, int mouseY) {
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.f.o.b(this.f.o.b("/com/belvelio/textures/telephone.png"));
        int x = (this.g - this.b) / 2;
        int y = (this.h - this.c) / 2;
        this.b(x, y, 0, 0, this.b, this.c);
    }
    
    @Override
    protected void a(atb button) {
        // Id 0 is the first argument given to the atb in A_, so only that button triggers the
        // packet.
        if (button.f == 0) {
            sendPowerPacket();
        }
    }
    
    /**
     * The payload is three 4-byte ints, 12 bytes in all, and b is set to that size. If writing
     * throws, the stack trace is printed and nothing is sent.
     */
    private void sendPowerPacket() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(this.tileEntity.l);
            dos.writeInt(this.tileEntity.m);
            dos.writeInt(this.tileEntity.n);
            di packet = new di();
            packet.a = "deComputer";
            packet.c = bos.toByteArray();
            packet.b = bos.size();
            PacketDispatcher.sendPacketToServer(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
