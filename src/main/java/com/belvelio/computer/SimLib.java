/*
 * Gives each telephone session's Lua scripts a "sim" library for reading the SIM's subscriber
 * number and network service, sending and receiving text messages, and keeping messages in an
 * "SMS" list on the SIM stack. Network data comes from three HTTP endpoints (a cell list, an
 * operator list and per-ICCID subscriber lookups), parsed by hand from JSON and cached for ten
 * seconds in static fields that every session shares. Service and signal strength come from the
 * session's position against each cell's coordinates, through a free-space path-loss formula
 * adjusted by height and biome. A sent message goes straight to the recipient's SimLib when that
 * phone is found and has service; otherwise it joins a static queue that is written to the file
 * set by loadQueue and drained by deliverQueuedFor. A delivered message enters a per-instance
 * inbox, raises an "sms" event and is broadcast to clients, whose copy arrives through
 * receiveClientMessage.
 */
package com.belvelio.computer;

import com.belvelio.items.ItemSimCard;
import com.belvelio.items.ItemTelephone;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.TwoArgFunction;
import com.belvelio.luaj.vm2.lib.VarArgFunction;
import com.belvelio.luaj.vm2.lib.ZeroArgFunction;

import cpw.mods.fml.common.network.PacketDispatcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import unnamed.bq;
import unnamed.by;
import unnamed.ca;
import unnamed.di;
import unnamed.iq;
import unnamed.ur;
import unnamed.yc;
import unnamed.yy;

/**
 * One instance is made per TelephoneSession and installed as a Lua library; the static state below
 * is shared by all instances, while the inbox belongs to this one session.
 */
public class SimLib extends TwoArgFunction {
    private static final String CELL_LIST_URL = "https://cellular.example/?request=cellList";
    private static final String SUBSCRIBER_URL = "https://cellular.example/?request=getSubscriber&iccid=";
    private static final String MNO_LIST_URL = "https://cellular.example/?request=mnoList";
    /**
     * Freshness window in milliseconds, used for the cell list, the operator list and each cached
     * subscriber alike.
     */
    private static final long CELL_CACHE_MS = 10000;
    private static final double GSM_FREQUENCY_MHZ = 900.0;
    private static final double BTS_TX_POWER_DBM = 34.77;
    /**
     * Lowest usable signal: a cell only gives service when its computed level is at least this
     * value, and getCells hides cells that are not above it.
     */
    private static final double MIN_SMS_SIGNAL_DBM = -67.0;
    /**
     * Times of the last cell and operator fetch attempts, set before the request is made, so a
     * failed fetch still counts as recent.
     */
    private static long lastCellFetch = 0;
    private static long lastMnoFetch = 0;
    /**
     * Both lists are synchronized wrappers, but scans and clear-then-refill sequences also take
     * the list's own lock, so readers never see a list halfway through replacement.
     */
    private static List cells = Collections.synchronizedList(new ArrayList());
    private static List operators = Collections.synchronizedList(new ArrayList());
    /**
     * Keyed by ICCID; holds failed lookups too (valid false), so a missing subscriber is asked for
     * again only after the cache window.
     */
    private static Map subscriberCache = Collections.synchronizedMap(new HashMap());
    /**
     * Messages waiting for a recipient that is absent or without service; each change is written
     * out by saveQueue.
     */
    private static List queuedMessages = Collections.synchronizedList(new ArrayList());
    /**
     * Null until loadQueue is called, and saveQueue does nothing while it stays null.
     */
    private static File queueFile;
    private static final String TAG_SMS = "SMS";

    private final TelephoneSession session;
    /**
     * Messages delivered to this session and not yet taken by receiveSms, oldest first.
     */
    private final List inbox = Collections.synchronizedList(new ArrayList());

    public SimLib(TelephoneSession session) {
        this.session = session;
    }

