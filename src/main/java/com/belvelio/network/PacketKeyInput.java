/*
 * Serializes one key press for the "DEMonitor" channel as sub-packet 1: the block coordinates, the
 * typed character and the key code. The write order must match the reads in PacketHandler's
 * key-input branch.
 */
package com.belvelio.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.di;
import unnamed.ef;

public class PacketKeyInput
{

    /**
     * Shares the "DEMonitor" channel with PacketMouseClick, whose ID is 2, so this value alone
     * tells the receiver which layout follows.
     */
    public static final int PACKET_ID = 1;
    private int x, y, z;
    private char character;
    private int keyCode;

    public PacketKeyInput(int x, int y, int z, char character, int keyCode) 
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.character = character;
        this.keyCode = keyCode;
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
            // writeChar takes two bytes, so the full payload is five ints plus one char, 22 bytes.
            dos.writeChar(character);
            dos.writeInt(keyCode);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        di packet = new di();
        packet.a = "DEMonitor";
        packet.c = bos.toByteArray();
        // b receives the payload length, 22 bytes for this layout.
        packet.b = bos.size();
        return packet;
    }

}
