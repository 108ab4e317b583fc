/*
 * Blocks chat messages and most commands from players unless they carry a telephone item whose
 * session has phone service. Both Forge handlers call hasReadyPhone, which walks the slots in
 * player.bJ.a, gets or creates a TelephoneSession for each phone stack, updates it and accepts the
 * first one in service. When no phone qualifies, the player is told why and the event is
 * cancelled. Sessions are keyed by a SessionID string kept in the stack's tag and shared through
 * TelephoneSession's registry.
 */
package com.belvelio.computer;

import com.belvelio.items.ItemTelephone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ForgeSubscribe;
import net.minecraftforge.event.ServerChatEvent;

import unnamed.aa;
import unnamed.bq;
import unnamed.ho;
import unnamed.qx;
import unnamed.ur;
import unnamed.y;

public class ChatRelay {
    private static final Map queuedMessages = Collections.synchronizedMap(new HashMap());

    @ForgeSubscribe
    public void onServerChat(ServerChatEvent event) {
        // Players for whom cd.d is true are never checked.
        if (event.player.cd.d) {
            return;
        }
        if (event != null && event.player != null) {
            // A phone in service lets the message through unchanged; otherwise the player sees the
            // phone fault first and then this refusal.
            if (hasReadyPhone(event.player, true)) {
                return;
            }
            event.player.a("§cUnable to send message.");
            event.setCanceled(true);
        }
    }

    @ForgeSubscribe
    public void onCommand(CommandEvent event) {
        y command = event.command;
        aa sender = event.sender;
        String[] args = event.parameters;
        // Senders of type ho, and below that any sender that is not a qx, are not restricted.
        if (sender instanceof ho) {
            return;
        }
        // Rebuilt on every command; matching against command.c() is exact and case-sensitive, so
        // only these strings skip the phone check.
        ArrayList commandWhitelist = new ArrayList();
        commandWhitelist.add("auth");
        commandWhitelist.add("spawn");
        commandWhitelist.add("hub");
        commandWhitelist.add("112");
        commandWhitelist.add("118");
        commandWhitelist.add("1530");
        commandWhitelist.add("mayday");
        commandWhitelist.add("sos");
        commandWhitelist.add("discord");
        commandWhitelist.add("mappa");
        commandWhitelist.add("warp");
        commandWhitelist.add("p");
        commandWhitelist.add("list");
        commandWhitelist.add("gc");
        commandWhitelist.add("tps");
        commandWhitelist.add("tpt");
        commandWhitelist.add("ms");
        commandWhitelist.add("players");
        commandWhitelist.add("op");
        commandWhitelist.add("deop");
        commandWhitelist.add("ban");
        commandWhitelist.add("kick");
        if (!(sender instanceof qx)) {
            return;
        }
        qx player = (qx)sender;
        if (player.cd.d) {
            return;
        }
        if (commandWhitelist.contains(command.c())) {
            return;
        }
        if (event != null && sender != null) {
            if (!(sender instanceof qx)) {
                return;
            }
            if (hasReadyPhone((qx)sender, true)) {
                return;
            }
            sender.a("§cUnable to use command.");
            event.setCanceled(true);
        }
    }

    private static boolean hasReadyPhone(qx player, boolean updateSession) {
        return findReadyPhoneSession(player, updateSession) != null;
    }

    /**
     * Returns the first phone session in service. Phones without service are passed over until the
     * last phone, whose reason is the one reported. Example: slots [phone A, dirt, phone B] with A
     * off and B without a SIM: A is updated and skipped, then B's no_sim reason gives No SIM in
     * cellphone.
     */
    private static TelephoneSession findReadyPhoneSession(qx player, boolean updateSession) {
        if (player == null || player.bJ == null || player.bJ.a == null) {
            return null;
        }
        int i = 0;
        while (i < player.bJ.a.length) {
            ur stack = player.bJ.a[i];
            if (stack != null && stack.b() instanceof ItemTelephone) {
                TelephoneSession session = ChatRelay.getSessionForPhone(stack, player);
                if (updateSession && session != null) {
                    // The session is updated before its service is tested, so the answer reflects
                    // the current call.
                    session.update(player.p, player, stack);
                }
                if (session == null) {
                    return null;
                }
                if (SimLib.hasPhoneService(session)) {
                    return session;
                }
                // A later phone in the inventory may still be in service, so only the last one tells its fault.
                int next = i + 1;
                while (next < player.bJ.a.length && (player.bJ.a[next] == null || !(player.bJ.a[next].b() instanceof ItemTelephone))) ++next;
                if (next < player.bJ.a.length) {
                    i = next;
                    continue;
                }
                if (SimLib.getServiceStatus(session).reason == "no_sim") {
                    player.a("§eNo SIM in cellphone");
                    return null;
                }
                if (SimLib.getServiceStatus(session).reason == "roaming_not_allowed") {
                    player.a("§eNo signal from home carrier and roaming not allowed");
                    return null;
                }
                if (SimLib.getServiceStatus(session).reason == "phone_off") {
                    player.a("§eCellphone is off or out of battery");
                    return null;
                }
                if (SimLib.getServiceStatus(session).reason == "subscriber_unavailable") {
                    player.a("§eSubscriber unavailable, check operator");
                    return null;
                }
                if (SimLib.getServiceStatus(session).reason == "no_signal") {
                    player.a("§eNo GSM signal");
                    return null;
                }
                // operator_unavailable and no_signal both show No GSM signal; reasons not listed
                // here are shown raw after GSM Error.
                if (SimLib.getServiceStatus(session).reason == "operator_unavailable") {
                    player.a("§eNo GSM signal");
                    return null;
                }
                player.a("§eGSM Error: " + SimLib.getServiceStatus(session).reason);
                return null;
            }
            ++i;
        }
        player.a("§eNo cellphone in inventory");
        return null;
    }

    private static TelephoneSession getSessionForPhone(ur stack, qx player) {
        if (stack == null || !(stack.b() instanceof ItemTelephone)) {
            return null;
        }
        // Gives the stack a tag if it has none, then a random UUID SessionID the first time, so
        // the same stack finds the same session on later calls.
        if (!stack.o()) {
            stack.d(new bq());
        }
        if (!stack.p().b("SessionID")) {
            stack.p().a("SessionID", UUID.randomUUID().toString());
        }
        String sessionID = stack.p().i("SessionID");
        TelephoneSession session = TelephoneSession.getSession(sessionID);
        // A session not yet registered is created, loaded from the stack's tag and registered;
        // either way it is rebound to the current stack.
        if (session == null) {
            session = new TelephoneSession(sessionID);
            session.readFromNBT(stack.p());
            TelephoneSession.registerSession(sessionID, session);
        }
        session.bindToStack(stack);
        return session;
    }
}
