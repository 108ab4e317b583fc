package com.belvelio.computer;

import com.belvelio.items.ItemHardDisk;
import com.belvelio.items.ItemSimCard;
import com.belvelio.luaj.vm2.Globals;
import com.belvelio.luaj.vm2.LuaError;
import com.belvelio.luaj.vm2.LuaThread;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.DebugLib;
import com.belvelio.luaj.vm2.lib.OneArgFunction;
import com.belvelio.luaj.vm2.lib.TwoArgFunction;
import com.belvelio.luaj.vm2.lib.VarArgFunction;
import com.belvelio.luaj.vm2.lib.ZeroArgFunction;
import com.belvelio.luaj.vm2.lib.jse.JsePlatform;
import com.belvelio.main.ComputerThreadManager;

import dan200.computer.api.IComputerAccess;

import ic2.api.ElectricItem;
import ic2.api.IElectricItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.bq;
import unnamed.by;
import unnamed.la;
import unnamed.lq;
import unnamed.qx;
import unnamed.ur;
import unnamed.yc;

/**
 * Telephone Session - LuaJ based
 */
public class TelephoneSession implements la, IComputerAccess {

    // Static session registries (keyed by 8-char session id / full uuid depending on caller)
    private static Map sessions = new HashMap();
    private static Map clientSessions = new HashMap();

    public static TelephoneSession getSession(String sessionID) {
        return (TelephoneSession) sessions.get(sessionID);
    }

    public static TelephoneSession getClientSession(String sessionID) {
        return (TelephoneSession) clientSessions.get(sessionID);
    }