    /**
     * Builds the "sim" table, stores it in env and returns it; the "__java" userdata set at the
     * end is how getSimLib later finds this instance from another session's globals.
     */
    public LuaValue call(LuaValue modname, LuaValue env) {
        LuaValue library = tableOf();

        library.set("getNumber", new ZeroArgFunction() {
            public LuaValue call() {
                // The number from the subscriber service wins; the session's own SIM number is the
                // fallback, and Lua gets an empty string when neither exists.
                String number = getSubscriberNumber(session);

                if (number == null) {
                    number = session.getSimNumber();
                }

                return LuaValue.valueOf(number != null ? number : "");
            }
        });

        library.set("getId", new ZeroArgFunction() {
            public LuaValue call() {
                return LuaValue.valueOf(session.sessionID);
            }
        });

        library.set("getSignalDb", new ZeroArgFunction() {
            public LuaValue call() {
                // Level of the nearest cell by distance, which may not be the cell that actually
                // gives service; -999 when no cells are known.
                return LuaValue.valueOf(getSignalDbm(session));
            }
        });

        library.set("canSend", new ZeroArgFunction() {
            public LuaValue call() {
                return LuaValue.valueOf(hasSmsSignal(session));
            }
        });

        library.set("getOperatorName", new ZeroArgFunction() {
            public LuaValue call() {
                ServiceStatus status = getServiceStatus(session);
                return LuaValue.valueOf(status.operatorName != null ? status.operatorName : "");
            }
        });

        library.set("isRoaming", new ZeroArgFunction() {
            public LuaValue call() {
                return LuaValue.valueOf(getServiceStatus(session).roaming);
            }
        });

        library.set("getHomeMnc", new ZeroArgFunction() {
            public LuaValue call() {
                ServiceStatus status = getServiceStatus(session);
                return LuaValue.valueOf(status.homeMnc != null ? status.homeMnc : "");
            }
        });

        library.set("getCellMnc", new ZeroArgFunction() {
            public LuaValue call() {
                ServiceStatus status = getServiceStatus(session);
                return LuaValue.valueOf(status.cellMnc != null ? status.cellMnc : "");
            }
        });

        library.set("getServiceStatus", new ZeroArgFunction() {
            public LuaValue call() {
                return toLuaServiceStatus(getServiceStatus(session));
            }
        });

        // Both "sendSms" and "send" take (number, text) and return true, true plus "queued", or
        // false plus a reason string.
        library.set("sendSms", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                return sendSms(args.checkjstring(1), args.checkjstring(2));
            }
        });

        library.set("send", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                return sendSms(args.checkjstring(1), args.checkjstring(2));
            }
        });

        // Takes and removes the oldest inbox message, returning nil when the inbox is empty.
        library.set("receiveSms", new ZeroArgFunction() {
            public LuaValue call() {
                SmsMessage message = pollMessage();
                if (message == null) {
                    return LuaValue.NIL;
                }
                return toLuaMessage(message);
            }
        });

        library.set("hasMessage", new ZeroArgFunction() {
            public LuaValue call() {
                return LuaValue.valueOf(!inbox.isEmpty());
            }
        });

        library.set("listSms", new ZeroArgFunction() {
            public LuaValue call() {
                return listStoredSms();
            }
        });

        // Argument is a message table in the shape toLuaMessage produces; missing fields get
        // defaults in fromLuaMessage.
        library.set("saveSms", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                return saveStoredSms(args.arg(1));
            }
        });

        library.set("deleteSms", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                // Takes the 1-based position as listSms shows it.
                return deleteStoredSms(args.checkint(1));
            }
        });

        library.set("getRequiredSignalDb", new ZeroArgFunction() {
            public LuaValue call() {
                return LuaValue.valueOf(MIN_SMS_SIGNAL_DBM);
            }
        });

        library.set("getCells", new ZeroArgFunction() {
            public LuaValue call() {
                LuaValue luaCells = LuaValue.tableOf();
                // Lua index for the next cell that passes the signal test, so the result stays a
                // gapless 1..n array even when cells are skipped.
                int visible = 1;
                refreshCellsIfNeeded();
                // toArray holds the list's lock, so a refresh on another thread cannot clear it
                // halfway through the loop.
                Object[] current = cells.toArray();
                for (int i = 0; i < current.length; i++) {
                    LuaValue luaCell = LuaValue.tableOf();
                    Cell cell = (Cell) current[i];

                    luaCell.set("cid", LuaValue.valueOf(cell.cid));
                    luaCell.set("mnc", LuaValue.valueOf(cell.mnc != null ? cell.mnc : ""));
                    double distance = distance(session.getCurrentX(), session.getCurrentY(), session.getCurrentZ(), cell.x, cell.y, cell.z);
                    double loss = freeSpacePathLossDb(distance, session.getCurrentX(), session.getCurrentY(), session.getCurrentZ(), session.getCurrentWorld(), cell.y);
                    // Same formula as calculateSignalDbm: 34.77 minus 1.9 minus 1 leaves 31.87
                    // minus the path loss, e.g. a loss of 91.53 gives about -59.66 dBm.
                    double rssi = BTS_TX_POWER_DBM - 1.9 - loss - 1;
                    luaCell.set("dBm", LuaValue.valueOf(rssi));
                    // A cell exactly at -67.0 is left out here.
                    if (!(rssi > MIN_SMS_SIGNAL_DBM)) {
                        continue;
                    }

                    luaCells.set(visible, luaCell);
                    visible++;
                }

                return luaCells;
            }
        });

        // Lets Java code reach this object through the Lua table; getSimLib checks that the
        // userdata is really a SimLib before casting.
        library.set("__java", LuaValue.userdataOf(this));
        env.set("sim", library);
        return library;
    }

    private Varargs sendSms(String to, String text) {
        if (session.getCurrentWorld() != null && session.getCurrentWorld().I) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE});
        }

        // The sender's number is resolved the same way as getNumber; with no number at all the
        // send fails as "no_sim" before any service check.
        String fromNumber = getSubscriberNumber(session);
        if (fromNumber == null) {
            fromNumber = session.getSimNumber();
        }
        if (fromNumber == null) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("no_sim")});
        }

        // The sender must have service itself; the failure reason comes straight from
        // getServiceStatus, e.g. "phone_off" or "roaming_not_allowed".
        ServiceStatus senderStatus = getServiceStatus(session);
        if (!senderStatus.available) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf(senderStatus.reason)});
        }

        // Signal starts at 0.0 and is replaced by the recipient's level at delivery time.
        SmsMessage message = new SmsMessage(fromNumber, session.sessionID, text, System.currentTimeMillis(), 0.0);
        // May create and register sessions for phones found in player inventories as a side
        // effect.
        TelephoneSession target = findSessionByNumber(to);

        // Direct delivery needs both a matching session and service for that session; every other
        // case falls through to the queue.
        if (target != null && hasSmsSignal(target)) {
            // A session whose Lua globals hold no "sim" library cannot take the message yet, so it
            // is queued even though the phone was found.
            SimLib targetSim = getSimLib(target);
            if (targetSim == null) {
                queueMessage(to, message);
                return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE, LuaValue.valueOf("queued")});
            }

            // Records the recipient's nearest-cell level, which the Lua event and the message
            // table expose.
            message.signalDbm = getSignalDbm(target);
            targetSim.pushMessage(message);
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE});
        }

        queueMessage(to, message);
        return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE, LuaValue.valueOf("queued")});
    }

    /**
     * Returns a 1-based Lua table of the stored messages, empty when there is no SIM stack or the
     * stack has no tag.
     */
    private LuaValue listStoredSms() {
        ur stack = getSimStack();
        LuaValue result = LuaValue.tableOf();

        if (stack == null || !stack.o()) {
            return result;
        }

        by list = stack.p().m(TAG_SMS);
        // Entries keep list order, so index i+1 here is the index deleteSms expects.
        for (int i = 0; i < list.c(); i++) {
            bq tag = (bq) list.b(i);
            result.set(i + 1, toLuaMessage(readSmsMessage(tag)));
        }

        return result;
    }

    /**
     * Appends one message to the SIM stack's "SMS" list and returns true with the new count, or
     * false with "no_sim" or "bad_message".
     */
    private Varargs saveStoredSms(LuaValue value) {
        ur stack = getSimStack();
        if (stack == null) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("no_sim")});
        }

        // A tag is created before the message is checked, so a bad message can still leave an
        // empty tag on the stack.
        if (!stack.o()) {
            stack.d(new bq());
        }

        SmsMessage message = fromLuaMessage(value);
        if (message == null) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("bad_message")});
        }

        by list = stack.p().m(TAG_SMS);
        list.a(writeSmsMessage(message));
        // The list is put back under the same key, so a list that m() produced when the key was
        // absent is also stored.
        stack.p().a(TAG_SMS, list);
        session.d();

        // With two messages already stored, saving a third returns true and 3.
        return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE, LuaValue.valueOf(list.c())});
    }

    /**
     * Removes one stored message by rebuilding the list without it; e.g. with 3 entries and index
     * 2, entries 1 and 3 remain, now at positions 1 and 2.
     */
    private Varargs deleteStoredSms(int index) {
        ur stack = getSimStack();
        if (stack == null) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("no_sim")});
        }

        if (!stack.o()) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("not_found")});
        }

        by oldList = stack.p().m(TAG_SMS);
        // Out-of-range positions, including 0 and negatives, give "not_found" and leave the list
        // untouched.
        if (index < 1 || index > oldList.c()) {
            return LuaValue.varargsOf(new LuaValue[] {LuaValue.FALSE, LuaValue.valueOf("not_found")});
        }

        by newList = new by();
        for (int i = 0; i < oldList.c(); i++) {
            if (i != index - 1) {
                newList.a(((bq) oldList.b(i)).b());
            }
        }
        stack.p().a(TAG_SMS, newList);
        session.d();

        return LuaValue.varargsOf(new LuaValue[] {LuaValue.TRUE});
    }

    /**
     * Null strings become "" so Lua always sees string fields; "reason" is "" when service is
     * available.
     */
    private static LuaValue toLuaServiceStatus(ServiceStatus status) {
        LuaValue table = tableOf();
        table.set("available", LuaValue.valueOf(status.available));
        table.set("operator", LuaValue.valueOf(status.operatorName != null ? status.operatorName : ""));
        table.set("roaming", LuaValue.valueOf(status.roaming));
        table.set("homeMnc", LuaValue.valueOf(status.homeMnc != null ? status.homeMnc : ""));
        table.set("cellMnc", LuaValue.valueOf(status.cellMnc != null ? status.cellMnc : ""));
        table.set("reason", LuaValue.valueOf(status.reason != null ? status.reason : ""));
        return table;
    }

    /**
     * Checks run in a fixed order and the first failure names the reason: phone off, no SIM,
     * subscriber unknown, home operator unknown, then the cell search. Only a status from
     * findAllowedService has available set.
     */
    public static ServiceStatus getServiceStatus(TelephoneSession session) {
        ServiceStatus status = new ServiceStatus();
        // Default reason; every early return below overwrites it.
        status.reason = "no_signal";

        if (session == null || !session.isPoweredOn) {
            status.reason = "phone_off";
            return status;
        }

        String iccid = ItemSimCard.getIccid(getSimStack(session));
        if (iccid == null) {
            status.reason = "no_sim";
            return status;
        }

        // Cached for ten seconds, so a change on the subscriber service can take up to that long
        // to show.
        Subscriber subscriber = getSubscriber(iccid);
        if (subscriber == null || subscriber.mnc == null || subscriber.mnc.length() == 0) {
            status.reason = "subscriber_unavailable";
            return status;
        }

        // Set before the later checks so failure statuses still report the home MNC.
        status.homeMnc = subscriber.mnc;
        Operator homeOperator = findOperator(subscriber.mnc);
        if (homeOperator == null) {
            status.reason = "home_operator_unavailable";
            return status;
        }

        // The strongest usable cell across all cells, home or allowed roaming; its status has no
        // homeMnc of its own, so the home value is copied in.
        ServiceStatus selected = findAllowedService(session, subscriber, homeOperator);
        if (selected != null) {
            selected.homeMnc = status.homeMnc;
            return selected;
        }

        // With no usable cell, the nearest one by distance is only used to explain why: too weak,
        // no MNC, unknown operator, or a foreign operator the home roaming mask does not allow.
        Cell nearest = nearestCell(session.getCurrentX(), session.getCurrentY(), session.getCurrentZ());
        if (nearest == null) {
            status.reason = "no_cell";
            return status;
        }

        status.cellMnc = nearest.mnc;
        status.signalDbm = calculateSignalDbm(session, nearest);
        if (status.signalDbm < MIN_SMS_SIGNAL_DBM) {
            status.reason = "no_signal";
        } else if (nearest.mnc == null || nearest.mnc.length() == 0) {
            status.reason = "cell_no_mnc";
        } else if (findOperator(nearest.mnc) == null) {
            status.reason = "operator_unavailable";
        } else {
            status.reason = "roaming_not_allowed";
        }
        return status;
    }

    /**
     * Null when the SIM has no ICCID, the lookup fails, or the subscriber entry is cached as
     * invalid.
     */
    public static String getSubscriberNumber(TelephoneSession session) {
        String iccid = ItemSimCard.getIccid(getSimStack(session));
        if (iccid == null) {
            return null;
        }

        Subscriber subscriber = getSubscriber(iccid);
        return subscriber != null ? subscriber.phoneNumber : null;
    }

    /**
     * Compares digit-only forms with leading zeros removed, so "01234" and "1 234" match; two
     * numbers with no digits never match.
     */
    public static boolean phoneNumbersMatch(String a, String b) {
        String left = normalizePhoneNumber(a);
        String right = normalizePhoneNumber(b);
        return left.length() > 0 && left.equals(right);
    }

    /**
     * Looks in the session registry first, then walks every online player's inventory for
     * telephone items, returning the first whose number matches.
     */
    private static TelephoneSession findSessionByNumber(String number) {
        TelephoneSession session = TelephoneSession.findSessionByNumber(number);
        if (session != null) {
            return session;
        }

        // Without a running server or player list there is nothing more to scan.
        MinecraftServer server = MinecraftServer.D();
        if (server == null || server.ad() == null) {
            return null;
        }

        List players = server.ad().b;
        for (int i = 0; i < players.size(); i++) {
            Object playerObject = players.get(i);
            if (!(playerObject instanceof iq)) {
                continue;
            }

            iq player = (iq) playerObject;
            if (player.bJ == null || player.bJ.a == null) {
                continue;
            }

            // Each telephone stack gets a session here even when it does not match, since
            // getOrCreatePhoneSession registers the ones it creates.
            for (int slot = 0; slot < player.bJ.a.length; slot++) {
                ur stack = player.bJ.a[slot];
                if (stack == null || !(stack.b() instanceof ItemTelephone)) {
                    continue;
                }

                TelephoneSession phone = getOrCreatePhoneSession(stack);
                if (phone == null) {
                    continue;
                }

                // Same number lookup as getNumber: subscriber number first, SIM number as
                // fallback.
                String phoneNumber = getSubscriberNumber(phone);
                if (phoneNumber == null) {
                    phoneNumber = phone.getSimNumber();
                }

                if (phoneNumbersMatch(number, phoneNumber)) {
                    return phone;
                }
            }
        }

        return null;
    }

    /**
     * Maps a telephone stack to its TelephoneSession through a "SessionID" string on the stack's
     * tag, creating and registering the session if none exists.
     */
    private static TelephoneSession getOrCreatePhoneSession(ur stack) {
        if (stack == null || !(stack.b() instanceof ItemTelephone)) {
            return null;
        }

        if (!stack.o()) {
            stack.d(new bq());
        }

        // A stack without an id gets a random UUID, which stays on the stack so later calls
        // resolve to the same session.
        if (!stack.p().b("SessionID")) {
            stack.p().a("SessionID", UUID.randomUUID().toString());
        }

        String sessionID = stack.p().i("SessionID");
        TelephoneSession session = TelephoneSession.getSession(sessionID);
        // A new session is filled from the stack's tag before registration, so lookups by id never
        // return an unread session.
        if (session == null) {
            session = new TelephoneSession(sessionID);
            session.readFromNBT(stack.p());
            TelephoneSession.registerSession(sessionID, session);
        }

        // Binding runs on every call, for found and newly made sessions alike.
        session.bindToStack(stack);
        return session;
    }

    /**
     * Keeps only ASCII digits and strips leading zeros, e.g. "+0 (12) 34" becomes "1234"; null or
     * digit-free input gives "".
     */
    private static String normalizePhoneNumber(String number) {
        if (number == null) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }

        // Stops at one character, so an all-zero number such as "000" becomes "0", not "".
        while (out.length() > 1 && out.charAt(0) == '0') {
            out.deleteCharAt(0);
        }

        return out.toString();
    }

    /**
     * Adds a single leading zero to the normalized form: "1234" and "01234" both show as "01234",
     * so applying it again changes nothing.
     */
    private static String displayPhoneNumber(String number) {
        String normalized = normalizePhoneNumber(number);
        if (normalized.length() == 0) {
            return "";
        }
        return "0" + normalized;
    }

    /**
     * Scans every cell and returns the strongest one the subscriber may use, or null when none
     * qualifies.
     */
    private static ServiceStatus findAllowedService(TelephoneSession session, Subscriber subscriber, Operator homeOperator) {
        refreshCellsIfNeeded();

        // The home operator's roaming field is read as an integer bit mask; missing or non-numeric
        // text gives 0, which allows no roaming.
        int roamingMask = parseInt(homeOperator.roaming);
        ServiceStatus best = null;

        // The cells lock is held for the whole scan, including any operator list refresh and HTTP
        // request that findOperator starts.
        synchronized (cells) {
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell) cells.get(i);
                if (cell.mnc == null || cell.mnc.length() == 0) {
                    continue;
                }

                double signal = calculateSignalDbm(session, cell);
                if (signal < MIN_SMS_SIGNAL_DBM) {
                    continue;
                }

                boolean roaming = false;
                // A cell with the subscriber's own MNC is home service and needs no mask check.
                if (!subscriber.mnc.equals(cell.mnc)) {
                    int servingMnc = parseInt(cell.mnc);
                    // A foreign cell is allowed when its MNC, read as an integer, shares a bit
                    // with the mask: mask 6 with MNC "2" gives 2 and passes, while MNC "1" gives 0
                    // and is skipped.
                    if ((roamingMask & servingMnc) == 0) {
                        continue;
                    }
                    roaming = true;
                }

                // Even an allowed cell is skipped when its operator is missing from the operator
                // list.
                Operator servingOperator = findOperator(cell.mnc);
                if (servingOperator == null) {
                    continue;
                }

                ServiceStatus status = new ServiceStatus();
                status.available = true;
                status.roaming = roaming;
                status.operatorName = servingOperator.name != null ? servingOperator.name : "";
                status.cellMnc = cell.mnc;
                status.signalDbm = signal;
                status.reason = "";

                // A strictly stronger signal wins, so among equal levels the earliest cell in the
                // list stays.
                if (best == null || status.signalDbm > best.signalDbm) {
                    best = status;
                }
            }
        }

        return best;
    }

    /**
     * Hands the target every queued message addressed to its number, provided it has service and a
     * loaded "sim" library, then saves the queue if anything left it.
     */
    public static void deliverQueuedFor(TelephoneSession target) {
        if (target.getCurrentWorld() != null && target.getCurrentWorld().I) {
            return;
        }

        if (!hasSmsSignal(target)) {
            return;
        }

        String number = getSubscriberNumber(target);
        if (number == null) {
            number = target.getSimNumber();
        }
        if (number == null) {
            return;
        }

        SimLib targetSim = getSimLib(target);
        if (targetSim == null) {
            return;
        }

        // Drained under the queue lock so a concurrent queueMessage cannot shift indexes mid-loop.
        boolean changed = false;
        synchronized (queuedMessages) {
            for (int i = 0; i < queuedMessages.size(); i++) {
                QueuedSms queued = (QueuedSms) queuedMessages.get(i);
                if (phoneNumbersMatch(number, queued.toNumber)) {
                    // Each message takes the target's level at delivery, not at sending.
                    queued.message.signalDbm = getSignalDbm(target);
                    targetSim.pushMessage(queued.message);
                    // Stepping i back after removal keeps the next entry, which has moved into
                    // slot i, from being skipped.
                    queuedMessages.remove(i);
                    i--;
                    changed = true;
                }
            }
        }

        if (changed) {
            saveQueue();
        }
    }

    /**
     * Sets the queue file and replaces the queue with its contents; the queue is cleared first, so
     * a missing or unreadable file leaves it empty.
     */
    public static void loadQueue(File file) {
        queueFile = file;
        synchronized (queuedMessages) {
            queuedMessages.clear();
        }

        // The path is kept even when the file does not exist yet, so the next saveQueue creates
        // it.
        if (queueFile == null || !queueFile.exists()) {
            return;
        }

        try {
            // A null result is treated as no saved queue.
            bq nbt = ca.a(queueFile);
            if (nbt == null) {
                return;
            }

            by list = nbt.m("Messages");
            synchronized (queuedMessages) {
                for (int i = 0; i < list.c(); i++) {
                    bq tag = (bq) list.b(i);
                    queuedMessages.add(readQueuedSms(tag));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole queue to the file each time, creating missing parent directories; errors
     * are printed and the queue in memory stays as it is.
     */
    public static void saveQueue() {
        if (queueFile == null) {
            return;
        }

        try {
            File parent = queueFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            bq nbt = new bq();
            by list = new by();
            synchronized (queuedMessages) {
                // Entries are written under the queue lock, so the file matches one consistent
                // state of the list.
                for (int i = 0; i < queuedMessages.size(); i++) {
                    list.a(writeQueuedSms((QueuedSms) queuedMessages.get(i)));
                }
            }

            nbt.a("Messages", list);
            ca.b(nbt, queueFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is written after every single enqueue.
     */
    private static void queueMessage(String toNumber, SmsMessage message) {
        synchronized (queuedMessages) {
            queuedMessages.add(new QueuedSms(toNumber, message));
        }
        saveQueue();
    }

    /**
     * Returns the SimLib installed in the target session's Lua globals, or null when those globals
     * are missing or "sim" is not a table holding a SimLib userdata.
     */
    private static SimLib getSimLib(TelephoneSession target) {
        if (target.globals == null) {
            return null;
        }

        LuaValue sim = target.globals.get("sim");
        if (!sim.istable()) {
            return null;
        }

        LuaValue userdata = sim.get("__java");
        if (userdata.isuserdata(SimLib.class)) {
            return (SimLib) userdata.touserdata(SimLib.class);
        }

        return null;
    }

    /**
     * Server-side delivery: inbox, a Lua "sms" event carrying (from, text, signal), then a
     * broadcast to clients.
     */
    private void pushMessage(SmsMessage message) {
        inbox.add(message);
        session.queueEvent("sms", new Object[] { message.fromNumber, message.text, new Double(message.signalDbm) });
        sendMessageToClients(session.sessionID, message);
    }

    /**
     * Client-side entry for a broadcast message; does nothing when no client session or "sim"
     * library exists for the id.
     */
    public static void receiveClientMessage(String sessionID, String fromNumber, String fromId, String text, long time, double signalDbm) {
        TelephoneSession session = TelephoneSession.getClientSession(sessionID);
        if (session == null) {
            return;
        }

        SimLib sim = getSimLib(session);
        if (sim == null) {
            return;
        }

        // Uses the local push so the client does not broadcast the message again.
        sim.pushMessageLocal(new SmsMessage(fromNumber, fromId, text, time, signalDbm));
    }

    private void pushMessageLocal(SmsMessage message) {
        inbox.add(message);
        session.queueEvent("sms", new Object[] { message.fromNumber, message.text, new Double(message.signalDbm) });
    }

    private void sendMessageToClients(String sessionID, SmsMessage message) {
        if (session.getCurrentWorld() == null || session.getCurrentWorld().I) {
            return;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Payload order is session id, the int 3, from number, from id, text, time as a long
            // and signal as a double; null strings are written as "".
            dos.writeUTF(sessionID);
            dos.writeInt(3);
            dos.writeUTF(message.fromNumber != null ? message.fromNumber : "");
            dos.writeUTF(message.fromId != null ? message.fromId : "");
            dos.writeUTF(message.text != null ? message.text : "");
            dos.writeLong(message.time);
            dos.writeDouble(message.signalDbm);

            di packet = new di();
            packet.a = "dePhone";
            packet.c = bos.toByteArray();
            // Length is taken from the stream after writing, so it equals the array size.
            packet.b = bos.size();
            PacketDispatcher.sendPacketToAllPlayers(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FIFO: the oldest message is removed first, under the inbox lock so two callers never get the
     * same message.
     */
    private SmsMessage pollMessage() {
        synchronized (inbox) {
            if (inbox.isEmpty()) {
                return null;
            }

            return (SmsMessage) inbox.remove(0);
        }
    }

    private LuaValue toLuaMessage(SmsMessage message) {
        LuaValue table = tableOf();
        table.set("from", LuaValue.valueOf(message.fromNumber));
        table.set("fromId", LuaValue.valueOf(message.fromId));
        table.set("text", LuaValue.valueOf(message.text));
        table.set("time", LuaValue.valueOf(message.time));
        table.set("signalDb", LuaValue.valueOf(message.signalDbm));
        // The same value is given under both "signalDb" and "signal"; fromLuaMessage reads only
        // "signalDb".
        table.set("signal", LuaValue.valueOf(message.signalDbm));
        return table;
    }

    /**
     * Returns null only for a non-table value; a table missing fields gets "" for strings, the
     * current time for "time" and -999.0 for "signalDb".
     */
    private SmsMessage fromLuaMessage(LuaValue value) {
        if (value == null || !value.istable()) {
            return null;
        }

        String from = value.get("from").optjstring("");
        String fromId = value.get("fromId").optjstring("");
        String text = value.get("text").optjstring("");
        long time = value.get("time").optlong(System.currentTimeMillis());
        double signalDbm = value.get("signalDb").optdouble(-999.0);
        return new SmsMessage(from, fromId, text, time, signalDbm);
    }

    private ur getSimStack() {
        return getSimStack(session);
    }

    /**
     * The stack the session returns for index 2, kept only when its item is an ItemSimCard; null
     * otherwise or for a null session.
     */
    private static ur getSimStack(TelephoneSession session) {
        if (session == null) {
            return null;
        }

        ur stack = session.a(2);
        if (stack == null || !(stack.b() instanceof ItemSimCard)) {
            return null;
        }

        return stack;
    }

    /**
     * Null strings are written as "", so readSmsMessage reads back strings in place of nulls.
     */
    private static bq writeSmsMessage(SmsMessage message) {
        bq tag = new bq();
        tag.a("From", message.fromNumber != null ? message.fromNumber : "");
        tag.a("FromId", message.fromId != null ? message.fromId : "");
        tag.a("Text", message.text != null ? message.text : "");
        tag.a("Time", message.time);
        tag.a("Signal", message.signalDbm);
        return tag;
    }

    /**
     * Goes through the SmsMessage constructor, so the stored From number is shown again with one
     * leading zero.
     */
    private static SmsMessage readSmsMessage(bq tag) {
        return new SmsMessage(
            tag.i("From"),
            tag.i("FromId"),
            tag.i("Text"),
            tag.f("Time"),
            tag.h("Signal")
        );
    }

    /**
     * Service here means a full getServiceStatus pass, with any subscriber, operator or cell fetch
     * it starts.
     */
    private static boolean hasSmsSignal(TelephoneSession session) {
        return getServiceStatus(session).available;
    }

    public static boolean hasPhoneService(TelephoneSession session) {
        return hasSmsSignal(session);
    }

    /**
     * Uses the nearest cell by distance, and -999.0 when no cells are known.
     */
    private static double getSignalDbm(TelephoneSession session) {
        Cell cell = nearestCell(session.getCurrentX(), session.getCurrentY(), session.getCurrentZ());

        if (cell == null) {
            return -999.0;
        }

        return calculateSignalDbm(session, cell);
    }

    /**
     * Received level in dBm: 34.77 transmit, less 1.9 and 1, less the path loss; at 1000 blocks in
     * the default case the loss is about 91.53 and the result about -59.66.
     */
    private static double calculateSignalDbm(TelephoneSession session, Cell cell) {
        double loss = freeSpacePathLossDb(distance(session.getCurrentX(), session.getCurrentY(), session.getCurrentZ(), cell.x, cell.y, cell.z), session.getCurrentX(), session.getCurrentY(), session.getCurrentZ(), session.getCurrentWorld(), cell.y);
        return BTS_TX_POWER_DBM - 1.9 - loss - 1;
    }

    /**
     * Nearest by straight 3D distance, ignoring signal; null only when the cell list is empty
     * after refresh.
     */
    private static Cell nearestCell(double x, double y, double z) {
        refreshCellsIfNeeded();

        Cell best = null;
        double bestDistance = Double.MAX_VALUE;

        synchronized (cells) {
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell) cells.get(i);
                double distance = distance(x, y, z, cell.x, cell.y, cell.z);

                // Strict comparison keeps the first of equally distant cells.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = cell;
                }
            }
        }

        return best;
    }

    /**
     * Returns a cached or freshly fetched subscriber, or null when the ICCID is empty or the entry
     * is invalid.
     */
    private static Subscriber getSubscriber(String iccid) {
        if (iccid == null || iccid.length() == 0) {
            return null;
        }

        long now = System.currentTimeMillis();
        Subscriber cached = (Subscriber) subscriberCache.get(iccid);
        // A fresh cached entry answers even when invalid, so a failed lookup is retried only after
        // ten seconds.
        if (cached != null && now - cached.fetchedAt < CELL_CACHE_MS) {
            return cached.valid ? cached : null;
        }

        Subscriber subscriber = fetchSubscriber(iccid);
        // A failed fetch is stored as an invalid placeholder so the failure is cached too.
        if (subscriber == null) {
            subscriber = new Subscriber();
            subscriber.iccid = iccid;
            subscriber.valid = false;
        }

        subscriber.fetchedAt = now;
        subscriberCache.put(iccid, subscriber);
        return subscriber.valid ? subscriber : null;
    }

    /**
     * Requests one subscriber by URL-encoded ICCID and reads phone_number, name, iccid and mnc
     * from the "response" object.
     */
    private static Subscriber fetchSubscriber(String iccid) {
        String json;
        try {
            json = httpGet(SUBSCRIBER_URL + URLEncoder.encode(iccid, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // The success test is a plain substring search for "status":200 with no space around the
        // colon.
        if (json == null || json.indexOf("\"status\":200") < 0) {
            return null;
        }

        int responseStart = json.indexOf("\"response\"");
        if (responseStart < 0) {
            return null;
        }

        // The object is the text between the first "{" after "response" and the next "}", so
        // values are read from that flat span only.
        int objectStart = json.indexOf('{', responseStart);
        int objectEnd = json.indexOf('}', objectStart);
        if (objectStart < 0 || objectEnd < 0) {
            return null;
        }

        String object = json.substring(objectStart + 1, objectEnd);
        Subscriber subscriber = new Subscriber();
        subscriber.phoneNumber = getJsonValue(object, "phone_number");
        subscriber.name = getJsonValue(object, "name");
        subscriber.iccid = getJsonValue(object, "iccid");
        subscriber.mnc = getJsonValue(object, "mnc");
        // A subscriber counts as valid only with a non-empty MNC.
        subscriber.valid = subscriber.mnc != null && subscriber.mnc.length() > 0;
        return subscriber;
    }

    /**
     * Linear search by exact MNC string, so "01" and "1" are different operators.
     */
    private static Operator findOperator(String mnc) {
        refreshOperatorsIfNeeded();

        synchronized (operators) {
            for (int i = 0; i < operators.size(); i++) {
                Operator operator = (Operator) operators.get(i);
                if (operator.mnc != null && operator.mnc.equals(mnc)) {
                    return operator;
                }
            }
        }

        return null;
    }

    private static void refreshOperatorsIfNeeded() {
        long now = System.currentTimeMillis();
        // An empty list is fetched again on every call, since the ten-second window only applies
        // when operators are present.
        if (now - lastMnoFetch < CELL_CACHE_MS && !operators.isEmpty()) {
            return;
        }

        lastMnoFetch = now;
        String json = httpGet(MNO_LIST_URL);
        // A failed or non-200 reply clears the list, so findOperator returns null for everything
        // until a later fetch works.
        if (json == null || json.indexOf("\"status\":200") < 0) {
            synchronized (operators) {
                operators.clear();
            }
            return;
        }

        List parsed = parseOperators(json);
        if (!parsed.isEmpty()) {
            synchronized (operators) {
                operators.clear();
                operators.addAll(parsed);
            }
        } else {
            synchronized (operators) {
                operators.clear();
            }
        }
    }

    /**
     * Same refresh rule as the operators, but with no status check: any body is parsed, and an
     * unparsable one empties the list; exceptions leave the list as it was.
     */
    private static void refreshCellsIfNeeded() {
        long now = System.currentTimeMillis();
        if (now - lastCellFetch < CELL_CACHE_MS && !cells.isEmpty()) {
            return;
        }

        lastCellFetch = now;

        try {
            String json = httpGet(CELL_LIST_URL);
            if (json == null) {
                synchronized (cells) {
                    cells.clear();
                }
                return;
            }

            List parsed = parseCells(json);
            if (!parsed.isEmpty()) {
                synchronized (cells) {
                    cells.clear();
                    cells.addAll(parsed);
                }
            } else {
                synchronized (cells) {
                    cells.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blocking GET with five-second connect and read timeouts; lines are joined with no separator,
     * and any exception, including error responses that make getInputStream throw, gives null.
     */
    private static String httpGet(String urlString) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // The connection's default charset is used to decode the body.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the first "[" to "]" span after "response" and turns each "{...}" inside it into a
     * Cell.
     */
    private static List parseCells(String json) {
        List result = new ArrayList();
        int responseStart = json.indexOf("\"response\"");
        if (responseStart < 0) {
            return result;
        }

        int arrayStart = json.indexOf('[', responseStart);
        int arrayEnd = json.indexOf(']', arrayStart);
        if (arrayStart < 0 || arrayEnd < 0) {
            return result;
        }

        String array = json.substring(arrayStart + 1, arrayEnd);
        int pos = 0;

        while (true) {
            int start = array.indexOf('{', pos);
            if (start < 0) {
                break;
            }

            int end = array.indexOf('}', start);
            if (end < 0) {
                break;
            }

            String object = array.substring(start + 1, end);
            String capabilities = getJsonValue(object, "capabilities");
            // Cells with no capabilities field are kept; those with one are kept only when it
            // contains "GSM".
            if (capabilities == null || capabilities.indexOf("GSM") >= 0) {
                Cell cell = new Cell();
                cell.cid = getJsonValue(object, "cid");
                cell.mnc = getJsonValue(object, "mnc");
                // "mno" is read as a fallback key for the MNC.
                if (cell.mnc == null) {
                    cell.mnc = getJsonValue(object, "mno");
                }
                // Missing or non-numeric coordinates become 0.0.
                cell.x = parseDouble(getJsonValue(object, "x"));
                cell.y = parseDouble(getJsonValue(object, "y"));
                cell.z = parseDouble(getJsonValue(object, "z"));
                result.add(cell);
            }

            // Scanning resumes after the closing brace, so each object is read once.
            pos = end + 1;
        }

        return result;
    }

    /**
     * Same span and object scan as parseCells; operators without an MNC are dropped.
     */
    private static List parseOperators(String json) {
        List result = new ArrayList();
        int responseStart = json.indexOf("\"response\"");
        if (responseStart < 0) {
            return result;
        }

        int arrayStart = json.indexOf('[', responseStart);
        int arrayEnd = json.indexOf(']', arrayStart);
        if (arrayStart < 0 || arrayEnd < 0) {
            return result;
        }

        String array = json.substring(arrayStart + 1, arrayEnd);
        int pos = 0;
        while (true) {
            int start = array.indexOf('{', pos);
            if (start < 0) {
                break;
            }

            int end = array.indexOf('}', start);
            if (end < 0) {
                break;
            }

            String object = array.substring(start + 1, end);
            Operator operator = new Operator();
            operator.mnc = getJsonValue(object, "mnc");
            operator.name = getJsonValue(object, "name");
            operator.type = getJsonValue(object, "type");
            operator.roaming = getJsonValue(object, "roaming");
            if (operator.mnc != null && operator.mnc.length() > 0) {
                result.add(operator);
            }

            pos = end + 1;
        }

        return result;
    }

    private static String getJsonString(String object, String key) {
        return getJsonValue(object, key);
    }

    /**
     * Finds the first quoted key in the text and returns its value: quoted values up to the next
     * quote, others up to the next comma or "}" and trimmed, so "x": 12.5, gives "12.5" and "x":
     * null gives "null".
     */
    private static String getJsonValue(String object, String key) {
        String marker = "\"" + key + "\"";
        int keyIndex = object.indexOf(marker);
        if (keyIndex < 0) {
            return null;
        }

        // The colon is searched after the key, skipping any text in between.
        int colon = object.indexOf(':', keyIndex + marker.length());
        if (colon < 0) {
            return null;
        }

        int pos = colon + 1;
        while (pos < object.length() && Character.isWhitespace(object.charAt(pos))) {
            pos++;
        }

        if (pos >= object.length()) {
            return null;
        }

        char first = object.charAt(pos);
        if (first == '"') {
            int secondQuote = object.indexOf('"', pos + 1);
            if (secondQuote < 0) {
                return null;
            }
            return object.substring(pos + 1, secondQuote);
        }

        int end = pos;
        while (end < object.length()) {
            char c = object.charAt(end);
            if (c == ',' || c == '}') {
                break;
            }
            end++;
        }

        return object.substring(pos, end).trim();
    }

    /**
     * Null or unparsable text gives 0.0.
     */
    private static double parseDouble(String value) {
        if (value == null) {
            return 0.0;
        }

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Null or unparsable text gives 0, including MNC values with letters or signs.
     */
    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Path loss in dB: a roughness term plus 20·log10(900) (about 59.09) plus 20·log10(distance in
     * km), where 1000 blocks count as 1 km.
     */
    private static double freeSpacePathLossDb(double distanceBlocks, double x, double y, double z, yc currentWorld, double btsY) {
        double distanceKm = distanceBlocks / 1000.0;
        // Distances under one block are raised to 0.001 km, whose term is -60, so loss never runs
        // to minus infinity; at one block the default loss is about 31.53.
        if (distanceKm < 0.001) {
            distanceKm = 0.001;
        }

        yy currentBiome = currentWorld != null ? currentWorld.a((int) x, (int) z) : null;
        double roughness = 32.44;

        // Height wins over biome: at or below y 50 and below the cell the term is 80, making 1000
        // blocks cost about 139.09 dB; from 51 to 62 below the cell it is 53.
        if (y <= 50 && y < btsY) {
            roughness = 80.0;
        } else if (y > 50 && y <= 62 && y < btsY) {
            roughness = 53.0;
        } else if (currentBiome == null) {
            // A session that the player scan has just made has no world, so no biome, until its
            // phone ticks: 32.44 stays.
        } else if (currentBiome.equals(yy.e) || currentBiome.equals(yy.o) || currentBiome.equals(yy.u)) {
            roughness = 43.0;
        } else if (currentBiome.equals(yy.v) || currentBiome.equals(yy.t)) {
            roughness = 37.0;
        } else if (currentBiome.equals(yy.w)) {
            roughness = 43.0;
        } else if (currentBiome.equals(yy.x)) {
            roughness = 46.0;
        } else if (currentBiome.equals(yy.g) || currentBiome.equals(yy.f)) {
            roughness = 37.0;
        } else if (currentBiome.equals(yy.s)) {
            roughness = 34.0;
        } else if (currentBiome.equals(yy.b) && y <= 70) {
            roughness = 35.0;
        }

        // With 32.44 and 2000 blocks: 32.44 + 59.09 + 6.02 = 97.55 dB, giving about -65.68 dBm,
        // still above -67.
        return roughness + 20.0 * Math.log10(GSM_FREQUENCY_MHZ) + 20.0 * Math.log10(distanceKm);
    }

    /**
     * Unlike writeSmsMessage, null strings are passed as they are.
     */
    private static bq writeQueuedSms(QueuedSms queued) {
        bq tag = new bq();
        tag.a("To", queued.toNumber);
        tag.a("From", queued.message.fromNumber);
        tag.a("FromId", queued.message.fromId);
        tag.a("Text", queued.message.text);
        tag.a("Time", queued.message.time);
        tag.a("Signal", queued.message.signalDbm);
        return tag;
    }

    /**
     * To number and message fields are read back under the same keys writeQueuedSms uses.
     */
    private static QueuedSms readQueuedSms(bq tag) {
        SmsMessage message = new SmsMessage(
            tag.i("From"),
            tag.i("FromId"),
            tag.i("Text"),
            tag.f("Time"),
            tag.h("Signal")
        );
        return new QueuedSms(tag.i("To"), message);
    }

    /**
     * One pending message and the number it is addressed to, as the sender typed it.
     */
    private static class QueuedSms {
        String toNumber;
        SmsMessage message;

        QueuedSms(String toNumber, SmsMessage message) {
            this.toNumber = toNumber;
            this.message = message;
        }
    }

    /**
     * One cell from the cell list; coordinates are compared with session positions in blocks.
     */
    private static class Cell {
        String cid;
        String mnc;
        double x;
        double y;
        double z;
    }

    private static class Subscriber {
        String phoneNumber;
        String name;
        String iccid;
        String mnc;
        /**
         * Time of the fetch attempt, used against the ten-second window.
         */
        long fetchedAt;
        /**
         * False for placeholders of failed lookups and for entries without an MNC.
         */
        boolean valid;
    }

    private static class Operator {
        String mnc;
        String name;
        String type;
        /**
         * Raw text, read as an integer bit mask by findAllowedService.
         */
        String roaming;
    }

    /**
     * Result of a service check; the defaults stand for no service with an empty reason and -999.0
     * dBm.
     */
    static class ServiceStatus {
        boolean available;
        boolean roaming;
        String operatorName = "";
        String homeMnc = "";
        String cellMnc = "";
        String reason = "";
        double signalDbm = -999.0;
    }

    private static class SmsMessage {
        String fromNumber;
        String fromId;
        String text;
        long time;
        double signalDbm;

        SmsMessage(String fromNumber, String fromId, String text, long time, double signalDbm) {
            // Every message keeps its sender in display form, e.g. "1234" is stored as "01234".
            this.fromNumber = displayPhoneNumber(fromNumber);
            this.fromId = fromId;
            this.text = text;
            this.time = time;
            this.signalDbm = signalDbm;
        }
    }
}
