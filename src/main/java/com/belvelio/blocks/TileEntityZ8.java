/*
 * Builds a sandboxed Lua runtime for a computer block and starts it as a coroutine. initLua
 * removes file, process and module-loading functions from the standard globals. It adds os.millis
 * and an os.pullEvent that drains the inherited eventQueue, then loads the disk, accelerate,
 * floppy and peripheral libraries. A count hook, taken from the debug library before that library
 * is hidden, makes running code yield once its per-burst instruction budget is used up. The
 * bios.lua resource is the coroutine's entry point, and it installs the hook from inside the
 * coroutine.
 */
package com.belvelio.blocks;

import com.belvelio.computer.CCAdapterLib;
import com.belvelio.computer.FloppyLib;
import com.belvelio.luaj.vm2.Globals;
import com.belvelio.luaj.vm2.LuaError;
import com.belvelio.luaj.vm2.LuaThread;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.DebugLib;
import com.belvelio.luaj.vm2.lib.VarArgFunction;
import com.belvelio.luaj.vm2.lib.ZeroArgFunction;
import com.belvelio.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;

public class TileEntityZ8 extends TileEntityComputer {

    public TileEntityZ8() {
        this.cpuSpeedHz = 10000;
    }

    @Override
    public void initLua() {
        this.k.a(this.l + 0.5, this.m + 0.5, this.n + 0.5, "note.harp", 1.0f, 2.0f);
        try {
            this.globals = JsePlatform.standardGlobals();
            // Captured so the hook can tell whether this runtime is still current after a later
            // initLua call has replaced globals.
            final Globals env = this.globals;
            this.globals.set("io", LuaValue.NIL);
            this.globals.set("luajava", LuaValue.NIL);
            this.globals.set("dofile", LuaValue.NIL);
            this.globals.set("loadfile", LuaValue.NIL);
            this.globals.set("require", LuaValue.NIL);

            LuaValue os = this.globals.get("os");
            if (os.istable()) {
                os.set("execute", LuaValue.NIL);
                os.set("remove", LuaValue.NIL);
                os.set("rename", LuaValue.NIL);
                os.set("exit", LuaValue.NIL);
                os.set("tmpname", LuaValue.NIL);
                os.set("getenv", LuaValue.NIL);
                os.set("millis", new ZeroArgFunction() {
                    public LuaValue call() {
                        return LuaValue.valueOf(System.currentTimeMillis());
                    }
                });
            }

            // When nothing is queued it returns nil and the string yield_for_event. Otherwise it
            // returns the event's name and values as separate results, so an event {"key", 28}
            // comes back as "key", 28.
            os.set("pullEvent", new VarArgFunction() {
                public Varargs invoke(Varargs args) {
                    String filter = args.optjstring(1, null);
                    if (eventQueue.isEmpty()) {
                        return LuaValue.varargsOf(new LuaValue[] { LuaValue.NIL, LuaValue.valueOf("yield_for_event") });
                    }

                    Object[] event = (Object[]) eventQueue.poll();
                    if (event == null) {
                        return LuaValue.NIL;
                    }

                    // Skip queued events that don't match the requested filter
                    String eventName = (String) event[0];
                    // Non-matching events are polled off the queue and dropped, not put back.
                    while (filter != null && !eventName.equals(filter)) {
                        event = (Object[]) eventQueue.poll();
                        if (event == null) {
                            return LuaValue.varargsOf(new LuaValue[] { LuaValue.NIL, LuaValue.valueOf("yield_for_event") });
                        }
                        eventName = (String) event[0];
                    }

                    // Only String, Integer and Double values carry over and anything else becomes
                    // nil in the same position, so the result count equals the event array length.
                    LuaValue[] luaArgs = new LuaValue[event.length];
                    for (int i = 0; i < event.length; i++) {
                        Object o = event[i];
                        if (o instanceof String) {
                            luaArgs[i] = LuaValue.valueOf((String) o);
                        } else if (o instanceof Integer) {
                            luaArgs[i] = LuaValue.valueOf(((Integer) o).intValue());
                        } else if (o instanceof Double) {
                            luaArgs[i] = LuaValue.valueOf(((Double) o).doubleValue());
                        } else {
                            luaArgs[i] = LuaValue.NIL;
                        }
                    }
                    return LuaValue.varargsOf(luaArgs);
                }
            });

            // DebugLib must be loaded and sethook read before debug is set to nil below; reversed,
            // there would be no way left to install the yield hook.
            this.globals.load(new DebugLib());
            this.globals.set("package", LuaValue.NIL);
            // The debug library only installs the yield hook; Lua code does not see it.
            final LuaValue sethook = this.globals.get("debug").get("sethook");
            this.globals.set("debug", LuaValue.NIL);
            this.globals.load(new HardDiskLib());
            this.globals.load(new AccelerateLib());
            this.globals.load(new FloppyLib(this));
            this.globals.load(new CCAdapterLib(this));

            // The sethook count of 100 makes this run every 100 VM instructions, so it adds 100
            // per call. With a limit of 1000 the coroutine yields on every tenth call and the
            // counter restarts at zero.
            ZeroArgFunction yieldHook = new ZeroArgFunction() {
                private int instructionsThisTick = 0;

                @Override
                public LuaValue call() {
                    // Throwing unwinds the running script once the block is destroyed or a newer
                    // runtime has replaced this one.
                    if (TileEntityZ8.this.isDestroyed || TileEntityZ8.this.globals != env) {
                        throw new LuaError("Computer halted");
                    }
                    this.instructionsThisTick += 100;

                    int limit = TileEntityZ8.this.getInstructionsPerBurst();

                    if (this.instructionsThisTick >= limit) {
                        this.instructionsThisTick = 0;
                        env.yield(LuaValue.NIL);
                    }
                    return LuaValue.NIL;
                }
            };

            InputStream biosStream = TileEntityZ8.class.getResourceAsStream("/com/belvelio/lua/bios.lua");
            if (biosStream != null) {
                // If the resource is missing, no coroutine is created and isRunning keeps its
                // previous value.
                LuaValue biosChunk = this.globals.load(biosStream, "bios.lua", "bt", this.globals);
                biosStream.close();
                getInstructionsPerBurst();

                ZeroArgFunction bootloader = new ZeroArgFunction() {
                    @Override
                    public LuaValue call() {
                        // Called inside the coroutine body because a hook set without a thread
                        // argument applies to the calling thread; the empty mask leaves only the
                        // count trigger.
                        sethook.call(yieldHook, LuaValue.EMPTYSTRING, LuaValue.valueOf(100));
                        return biosChunk.call();
                    }
                };

                this.computerCoroutine = new LuaThread(this.globals, bootloader);
                this.isRunning = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.isRunning = false;
        }
    }
}