    /**
     * Find a session by a full ID or a short (prefix) ID.
     * Useful because some UI elements only show the TP:... short id.
     */
    public static TelephoneSession findSession(String id) {
        if (id == null) return null;
        // Direct hit
        TelephoneSession direct = (TelephoneSession) sessions.get(id);
        if (direct != null) return direct;

        // Prefix match
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith(id)) {
                return (TelephoneSession) sessions.get(key);
            }
        }
        return null;
    }

    /**
     * Best-effort lookup by displayed phone number (subscriber/SIM).
     */
    public static TelephoneSession findSessionByNumber(String number) {
        if (number == null || number.length() == 0) return null;
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            TelephoneSession s = (TelephoneSession) sessions.get(it.next());
            if (s == null) continue;
            // The subscriber number from SimLib takes precedence; the SIM card number is used only
            // when that is null.
            String sub = SimLib.getSubscriberNumber(s);
            if (sub == null) sub = s.getSimNumber();
            if (SimLib.phoneNumbersMatch(number, sub)) return s;
        }
        return null;
    }

    public static void registerSession(String sessionID, TelephoneSession s) {
        // Registering again under the same id replaces the earlier session.
        sessions.put(sessionID, s);
    }

    public static void registerClientSession(String sessionID, TelephoneSession s) {
        clientSessions.put(sessionID, s);
    }

    public TelephoneSession(String sessionID) {
        this.sessionID = sessionID;
    }

    public String sessionID;
    protected LuaThread computerCoroutine;
    protected Globals globals;
    protected boolean isRunning = false;
    private boolean isScheduled = false;
    private List taskQueue = Collections.synchronizedList(new ArrayList());
    public BlockingQueue eventQueue = new LinkedBlockingQueue();

    // Telephone-specific cpu budget (instructions per second)
    protected int cpuSpeedHz = 50000;

    private boolean initialized = false;
    private int heartbeatTimer = 0;

    // Telephone power state (independent of stack NBT; synced to stack.stackTagCompound)
    public boolean isPoweredOn = false;

    // Last known world and position of the holder.
    private yc currentWorld;
    private double currentX;
    private double currentY;
    private double currentZ;

    // Backing telephone item stack; inventory and power state are persisted into its NBT.
    private ur backingStack;

    // Inventory state
    private boolean inventoryDirty = false;

    // Battery discharge pacing (counted in update() calls). We only *consume* power; we never generate.
    private int dischargeCounter = 0;

    private static final int SLOT_HARD_DISK = 0;
    private static final int SLOT_BATTERY = 1;
    // SIM card slot; persisted with the rest of the inventory in the telephone item NBT.
    private static final int SLOT_SIM = 2;

    private static final int PHONE_EU_PER_TICK = 1; // keep tiny/universal, phone is low-power

    /**
     * Bind this session to a backing ItemStack (server startup or inventory updates).
     *
     * When the stack identity changes, reload persisted telephone state from NBT so cross-dimension transfers
     * (new EntityPlayer instance) and even server/client sync don't lose the disk/battery/SIM.
     */
    public void bindToStack(ur stack) {
        // Sync power state from NBT
        boolean swapped = (this.backingStack != stack);
        // swapped compares by reference. Only a different ItemStack object triggers a reload from
        // NBT; rebinding the same object keeps the in-memory state.
        this.backingStack = stack;
        // A stack without a tag gets an empty compound first, so readFromNBT always has one to
        // read.
        if (this.backingStack != null && !this.backingStack.o()) {
            this.backingStack.d(new bq());
        }
        if (swapped && this.backingStack != null) {
            readFromNBT(this.backingStack.p());
        }
    }

    // Main update loop (cpu + heartbeat + event delivery)
    public void update(yc world, lq entity, ur container) {
        if (!isPoweredOn) return;

        // Keep world context updated.
        if (world != null && entity != null) {
            this.currentWorld = world;
            this.currentX = entity.t;
            this.currentY = entity.u;
            this.currentZ = entity.v;
        }

        // If we are out of battery energy, power down and stop ticking.
        if (!hasBatteryEnergy()) {
            isPoweredOn = false;
            stopComputer();
            initialized = false;
            saveToBackingStack();
            return;
        }
        // Discharge once every 10 updates.
        if (world == null || !world.I) {
            dischargeCounter++;
            if (dischargeCounter >= 10) {
                consumeBatteryEnergy();
                dischargeCounter = 0;
            }
        }

        heartbeatTimer++;
        if (heartbeatTimer >= 20) {
            heartbeatTimer = 0;
        }
        // Lua starts lazily on the first powered update. Every power-down path resets initialized,
        // so the next power-on builds fresh globals and a fresh coroutine.
        if (!initialized) {
            initLua(world, entity);
            initialized = true;
        }

        // Deliver any pending SMS/call events queued for this number (server-side delivery).
        SimLib.deliverQueuedFor(this);
        // Tasks run on the updating thread while it holds the list lock. size() is re-read on each
        // pass, so a task added by a running task on this thread also runs before the clear.
        synchronized (taskQueue) {
            if (!taskQueue.isEmpty()) {
                for (int i = 0; i < taskQueue.size(); i++) {
                    ((Runnable) taskQueue.get(i)).run();
                }
                taskQueue.clear();
            }
        }

        if (isRunning && !isScheduled && computerCoroutine != null) {
            // A coroutine that has finished reports "dead". It is never resumed again and
            // isRunning drops, while the phone itself stays powered on.
            if (!computerCoroutine.getStatus().equals("dead")) {
                isScheduled = true;
                ComputerThreadManager.instance.submit(new ComputerRunner());
            } else {
                isRunning = false;
            }
        }

        // Persist state into the container stack's NBT.
        if (container != null) {
            writeToNBT(container.p());
        }
    }

    private class ComputerRunner implements Runnable {
        public void run() {
            if (computerCoroutine == null) {
                isScheduled = false;
                return;
            }
            try {
                if (computerCoroutine != null &&
                    !computerCoroutine.getStatus().equals("dead")) {
                    computerCoroutine.resume(LuaValue.NIL);
                }
            } catch (LuaError e) {
                e.printStackTrace();
                // A LuaError ends the run: update() schedules nothing more until initLua sets
                // isRunning again.
                isRunning = false;
            } finally {
                isScheduled = false;
            }
        }
    }

    // IComputerAccess methods
    public String mountSaveDir(String path, String mountPoint, int capacity, boolean readOnly, long spaceLimit) {
        return null;
    }

    public String mountFixedDir(String path, String mountPoint, boolean readOnly, long spaceLimit) {
        return null;
    }

    public void unmount(String mountPoint) {
    }

    public int createNewSaveDir(String mountPoint) {
        return 0;
    }

    public int getID() {
        return -1;
    }

    public void queueEvent(String eventName) {
        queueEvent(eventName, new Object[0]);
    }

    public void queueEvent(String eventName, Object[] arguments) {
        // arguments must not be null; queueEvent(String) passes an empty array. Example: ("sms",
        // {"555", 3}) is queued as {"sms", "555", 3}.
        Object[] combined = new Object[arguments.length + 1];
        combined[0] = eventName;
        System.arraycopy(arguments, 0, combined, 1, arguments.length);

        eventQueue.offer(combined);

        // Ensure the computer coroutine is scheduled so the event can be delivered promptly.
        if (!isScheduled && isRunning) {
            isScheduled = true;
            ComputerThreadManager.instance.submit(new ComputerRunner());
        }
    }

    public String getAttachmentSide() {
        return null;
    }

    // Initialize LuaJ environment
    public void initLua(yc world, lq entity) {

        if (world != null && entity != null) {
            world.a(entity.t, entity.u, entity.v, "note.harp", 1f, 2f);
        }

        try {
            // Create LuaJ globals with standard libraries
            globals = JsePlatform.standardGlobals();

            // Host access (processes, host files, Java classes) is not part of the phone environment.
            globals.set("io", LuaValue.NIL);
            globals.set("luajava", LuaValue.NIL);
            globals.set("require", LuaValue.NIL);
            globals.set("dofile", LuaValue.NIL);
            globals.set("loadfile", LuaValue.NIL);

            // Override os.pullEvent and os.millis
            LuaValue os = globals.get("os");
            if (os.istable()) {
                os.set("execute", LuaValue.NIL);
                os.set("exit", LuaValue.NIL);
                os.set("remove", LuaValue.NIL);
                os.set("rename", LuaValue.NIL);
                os.set("tmpname", LuaValue.NIL);
                os.set("getenv", LuaValue.NIL);
                os.set("millis", new ZeroArgFunction() {
                    public LuaValue call() {
                        return LuaValue.valueOf(System.currentTimeMillis());
                    }
                });
            }

            // pullEvent is called as os.pullEvent("filter")
            os.set("pullEvent", new VarArgFunction() {
                public Varargs invoke(Varargs args) {
                    String filter = args.optjstring(1, null);

                    // An empty queue returns nil and the marker "yield_for_event" instead of
                    // waiting, so the thread resuming the coroutine is never held up by a blocking
                    // take.
                    if (eventQueue.isEmpty()) {
                        return LuaValue.varargsOf(new LuaValue[]{
                            LuaValue.NIL,
                            LuaValue.valueOf("yield_for_event")
                        });
                    }

                    Object[] event = (Object[])eventQueue.poll();
                    if (event == null) {
                        return LuaValue.NIL;
                    }

                    String eventName = (String)event[0];

                    // Handle filtering
                    while (filter != null && !eventName.equals(filter)) {
                        event = (Object[])eventQueue.poll();
                        if (event == null) {
                            return LuaValue.varargsOf(new LuaValue[]{
                                LuaValue.NIL,
                                LuaValue.valueOf("yield_for_event")
                            });
                        }
                        eventName = (String)event[0];
                    }

                    // The event name at index 0 is returned as the first value, followed by the
                    // arguments. Only String, Integer and Double are converted; any other type,
                    // including Long, Float and Boolean, arrives in Lua as nil.
                    LuaValue[] luaArgs = new LuaValue[event.length];
                    for (int i = 0; i < event.length; i++) {
                        Object o = event[i];
                        if (o instanceof String) {
                            luaArgs[i] = LuaValue.valueOf((String)o);
                        } else if (o instanceof Integer) {
                            luaArgs[i] = LuaValue.valueOf(((Integer)o).intValue());
                        } else if (o instanceof Double) {
                            luaArgs[i] = LuaValue.valueOf(((Double)o).doubleValue());
                        } else {
                            luaArgs[i] = LuaValue.NIL;
                        }
                    }

                    return LuaValue.varargsOf(luaArgs);
                }
            });

            // Custom libraries
            globals.load(new DebugLib());
            globals.set("package", LuaValue.NIL);
            globals.load(new HardDiskLib());
            globals.load(new GpuLib());
            globals.load(new AccelerateLib());
            globals.load(new SimLib(this));

            // The debug library is only used here to install the yield hook; it is not exposed to Lua code.
            final LuaValue sethook = globals.get("debug").get("sethook");
            globals.set("debug", LuaValue.NIL);

            // Yield hook (installed by the bootstrap wrapper before the BIOS runs)
            final LuaValue yieldHook = new ZeroArgFunction() {
                // The counter lives in the hook closure, so it carries over across yields and only
                // starts again at zero when initLua builds a new hook.
                private int instructionsThisTick = 0;
                public LuaValue call() {
                    instructionsThisTick += 100;
                    // The hook fires every 100 instructions, so at the default 50000 Hz the limit
                    // is 2500 and the coroutine yields after 25 hook calls. A cpuSpeedHz below 20
                    // would give a limit of 0, hence the floor of 1.
                    int limit = cpuSpeedHz / 20;
                    if (limit < 1) limit = 1;
                    if (instructionsThisTick >= limit) {
                        instructionsThisTick = 0;
                        globals.yield(LuaValue.NIL);
                    }
                    return LuaValue.NIL;
                }
            };

            // Load bootstrap BIOS (z3310.lua)
            InputStream is = TelephoneSession.class.getResourceAsStream("/com/belvelio/lua/z3310.lua");
            // Without the BIOS resource no coroutine is created, so update() never schedules a
            // run.
            if (is != null) {
                // Mode "bt" accepts both binary and text chunks; the chunk runs with the phone
                // globals as its environment.
                final LuaValue biosChunk = globals.load(is, "z3310.lua", "bt", globals);
                is.close();

                // Create a wrapper function that installs the hook before running BIOS
                LuaValue bootstrapWrapper = new ZeroArgFunction() {
                    // The hook is installed from inside the coroutine body, so sethook, called
                    // without a thread argument, attaches to the coroutine that runs the BIOS
                    // rather than to the caller's thread.
                    public LuaValue call() {
                        // Install yield hook (debug.sethook)
                        sethook.call(yieldHook, LuaValue.EMPTYSTRING, LuaValue.valueOf(100));
                        // Now run the actual BIOS
                        return biosChunk.call();
                    }
                };

                computerCoroutine = new LuaThread(globals, bootstrapWrapper);
                isRunning = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isRunning = false;
        }
    }

    // =========================
    // Power / lifecycle helpers
    // =========================

    /**
     * Toggle power state from GUI interaction (server-side preferred).
     * When turning on, this will (re)init Lua and start ticking.
     */
    public void togglePower(yc world, lq entity) {
        if (isPoweredOn) {
            isPoweredOn = false;
            stopComputer();
            initialized = false;
            saveToBackingStack();
            return;
        }

        // Don't allow turning on without any battery energy.
        if (!hasBatteryEnergy()) {
            isPoweredOn = false;
            saveToBackingStack();
            return;
        }

        isPoweredOn = true;

        // Start immediately and flush any queued work.
        if (isPoweredOn) {
            if (world != null && entity != null) {
                currentWorld = world;
                currentX = entity.t;
                currentY = entity.u;
                currentZ = entity.v;
            }
            if (!initialized) {
                initLua(world, entity);
                initialized = true;
            }
            // Deliver any queued SMS/call events for this session
            SimLib.deliverQueuedFor(this);
        }

        saveToBackingStack();
    }

    /**
     * Ensures Lua is initialized and queued events start flowing when the Phone GUI is open.
     */
    public void ensurePoweredOnStarted(yc world, lq entity) {
        // Only starts Lua for a phone that is already on and not yet initialized; it never
        // switches power on.
        if (!isPoweredOn) return;
        if (initialized) return;

        if (world != null && entity != null) {
            currentWorld = world;
            currentX = entity.t;
            currentY = entity.u;
            currentZ = entity.v;
        }

        // Initialize Lua immediately so queued events can be delivered while the GUI is open.
        initLua(world, entity);
        initialized = true;
    }

    public void stopComputer() {
        // Before the first initLua nothing is torn down and the back buffer is left as is. vram is
        // not touched here, so the last synced frame stays until the next gpu.sync().
        if (!initialized) return;
        isRunning = false;
        computerCoroutine = null;
        globals = null;
        // Reset the back buffer to the default background.
        clearScreen();
    }

    // Screen buffer (240x320)
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    // Front buffer shown on the client.
    // Colors are ARGB ints to preserve full 24-bit RGB while retaining alpha.
    public int[] vram = new int[SCREEN_WIDTH * SCREEN_HEIGHT];

    // Back buffer used between frames. gpu.sync() copies backBuffer -> vram.
    private int[] backBuffer = new int[SCREEN_WIDTH * SCREEN_HEIGHT];
    // True when vram has been updated since the client last uploaded it.
    private boolean screenDirty = true;

    public void setPixel(int x, int y) {
        // Default dark pixel color
        setPixel(x, y, 0x1A220A);
    }

    /**
     * Sets a pixel in the back buffer.
     * Color is 24-bit RGB; alpha is forced opaque.
     */
    public void setPixel(int x, int y, int color) {
        if (x < 0 || x >= SCREEN_WIDTH || y < 0 || y >= SCREEN_HEIGHT) return;
        // Row-major index: pixel (10, 2) lands at 2 * 240 + 10 = 490. Any alpha bits from the
        // caller are overwritten, e.g. 0x1A220A is stored as 0xFF1A220A. Off-screen coordinates
        // are dropped, so gpu.plot outside the screen does nothing.
        int index = (y * SCREEN_WIDTH) + x;
        // Preserve full RGB and ensure opaque alpha.
        backBuffer[index] = color | 0xFF000000;
    }

    public void clearScreen() {
        // Default LCD green background
        int bg = 0xFF799E6B;
        for (int i = 0; i < backBuffer.length; i++) backBuffer[i] = bg;
    }

    /** Copies back buffer to front buffer and marks it dirty for client sync. */
    public void syncScreen() {
        if (vram.length != backBuffer.length) return;
        // The full comparison costs one pass over 76,800 pixels. In return it keeps screenDirty
        // false when a frame is unchanged, so an identical sync leads to no client upload.
        boolean changed = false;
        for (int i = 0; i < backBuffer.length; i++) {
            if (vram[i] != backBuffer[i]) {
                changed = true;
                break;
            }
        }
        if (!changed) return;
        System.arraycopy(backBuffer, 0, vram, 0, backBuffer.length);
        screenDirty = true;
    }

    /** Returns true once if vram changed since last upload. */
    public boolean consumeScreenDirty() {
        // Read-and-reset: a second call returns false until syncScreen copies a changed frame.
        boolean dirty = screenDirty;
        screenDirty = false;
        return dirty;
    }

    public void renderText(String text, int x, int y) {
        // Default dark text
        renderText(text, x, y, 0x0F1A07);
    }

    /**
     * Renders monospace text to the back buffer using FontRom.
     * Uses 9px advance width (8px glyph + 1px gap).
     */
    public void renderText(String text, int x, int y, int color) {
        // There is no wrapping or line breaking; each char advances 9 pixels. Example: "AB" at x =
        // 5 draws at 5 and 14, and text past the right edge is clipped pixel by pixel.
        int curX = x;
        for (int i = 0; i < text.length(); i++) {
            renderChar(text.charAt(i), curX, y, color);
            curX += 9;
        }
    }

    void renderChar(char c, int x, int y) {
        renderChar(c, x, y, 0x0F1A07);
    }

    void renderChar(char c, int x, int y, int color) {
        // Glyphs are 8x16 pixels
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 8; px++) {
                int x2 = x + px;
                int y2 = y + py;

                // Glyphs that are partly off-screen are drawn up to the edge.
                if (x2 >= 0 && x2 < SCREEN_WIDTH && y2 >= 0 && y2 < SCREEN_HEIGHT) {
                    if (FontRom.getPixel(c, px, py)) {
                        setPixel(x2, y2, color);
                    }
                }
            }
        }
    }
    // ============================================
    // Inventory Methods (Implements IInventory)
    // ============================================
    // 0 = Hard Disk
    // 1 = Battery
    // 2 = SIM
    private ur[] inventory = new ur[3];

    @Override
    public int k_() {
        return this.inventory.length;
    }

    @Override
    public ur a(int slot) {
        return this.inventory[slot];
    }

    public ur a(int slot, int amount) {
        if (this.inventory[slot] != null) {
            // The limit of 1 applied in a(int, ur) means any request of 1 or more takes the whole
            // stack and empties the slot. The split branch only runs when amount is smaller than
            // the stack size.
            if (this.inventory[slot].a <= amount) {
                ur itemstack = this.inventory[slot];
                this.inventory[slot] = null;
                this.d();
                return itemstack;
            } else {
                ur itemstack = this.inventory[slot].a(amount);
                if (this.inventory[slot].a == 0) {
                    this.inventory[slot] = null;
                }
                this.d();
                return itemstack;
            }
        }
        return null;
    }

    public ur a_(int slot) {
        return null;
    }

    public void a(int slot, ur stack) {
        this.inventory[slot] = stack;

        // The stack passed in is itself cut down to one item.
        if (stack != null && stack.a > this.c()) {
            stack.a = this.c();
        }

        this.d();
    }

    public String b() {
        return "Telephone";
    }

    public int c() {
        return 1;
    }

    /**
     * This only sets a flag. Nothing is written until saveToBackingStack() or the per-update
     * writeToNBT.
     */
    public void d() {
        // Flagged dirty; persisted into the backing ItemStack NBT via saveToBackingStack().
        this.inventoryDirty = true;
    }

    /**
     * Persist current state (power + inventory) into the backing Telephone ItemStack NBT.
     */
    public void saveToBackingStack() {
        if (this.backingStack == null) return;
        if (!this.backingStack.o()) {
            this.backingStack.d(new bq());
        }
        this.writeToNBT(this.backingStack.p());
        this.inventoryDirty = false;
    }

    public boolean a_(qx player) {
        return true;
    }

    public void l_() {
    }

    public void f() {
    }

    public void writeToNBT(bq tag) {
        by items = new by();
        // Empty slots are not written; on reading, a slot with no entry comes back empty.
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null) {
                bq itemTag = new bq();
                itemTag.a("Slot", (byte) i);
                this.inventory[i].b(itemTag);
                items.a(itemTag);
            }
        }
        tag.a("Items", items);

        // Persist power state
        tag.a("Powered", this.isPoweredOn);
    }

    public void readFromNBT(bq tag) {
        by items = tag.m("Items");
        // The whole inventory is replaced, so slots absent from the tag end up empty. Entries with
        // a Slot outside 0..2 are skipped.
        this.inventory = new ur[this.k_()];

        for (int i = 0; i < items.c(); i++) {
            bq itemTag = (bq) items.b(i);
            byte slot = itemTag.c("Slot");

            if (slot >= 0 && slot < this.inventory.length) {
                this.inventory[slot] = ur.a(itemTag);
            }
        }

        // Power state
        if (tag.b("Powered")) {
            this.isPoweredOn = tag.n("Powered");
        }
    }

    public String getSimNumber() {
        return ItemSimCard.getNumber(a(SLOT_SIM));
    }

    public boolean hasSimNumber() {
        return getSimNumber() != null;
    }

    /**
     * Returns the phone's SIM number if present, otherwise an empty string.
     */
    public String getShortNumber() {
        String sim = getSimNumber();
        return (sim != null) ? sim : "";
    }

    public yc getCurrentWorld() {
        return currentWorld;
    }

    public double getCurrentX() {
        return currentX;
    }

    public double getCurrentY() {
        return currentY;
    }

    public double getCurrentZ() {
        return currentZ;
    }

    // ============================================
    // HardDiskLib - Hard Disk library helper
    // ============================================

    public class HardDiskLib extends TwoArgFunction {

        public LuaValue call(LuaValue modname, LuaValue env) {
            LuaValue library = tableOf();

            library.set("write", new TwoArgFunction() {
                public LuaValue call(LuaValue path, LuaValue content) {
                    String uuid = getCurrentDiskUUID();
                    if (uuid == null) return LuaValue.NIL;

                    try {
                        boolean result = FileSystemAPI.writeFile(uuid, path.tojstring(), content.tojstring());
                        return LuaValue.valueOf(result);
                    } catch (Exception e) {
                        return LuaValue.NIL;
                    }
                }
            });

            library.set("read", new OneArgFunction() {
                public LuaValue call(LuaValue path) {
                    String uuid = getCurrentDiskUUID();
                    if (uuid == null) return LuaValue.NIL;

                    try {
                        String result = FileSystemAPI.readFile(uuid, path.tojstring());
                        return result != null ? LuaValue.valueOf(result) : LuaValue.NIL;
                    } catch (Exception e) {
                        return LuaValue.NIL;
                    }
                }
            });

            library.set("list", new OneArgFunction() {
                public LuaValue call(LuaValue path) {
                    String uuid = getCurrentDiskUUID();
                    if (uuid == null) return LuaValue.NIL;

                    try {
                        String[] files = FileSystemAPI.list(uuid, path.tojstring());
                        LuaValue list = tableOf();
                        // Lua arrays are 1-based, hence i + 1.
                        for (int i = 0; i < files.length; i++) {
                            list.set(i + 1, LuaValue.valueOf(files[i]));
                        }
                        return list;
                    } catch (Exception e) {
                        return LuaValue.NIL;
                    }
                }
            });

            // The table also becomes the global fs, because globals.load passes the globals table
            // as env.
            env.set("fs", library);
            return library;
        }

        private String getCurrentDiskUUID() {
            // Slot 0 must hold an ItemHardDisk. With no disk, every fs call returns nil, and
            // failed file operations also return nil rather than raising a Lua error.
            ur disk = TelephoneSession.this.a(SLOT_HARD_DISK);

            if (disk != null && disk.b() instanceof ItemHardDisk) {
                return ItemHardDisk.getDiskUUID(disk);
            }

            return null;
        }
    }

    // ============================================
    // GpuLib - GPU library
    // ============================================
    /**
     * GPU library
     *
     * Exposes a tiny OpenComputers-like surface:
     * - gpu.resolution() -> width, height
     * - gpu.plot(x, y)
     * - gpu.clear()
     * - gpu.sync()
     * - gpu.drawText(text, x, y, [color])
     */
    public class GpuLib extends TwoArgFunction {

        public LuaValue call(LuaValue modname, LuaValue env) {
            LuaValue library = tableOf();

            // gpu.plot(x, y) - plots with the default color (0x1A220A)
            library.set("plot", new TwoArgFunction() {
                public LuaValue call(LuaValue x, LuaValue y) {
                    TelephoneSession.this.setPixel(x.checkint(), y.checkint());
                    return LuaValue.NIL;
                }
            });

            // gpu.resolution() -> 240, 320
            library.set("resolution", new VarArgFunction() {
                public Varargs invoke(Varargs args) {
                    return LuaValue.varargsOf(new LuaValue[]{
                        LuaValue.valueOf(SCREEN_WIDTH),
                        LuaValue.valueOf(SCREEN_HEIGHT)
                    });
                }
            });

            // gpu.clear()
            library.set("clear", new ZeroArgFunction() {
                public LuaValue call() {
                    TelephoneSession.this.clearScreen();
                    return LuaValue.NIL;
                }
            });

            // gpu.sync()
            library.set("sync", new ZeroArgFunction() {
                public LuaValue call() {
                    TelephoneSession.this.syncScreen();
                    return LuaValue.NIL;
                }
            });

            // gpu.drawText(text, x, y, [color]) - color is optional, defaults to dark (0x0F1A07)
            library.set("drawText", new VarArgFunction() {
                public Varargs invoke(Varargs args) {
                    String text = args.checkjstring(1);
                    int x = args.checkint(2);
                    int y = args.checkint(3);
                    int color = args.optint(4, 0x0F1A07);
                    TelephoneSession.this.renderText(text, x, y, color);
                    return LuaValue.NIL;
                }
            });

            env.set("gpu", library);
            return library;
        }
    }

    // ============================================
    // AccelerateLib - bitwise helpers
    // ============================================
    /**
     * Bitwise integer operations exposed to Lua as the "accelerate" table.
     */
    public class AccelerateLib extends TwoArgFunction {

        public LuaValue call(LuaValue modname, LuaValue env) {
            LuaValue library = tableOf();

            // accelerate.shiftLeft(n, shift) - shift bits left
            library.set("shiftLeft", new TwoArgFunction() {
                public LuaValue call(LuaValue n, LuaValue shift) {
                    // Java int semantics apply: only the low 5 bits of the shift distance count.
                    // So shiftLeft(1, 33) is 2, and shiftLeft(1, 31) is -2147483648.
                    return LuaValue.valueOf(n.checkint() << shift.checkint());
                }
            });

            // accelerate.shiftRight(n, shift) - arithmetic shift right
            library.set("shiftRight", new TwoArgFunction() {
                public LuaValue call(LuaValue n, LuaValue shift) {
                    // The sign is kept: shiftRight(-8, 1) is -4.
                    return LuaValue.valueOf(n.checkint() >> shift.checkint());
                }
            });

            // accelerate.binaryAnd(a, b) - bitwise AND
            library.set("binaryAnd", new TwoArgFunction() {
                public LuaValue call(LuaValue a, LuaValue b) {
                    return LuaValue.valueOf(a.checkint() & b.checkint());
                }
            });

            // accelerate.binaryOr(a, b) - bitwise OR
            library.set("binaryOr", new TwoArgFunction() {
                public LuaValue call(LuaValue a, LuaValue b) {
                    return LuaValue.valueOf(a.checkint() | b.checkint());
                }
            });

            // accelerate.xor(a, b) - bitwise XOR
            library.set("xor", new TwoArgFunction() {
                public LuaValue call(LuaValue a, LuaValue b) {
                    return LuaValue.valueOf(a.checkint() ^ b.checkint());
                }
            });

            // accelerate.binaryNot(a) - bitwise NOT
            library.set("binaryNot", new OneArgFunction() {
                public LuaValue call(LuaValue a) {
                    // binaryNot(0) is -1.
                    return LuaValue.valueOf(~a.checkint());
                }
            });

            env.set("accelerate", library);
            return library;
        }
    }

    // =========================
    // Battery helpers
    // =========================

    public static boolean isBattery(ur stack) {
        if (stack == null) return false;
        if (!(stack.b() instanceof IElectricItem)) return false;
        IElectricItem e = (IElectricItem) stack.b();
        // Only support storage items (batteries). Ignore wrenches, tools, ect.
        if (e.getMaxCharge() <= 0) return false;
        // Tier 1..3 typically (LV..HV). Higher tiers are not "battery items" in our gameplay sense.
        return e.getTier() <= 3;
    }

    public boolean hasBatteryEnergy() {
        ur bat = a(SLOT_BATTERY);
        if (!isBattery(bat)) return false;
        try {
            // The final true makes this a simulated discharge, so checking uses up no charge. It
            // passes only if the full 1 EU could be drawn; any exception from the IC2 API counts
            // as no energy.
            return ElectricItem.discharge(bat, PHONE_EU_PER_TICK, ((IElectricItem) bat.b()).getTier(), true, true) >= PHONE_EU_PER_TICK;
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean consumeBatteryEnergy() {
        ur bat = a(SLOT_BATTERY);
        if (!isBattery(bat)) return false;
        try {
            // This is a real discharge. The charge lives in the battery stack, so the inventory is
            // flagged dirty for the next save.
            int used = ElectricItem.discharge(bat, PHONE_EU_PER_TICK, ((IElectricItem) bat.b()).getTier(), true, false);
            if (used < PHONE_EU_PER_TICK) return false;
            this.d();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

}
