/*
 * Serializes one mouse action for the "DEMonitor" channel as sub-packet 2: block coordinates,
 * monitor X and Y, button and action type. PacketHandler maps type 0 to "mouse_click", 1 to
 * "mouse_up" and 2 to "mouse_scroll", reading the fields in this same order.
 */
package com.belvelio.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.di;
import unnamed.ef;

public class PacketMouseClick
{
    public static final int PACKET_ID = 2;
    /**
     * monitorX and monitorY become the second and third event arguments after the button; type
     * must be 0, 1 or 2 for the receiver to queue anything.
     */
    private int x, y, z, monitorX, monitorY, button, type;
    
    public PacketMouseClick(int x, int y, int z, int monitorX, int monitorY, int button, int type) 
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.monitorX = monitorX;
        this.monitorY = monitorY;
        this.button = button;
        this.type = type;
    }
    
    public ef makePacket()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        try
        {
            dos.writeInt(PACKET_ID);
            dos.writeInt(x);
            dos.writeInt(y);
            dos.writeInt(z);
            dos.writeInt(monitorX);
            dos.writeInt(monitorY);
            dos.writeInt(button);
            // The payload is eight ints, 32 bytes.
            dos.writeInt(type);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        di packet = new di();
        packet.a = "DEMonitor";
        packet.c = bos.toByteArray();
        packet.b = bos.size();
        return packet;
    }
}
