/*
 * Builds a ContainerTelephone around a TelephoneSession and adds one button with id 0. The
 * button's text follows session.isPoweredOn on each b call. Clicking it sends the session id and
 * the value 1 to the server on the "dePhone" channel. It then calls togglePower on this client's
 * own session. A null session leaves the text unchanged and makes clicks do nothing.
 */
package com.belvelio.gui;

import com.belvelio.computer.ContainerTelephone;
import com.belvelio.computer.TelephoneSession;

import cpw.mods.fml.common.network.PacketDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.lwjgl.opengl.GL11;

import unnamed.atb;
import unnamed.avf;
import unnamed.di;
import unnamed.qw;

public class GuiTelephone extends avf {
    private TelephoneSession session;
    private atb powerButton;
    
    public GuiTelephone(qw playerInv, TelephoneSession session) {
        super(new ContainerTelephone(playerInv, session));
        this.session = session;
    }

    @Override
    public void A_() {
        super.A_();
        // Same centring as the computer screen. With g = 400 and b = 176, x = 112 and the button
        // sits at x + 60 = 172.
        final int x = (this.g - this.b) / 2;
        final int y = (this.h - this.c) / 2;
        this.powerButton = new atb(0, x + 60, y + 60, 56, 20, "Power");
        this.i.add(this.powerButton);
    }

    @Override
    protected void b(int mouseX, int mouseY) {
        this.l.b("Telephone", 8, 6, 0x404040);
        this.l.b("HDD", 56, 24, 0x404040);
        this.l.b("BAT", 78, 24, 0x404040);
        this.l.b("SIM", 100, 24, 0x404040);
        
        // A null session would otherwise throw here on every redraw.
        if (session != null) {
            powerButton.e = session.isPoweredOn ? "Turn OFF" : "Turn ON";
        }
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
        // Id 0 is the only button, created in A_.
        if (button.f == 0) {
            sendPowerPacket();
        }
    }
    
    /**
     * writeUTF stores a 2-byte length and then the id, so the server can read it back with readUTF
     * before the int. If anything throws, neither the send nor the local togglePower call happens.
     */
    private void sendPowerPacket() {
        if (session == null) {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        System.out.println("phone");
        try {
            dos.writeUTF(session.sessionID);
            dos.writeInt(1); // 1 = toggle power
            di packet = new di();
            packet.a = "dePhone";
            packet.c = bos.toByteArray();
            packet.b = bos.size();
            PacketDispatcher.sendPacketToServer(packet);
            // The local session is toggled right after the send, using this.f.e and this.f.g. Its
            // state therefore changes on this client within the same click.
            session.togglePower(this.f.e, this.f.g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
