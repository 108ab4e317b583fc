/*
 * Decodes the custom packets that FML hands to onPacketData and turns each into events queued on a
 * computer or a phone session, or into a power toggle. The handler dispatches on the channel
 * string: "DEMonitor" carries key or mouse input for a computer or monitor block, "deComputer"
 * toggles a computer's power, and "dePhone" drives a TelephoneSession. Each branch reads its
 * payload with a DataInputStream in the exact order the sender wrote it. getHeldPhoneSession
 * builds or reuses the session tied to the phone item the player is holding.
 */
package com.belvelio.network;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.computer.PeripheralScanner;
import com.belvelio.computer.SimLib;
import com.belvelio.computer.TelephoneSession;
import com.belvelio.items.ItemTelephone;

import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.Player;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.UUID;

import unnamed.any;
import unnamed.bq;
import unnamed.ce;
import unnamed.di;
import unnamed.qx;
import unnamed.ur;
import unnamed.yc;

public class PacketHandler implements IPacketHandler
{

    @Override
    public void onPacketData(ce manager, di packet, Player player) 
    {
        // The channel name picks the payload layout; a packet on any other channel is ignored.
        if(packet.a.equals("DEMonitor"))
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet.c));
            try 
            {
                // The leading int selects the sub-packet: PacketKeyInput writes 1 and
                // PacketMouseClick writes 2, and any other value is dropped without reading
                // further.
                int packetID = dis.readInt();
                if(packetID == PacketKeyInput.PACKET_ID)
                {
                    int x = dis.readInt();
                    int y = dis.readInt();
                    int z = dis.readInt();
                    char character = dis.readChar();
                    int keyCode = dis.readInt();
                    qx entityPlayer = (qx)player;
                    yc world = entityPlayer.p;
                    // The input is used only when world.f accepts the coordinates and
                    // entityPlayer.e at the block's centre (each coordinate plus 0.5) returns at
                    // most 64; otherwise the packet has no effect.
                    if(world.f(x, y, z) && entityPlayer.e(x + 0.5D, y + 0.5D, z + 0.5D) <= 64.0D)
                    {
                        any te = world.q(x, y, z);
                        TileEntityComputer targetComputer = null;
                        
                        // A computer block gets the events itself, a monitor forwards them to
                        // whatever computer PeripheralScanner finds connected to it, and any other
                        // tile leaves targetComputer null so nothing is queued.
                        if (te instanceof TileEntityComputer)
                        {
                            targetComputer = (TileEntityComputer) te;
                        }
                        else if (te instanceof TileEntityMonitor)
                        {
                            targetComputer = PeripheralScanner.findConnectedComputer(world, x, y, z);
                        }
                        
                        if (targetComputer != null)
                        {
                            // Only printable ASCII from space to tilde produces a "char" event;
                            // for example 'a' yields both "char" and "key", while a carriage
                            // return, being below space, yields only "key".
                            if(character >= ' ' && character <= '~')
                            {
                                targetComputer.queueEvent("char", new Object[] {Character.toString(character)});
                            }
                            // The "key" event is queued for every press, after the "char" event
                            // when there is one.
                            targetComputer.queueEvent("key", new Object[] {Integer.valueOf(keyCode)});
                        }
                    }
                }
                else if(packetID == PacketMouseClick.PACKET_ID)
                {
                    int x = dis.readInt();
                    int y = dis.readInt();
                    int z = dis.readInt();
                    int mX = dis.readInt();
                    int mY = dis.readInt();
                    int btn = dis.readInt();
                    int type = dis.readInt();
                    qx entityPlayer = (qx)player;
                    yc world = entityPlayer.p;
                    if(world.f(x, y, z) && entityPlayer.e(x + 0.5D, y + 0.5D, z + 0.5D) <= 64.0D)
                    {
                        any te = world.q(x, y, z);
                        TileEntityComputer targetComputer = null;
                        
                        if (te instanceof TileEntityMonitor)
                        {
                            targetComputer = PeripheralScanner.findConnectedComputer(world, x, y, z);
                        }
                        else if (te instanceof TileEntityComputer)
                        {
                            targetComputer = (TileEntityComputer) te;
                        }

                        if (targetComputer != null)
                        {
                            // Type 0 queues "mouse_click", 1 "mouse_up" and 2 "mouse_scroll", each
                            // with the button, then the monitor X and Y; any other type queues
                            // nothing.
                            switch (type)
                            {
                                case 0:
                                {
                                    targetComputer.queueEvent("mouse_click", new Object[] {Integer.valueOf(btn), Integer.valueOf(mX), Integer.valueOf(mY)});
                                    break;
                                }
                                case 1:
                                {
                                    targetComputer.queueEvent("mouse_up", new Object[] {Integer.valueOf(btn), Integer.valueOf(mX), Integer.valueOf(mY)});
                                    break;
                                }
                                case 2:
                                {
                                    targetComputer.queueEvent("mouse_scroll", new Object[] {Integer.valueOf(btn), Integer.valueOf(mX), Integer.valueOf(mY)});
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) 
            {
                // Any exception, including running out of bytes on a payload shorter than its
                // layout, is printed and the rest of the packet is skipped.
                e.printStackTrace();
            }
        }
        else if(packet.a.equals("deComputer"))
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet.c));
            try 
            {
                int x = dis.readInt();
                int y = dis.readInt();
                int z = dis.readInt();
                qx entityPlayer = (qx)player;
                yc world = entityPlayer.p;
                any te = world.q(x, y, z);
                // The payload is only three coordinate ints; power is toggled only when the tile
                // is a computer and its a_ check for this player returns true.
                if (te instanceof TileEntityComputer && ((TileEntityComputer)te).a_(entityPlayer))
                {
                    ((TileEntityComputer)te).togglePower();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(packet.a.equals("dePhone"))
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet.c));
            try 
            {
                String sessionID = dis.readUTF();
                int commandType = dis.readInt(); // 1 = toggle power, 2 = event, 3 = sync message
                qx entityPlayer = (qx)player;

                // A sync message reads five more fields and returns before any session lookup,
                // handing the sent session ID straight to SimLib.
                if (commandType == 3) {
                    String fromNumber = dis.readUTF();
                    String fromId = dis.readUTF();
                    String text = dis.readUTF();
                    long time = dis.readLong();
                    double signalDbm = dis.readDouble();
                    SimLib.receiveClientMessage(sessionID, fromNumber, fromId, text, time, signalDbm);
                    return;
                }

                // Fallback: if session is missing, try to resolve it from the held telephone.
                TelephoneSession session = commandType == 1 ? getHeldPhoneSession(entityPlayer) : TelephoneSession.getSession(sessionID);
                if (session == null) session = getHeldPhoneSession(entityPlayer);
                if(session != null)
                {
                    if (commandType == 1) 
                    {
                        session.togglePower(entityPlayer.p, entityPlayer);
                        return;
                    } 
                    else if (commandType == 2) 
                    {
                        // All five fields are read before the switch whatever the type, so the
                        // sender must always write them in this order, even when the keyboard case
                        // leaves x and y unused.
                        int type = dis.readInt(); // 1 = key, 2 = scroll, 3 = click, 4 = up
                        int buttonOrKey = dis.readInt();
                        char charTyped = dis.readChar();
                        int x = dis.readInt();
                        int y = dis.readInt();
                        
                        // An event type outside 1 to 4 reads its fields but queues nothing.
                        switch(type) 
                        {
                            case 1: // Keyboard
                                // Same printable range as the monitor path, so "char" is queued
                                // before "key" only for characters from space to tilde.
                                if(charTyped >= ' ' && charTyped <= '~') 
                                {
                                    session.queueEvent("char", new Object[] {Character.toString(charTyped)});
                                }
                                session.queueEvent("key", new Object[] {Integer.valueOf(buttonOrKey)});
                                break;
                            case 2:
                                session.queueEvent("mouse_scroll", new Object[] {Integer.valueOf(buttonOrKey), Integer.valueOf(x), Integer.valueOf(y)});
                                break;
                            case 3:
                                session.queueEvent("mouse_click", new Object[] {Integer.valueOf(buttonOrKey), Integer.valueOf(x), Integer.valueOf(y)});
                                break;
                            case 4:
                                session.queueEvent("mouse_up", new Object[] {Integer.valueOf(buttonOrKey), Integer.valueOf(x), Integer.valueOf(y)});
                                break;
                        }
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless the player is holding an ItemTelephone, and otherwise resolves the
     * session keyed by the "SessionID" value stored with that stack.
     */
    private TelephoneSession getHeldPhoneSession(qx player)
    {
        ur stack = player.bS();
        if (stack == null || !(stack.b() instanceof ItemTelephone))
        {
            return null;
        }
        if (!stack.o())
        {
            stack.d(new bq());
        }
        if (!stack.p().b("SessionID"))
        {
            // A random UUID string gives a phone that had no "SessionID" entry an ID that later
            // calls read back, keeping one registry key per phone.
            stack.p().a("SessionID", UUID.randomUUID().toString());
        }
        String sessionID = stack.p().i("SessionID");
        // A null or empty ID cannot key the registry, so no session is created for it.
        if (sessionID == null || sessionID.length() == 0)
        {
            return null;
        }
        TelephoneSession session = TelephoneSession.getSession(sessionID);
        // A session is created only when the registry has none for this ID; it is filled from the
        // stack's stored data before registering, so later lookups reuse the same instance.
        if (session == null)
        {
            session = new TelephoneSession(sessionID);
            session.readFromNBT(stack.p());
            TelephoneSession.registerSession(sessionID, session);
        }
        // Binding happens on every call, including for sessions already registered, so the session
        // follows the stack the player currently holds.
        session.bindToStack(stack);
        return session;
    }
}
