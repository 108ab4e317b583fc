/*
 * Picks the server-side container or client-side screen when a GUI is opened. Both methods first
 * look up the tile entity at x, y, z and branch on its class, ignoring ID for block tiles. Only
 * when no known tile is found do IDs 10 and 11 fall through to a telephone session taken from the
 * stack that player.bS() returns. getSessionFromItem gives that stack a persistent "SessionID"
 * string on first use. It reuses or registers the session in a separate registry for client and
 * server.
 */
package com.belvelio.gui;

import com.belvelio.blocks.ContainerCdBurner;
import com.belvelio.blocks.ContainerPressPrinter;
import com.belvelio.blocks.ContainerSiliconPrinter;
import com.belvelio.blocks.TileEntityCdBurner;
import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.blocks.TileEntityPressPrinter;
import com.belvelio.blocks.TileEntitySiliconPrinter;
import com.belvelio.computer.ContainerComputer;
import com.belvelio.computer.ContainerTelephone;
import com.belvelio.computer.TelephoneSession;
import com.belvelio.items.ItemTelephone;
import com.belvelio.main.ContainerMonitor;
import com.belvelio.main.ContainerTelephoneMonitor;

import cpw.mods.fml.common.network.IGuiHandler;

import java.util.UUID;

import unnamed.any;
import unnamed.bq;
import unnamed.qx;
import unnamed.ur;
import unnamed.yc;

public class GuiHandler implements IGuiHandler {
    
    /**
     * The telephone IDs 10 and 11 are the only constants compared in this class. The tile branches
     * decide their GUI by tile class alone.
     */
    public static final int GUI_ID_PHONE_INV = 10;
    public static final int GUI_ID_PHONE_MONITOR = 11;
    public static final int GUI_ID_PRESS_PRINTER = 20;
    public static final int GUI_ID_SILICON_PRINTER = 21;
    public static final int GUI_ID_CD_BURNER = 22;
    
    @Override
    public Object getServerGuiElement(int ID, qx player, yc world, int x, int y, int z) {
        // A matching tile always wins. So a phone ID opened at coordinates that hold, say, a
        // monitor still gets a ContainerMonitor.
        any te = world.q(x, y, z);
        
        if (te instanceof TileEntityMonitor) {
            return new ContainerMonitor((TileEntityMonitor) te);
        }
        if (te instanceof TileEntityComputer) {
            return new ContainerComputer(player.bJ, (TileEntityComputer) te);
        }
        if (te instanceof TileEntityPressPrinter) {
            return new ContainerPressPrinter(player.bJ, (TileEntityPressPrinter) te);
        }
        if (te instanceof TileEntitySiliconPrinter) {
            return new ContainerSiliconPrinter(player.bJ, (TileEntitySiliconPrinter) te);
        }
        if (te instanceof TileEntityCdBurner) {
            return new ContainerCdBurner(player.bJ, (TileEntityCdBurner) te);
        }
        
        // Reached only when no known tile sits at x, y, z. Any other unmatched ID returns null.
        if (ID == GUI_ID_PHONE_INV || ID == GUI_ID_PHONE_MONITOR) {
            return getPhoneContainer(ID, player);
        }
        
        return null;
    }
    
    @Override
    public Object getClientGuiElement(int ID, qx player, yc world, int x, int y, int z) {
        any te = world.q(x, y, z);
        
        // The class order mirrors getServerGuiElement, so each tile gets a screen whose container
        // matches the server side. Changing one chain without the other would pair mismatched
        // containers.
        if (te instanceof TileEntityMonitor) {
            return new GuiMonitor((TileEntityMonitor) te);
        }
        if (te instanceof TileEntityComputer) {
            return new GuiComputer(player.bJ, (TileEntityComputer) te);
        }
        if (te instanceof TileEntityPressPrinter) {
            return new GuiPressPrinter(player.bJ, (TileEntityPressPrinter) te);
        }
        if (te instanceof TileEntitySiliconPrinter) {
            return new GuiSiliconPrinter(player.bJ, (TileEntitySiliconPrinter) te);
        }
        if (te instanceof TileEntityCdBurner) {
            return new GuiCdBurner(player.bJ, (TileEntityCdBurner) te);
        }
        
        if (ID == GUI_ID_PHONE_INV || ID == GUI_ID_PHONE_MONITOR) {
            TelephoneSession session = getSessionFromItem(player);
            // A null session, for example from an empty stack or a non-ItemTelephone stack, gives
            // null. The same happens on the server through getPhoneContainer.
            if (session != null) {
                if (ID == GUI_ID_PHONE_INV) {
                    return new GuiTelephone(player.bJ, session);
                }
                if (ID == GUI_ID_PHONE_MONITOR) {
                    return new GuiTelephoneMonitor(player.bJ, session);
                }
            }
        }
        
        return null;
    }

    /**
     * Returns null unless bS() gives a non-null stack whose b() is an ItemTelephone. A missing tag
     * is created with a new bq before any read, so the p() calls below work on that tag.
     */
    private TelephoneSession getSessionFromItem(qx player) {
        ur stack = player.bS();
        if (stack == null || !(stack.b() instanceof ItemTelephone)) {
            return null;
        }
        if (!stack.o()) {
            stack.d(new bq());
        }
        
        // A random UUID is written only when the key is absent. Later opens of the same stack
        // therefore reuse the same id and session.
        if (!stack.p().b("SessionID")) {
            stack.p().a("SessionID", UUID.randomUUID().toString());
        }
        
        String sessionId = stack.p().i("SessionID");
        // Guards against a stored value that is null or empty. Such a value would otherwise become
        // a registry key.
        if (sessionId == null || sessionId.length() == 0) {
            return null;
        }
        
        // Client and server keep separate registries. Looking up the wrong one would miss an
        // existing session and create a second copy.
        boolean clientSide = player.p != null && player.p.I;
        TelephoneSession session = clientSide ? TelephoneSession.getClientSession(sessionId) : TelephoneSession.getSession(sessionId);
        // A fresh session is seeded from the stack's tag, then registered. Later opens with the
        // same id skip reading the tag again.
        if (session == null) {
            session = new TelephoneSession(sessionId);
            session.readFromNBT(stack.p());
            if (clientSide) {
                TelephoneSession.registerClientSession(sessionId, session);
            } else {
                TelephoneSession.registerSession(sessionId, session);
            }
        }
        // Runs on every client open, not only when the session is new.
        if (clientSide) {
            session.ensurePoweredOnStarted(player.p, player);
        }
        return session;
    }

    /**
     * Server-side counterpart of the phone branch in getClientGuiElement. It uses the same session
     * lookup, so both sides agree on the session id.
     */
    private Object getPhoneContainer(int ID, qx player) {
        TelephoneSession session = getSessionFromItem(player);
        if (session == null) {
            return null;
        }
        if (ID == GUI_ID_PHONE_INV) {
            return new ContainerTelephone(player.bJ, session);
        }
        if (ID == GUI_ID_PHONE_MONITOR) {
            return new ContainerTelephoneMonitor(player.bJ, session);
        }
        return null;
    }
}
