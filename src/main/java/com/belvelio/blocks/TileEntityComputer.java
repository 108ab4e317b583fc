/*
 * Runs a Lua program for a three-slot inventory holder, inside a LuaJ sandbox that has some
 * standard functions removed and adds fs, gpu, accelerate, bit, redstone/rs and extra os
 * functions. initLua builds a fresh globals table and a coroutine that runs bios.lua. Each call to
 * g on the side where k.I is false fires due timers, runs queued tasks, and submits one
 * ComputerRunner that resumes the coroutine on a ComputerThreadManager thread. A count hook yields
 * the coroutine once a per-burst budget is spent. Events reach Lua through eventQueue (queueEvent,
 * timers, os.queueEvent) and are taken by os.pullEvent. stopComputer sets isDestroyed, which the
 * hook and the runner check from the other thread.
 */
package com.belvelio.blocks;

import com.belvelio.computer.CCAdapterLib;
import com.belvelio.computer.FileSystemAPI;
import com.belvelio.computer.FloppyLib;
import com.belvelio.computer.PeripheralScanner;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.luaj.vm2.Globals;
import com.belvelio.luaj.vm2.LuaError;
import com.belvelio.luaj.vm2.LuaThread;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.DebugLib;
import com.belvelio.luaj.vm2.lib.OneArgFunction;
import com.belvelio.luaj.vm2.lib.ThreeArgFunction;
import com.belvelio.luaj.vm2.lib.TwoArgFunction;
import com.belvelio.luaj.vm2.lib.VarArgFunction;
import com.belvelio.luaj.vm2.lib.ZeroArgFunction;
import com.belvelio.luaj.vm2.lib.jse.JsePlatform;
import com.belvelio.main.ComputerThreadManager;

import dan200.computer.api.IComputerAccess;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraftforge.common.ForgeDirection;

import unnamed.any;
import unnamed.bq;
import unnamed.by;
import unnamed.ce;
import unnamed.ef;
import unnamed.fg;
import unnamed.la;
import unnamed.qx;
import unnamed.ur;

public class TileEntityComputer extends any implements la, IComputerAccess {
   /**
    * The current Lua environment. initLua replaces it and stopComputer nulls it; the yield hook
    * compares its own captured environment against this field to tell when it belongs to an
    * abandoned program.
    */
   protected Globals globals;
   /**
    * The coroutine that runs the bootloader. Only ComputerRunner resumes it, at most one resume at
    * a time.
    */
   protected LuaThread computerCoroutine;
   /**
    * True once initLua has built a coroutine. Cleared when the coroutine is found dead or a resume
    * throws a LuaError, and then g stops scheduling runs.
    */
   protected boolean isRunning = false;
   /**
    * Set just before a ComputerRunner is submitted and cleared in that runner's finally block, so
    * g and queueEvent never have two resumes queued at once.
    */
   private boolean isScheduled = false;
   /**
    * Runnables queued from the Lua side. g runs them on its own calling thread while holding the
    * list's lock.
    */
   private List taskQueue = Collections.synchronizedList(new ArrayList());
   /**
    * Each entry is an Object array whose element 0 is the event name. It is filled by queueEvent,
    * processTimers and os.queueEvent, and drained by pollEvent.
    */
   public BlockingQueue eventQueue = new LinkedBlockingQueue();
   /**
    * Divided by 20 to give the instruction budget per resume. The default of 50000 gives 2500.
    */
   protected int cpuSpeedHz = 50000;
   /**
    * Volatile because the runner thread and the yield hook read it while g, togglePower or
    * shutdown write it.
    */
   volatile boolean isDestroyed = false;
   /**
    * Whether initLua has run for the current power-on. When it is false, g lazily calls initLua on
    * its next call.
    */
   private boolean initialized = false;
   /**
    * Counts calls to g while powered. At 20 it resets and pings the monitor.
    */
   private int heartbeatTimer = 0;
   /**
    * Starts at 1 and is never reset by initLua, so timer ids from one boot are not reused after a
    * reboot of the same object.
    */
   private int nextTimerId = 1;
   /**
    * Pending TimerEntry objects. Iteration locks the list because os.startTimer and os.cancelTimer
    * run on the runner thread while processTimers runs in g.
    */
   private List timers = Collections.synchronizedList(new ArrayList());
   /**
    * Three slots. Slot 0 is the one HardDiskLib reads for the disk.
    */
   private ur[] inventory;
   public boolean isPoweredOn;
   /** The side names of the redstone library, as getSides lists them. */
   private static final String[] REDSTONE_SIDES = new String[]{"bottom", "top", "back", "front", "right", "left"};
   /** The redstone output level (0-15) of each block side. */
   public final int[] redstoneOutput = new int[6];

   /**
    * The budget is cpuSpeedHz / 20, clamped to at least 1. The hook adds 100 per call, so 50000 Hz
    * gives 2500 and a yield on every 25th hook call. A speed of 10 gives 0, which is clamped to 1,
    * so the program yields on every hook call.
    */
   int getInstructionsPerBurst() {
      int burst = this.cpuSpeedHz / 20;
      if (burst < 1) {
         burst = 1;
      }

      return burst;
   }

   /**
    * The value is stored as given. The hook reads the budget again on each call, so a change
    * applies from the next hook call. A zero or negative speed falls back to a budget of 1.
    */
   public void setCpuSpeed(int hz) {
      this.cpuSpeedHz = hz;
   }

   public TileEntityComputer() {
      this.inventory = new ur[3];
      this.isPoweredOn = false;
   }

   /**
    * Flips the power flag. Powering on initialises Lua only when it is not already set up, or when
    * a stop has left it destroyed. Powering off stops the program and clears both flags, so the
    * next power-on passes the check below and boots afresh.
    */
   public void togglePower() {
      this.isPoweredOn = !this.isPoweredOn;
      if (this.isPoweredOn) {
         if (!this.initialized || this.isDestroyed) {
            this.isDestroyed = false;
            this.initLua();
            this.initialized = true;
         }
      } else {
         this.stopComputer();
         // isDestroyed goes back to false here, so the next power-on starts from the state
         // !initialized && !isDestroyed, which the check above accepts.
         this.initialized = false;
         this.isDestroyed = false;
      }

      this.k.i(this.l, this.m, this.n);
   }

   /**
    * Packs isPoweredOn into a bq tag under the key that onDataPacket reads back. The two keys must
    * stay equal.
    */
   public ef l() {
      bq tag = new bq();
      tag.a("isPoweredOn", this.isPoweredOn);
      return new fg(this.l, this.m, this.n, 1, tag);
   }

   /**
    * Only copies the flag. It neither starts nor stops the Lua program on this side.
    */
   public void onDataPacket(ce net, fg pkt) {
      this.isPoweredOn = pkt.e.n("isPoweredOn");
   }

   /**
    * The computer is stopped before the superclass call, so the hook and runner see isDestroyed
    * before anything else runs.
    */
   public void w_() {
      this.stopComputer();
      super.w_();
   }

   /**
    * The guard makes repeated calls harmless, and it makes a call before the first initLua do
    * nothing. Setting isDestroyed first makes the yield hook throw on its next call and makes a
    * pending runner skip its resume. Events, timers and redstone outputs are left as they are.
    */
   public void stopComputer() {
      if (!this.isDestroyed && this.initialized) {
         this.isDestroyed = true;
         this.isRunning = false;
         this.computerCoroutine = null;
         this.globals = null;
         this.turnOffMonitor();
      }

   }

   /**
    * Blanks the found monitor with colour 0 and pushes the blank screen, so it does not keep
    * showing the stopped program's output.
    */
   private void turnOffMonitor() {
      TileEntityMonitor monitor = PeripheralScanner.findMonitor(this.k, this.l, this.m, this.n);
      if (monitor != null) {
         monitor.clearScreen(0);
         monitor.syncScreen();
      }

   }

   /**
    * Builds a new sandbox and a coroutine that is not yet started. The first resume comes from g,
    * not from here. On success isRunning becomes true. A missing bios.lua or any exception leaves
    * isRunning false.
    */
   public void initLua() {
      this.sendHeartbeat();
      this.k.a(this.l + 0.5D, this.m + 0.5D, this.n + 0.5D, "note.harp", 1.0F, 2.0F);

      try {
         this.globals = JsePlatform.standardGlobals();
         final Globals env = this.globals;
         // These globals are set to nil, so Lua code cannot reach io, Java, file loading or
         // modules. Filesystem access goes only through the fs table installed below.
         this.globals.set("io", LuaValue.NIL);
         this.globals.set("luajava", LuaValue.NIL);
         this.globals.set("dofile", LuaValue.NIL);
         this.globals.set("loadfile", LuaValue.NIL);
         this.globals.set("require", LuaValue.NIL);
         // Process and environment functions are removed from os, and millis is added. millis
         // returns wall-clock milliseconds, not game time.
         LuaValue os = this.globals.get("os");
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

         // Loops until pollEvent finds an event. Each miss yields the coroutine, which ends the
         // current resume; the next runner resumes the loop and polls again. With a filter, events
         // that do not match stay queued for later calls.
         os.set("pullEvent", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               String filter = args.optjstring(1, null);

               while(true) {
                  Object[] event = TileEntityComputer.this.pollEvent(filter);
                  if (event != null) {
                     return TileEntityComputer.this.eventToLua(event);
                  }

                  env.yield(LuaValue.NIL);
               }
            }
         });
         // Both names share one function, so pullEventRaw behaves exactly like pullEvent.
         os.set("pullEventRaw", os.get("pullEvent"));
         // The first argument must be a string, or checkjstring raises a Lua error. The later
         // arguments pass through luaToJava. A call with no arguments queues nothing. No runner is
         // scheduled here because the program that calls this is already running.
         os.set("queueEvent", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               int count = args.narg();
               if (count < 1) {
                  return LuaValue.NIL;
               } else {
                  Object[] event = new Object[count];
                  event[0] = args.checkjstring(1);

                  for(int i = 2; i <= count; ++i) {
                     event[i - 1] = TileEntityComputer.this.luaToJava(args.arg(i));
                  }

                  TileEntityComputer.this.eventQueue.offer(event);
                  return LuaValue.NIL;
               }
            }
         });
         // Converts seconds to whole ticks, rounding up, with a minimum of 1. For example, 0.5
         // gives 10, 0.01 gives ceil(0.2) = 1, and 0 or a negative value gives 1. The fire point
         // is k.F() plus that count, or 0 plus that count when k is null. processTimers compares
         // against k.F().
         os.set("startTimer", new OneArgFunction() {
            public LuaValue call(LuaValue seconds) {
               int id = TileEntityComputer.this.nextTimerId++;
               int ticks = (int)Math.ceil(seconds.checkdouble() * 20.0D);
               if (ticks < 1) {
                  ticks = 1;
               }

               long now;
               if (TileEntityComputer.this.k == null) {
                  now = 0L;
               } else {
                  now = TileEntityComputer.this.k.F();
               }

               TileEntityComputer.this.timers.add(new TimerEntry(id, now + ticks));
               return LuaValue.valueOf(id);
            }
         });
         // Removes every entry with the id while holding the list's lock, so it cannot interleave
         // with processTimers. An unknown id, or an id whose timer has already fired, does
         // nothing.
         os.set("cancelTimer", new OneArgFunction() {
            public LuaValue call(LuaValue idValue) {
               int id = idValue.checkint();
               synchronized(TileEntityComputer.this.timers) {
                  Iterator it = TileEntityComputer.this.timers.iterator();

                  while(it.hasNext()) {
                     TimerEntry timer = (TimerEntry)it.next();
                     if (timer.id == id) {
                        it.remove();
                     }
                  }
               }

               return LuaValue.NIL;
            }
         });
         // The power flag is cleared first, so g does not lazily restart the program. The running
         // Lua code goes on until the hook's next check throws "Computer halted" because
         // isDestroyed is set.
         os.set("shutdown", new ZeroArgFunction() {
            public LuaValue call() {
               TileEntityComputer.this.isPoweredOn = false;
               TileEntityComputer.this.stopComputer();
               if (TileEntityComputer.this.k != null) {
                  TileEntityComputer.this.k.i(TileEntityComputer.this.l, TileEntityComputer.this.m, TileEntityComputer.this.n);
               }

               return LuaValue.NIL;
            }
         });
         // Tears down the sandbox and builds a new one, with its own globals and a new coroutine,
         // from inside the old coroutine. The new coroutine gets its first resume from a later g.
         os.set("reboot", new ZeroArgFunction() {
            public LuaValue call() {
               TileEntityComputer.this.stopComputer();
               // stopComputer left isDestroyed true. Clearing it before initLua lets the new hook
               // and the runner treat the new coroutine as live.
               TileEntityComputer.this.isDestroyed = false;
               TileEntityComputer.this.initialized = false;
               TileEntityComputer.this.initLua();
               TileEntityComputer.this.initialized = true;
               // The old program stops here: its coroutine is never resumed again.
               return env.yield(LuaValue.NIL).arg1();
            }
         });
         // Derived only from l, m and n, so the value stays the same across reboots and changes
         // only when those change.
         os.set("getComputerID", new ZeroArgFunction() {
            public LuaValue call() {
               return LuaValue.valueOf(Math.abs(TileEntityComputer.this.l * 73428767 ^ TileEntityComputer.this.m * 912271 ^ TileEntityComputer.this.n));
            }
         });
         os.set("getComputerLabel", new ZeroArgFunction() {
            public LuaValue call() {
               return LuaValue.NIL;
            }
         });
         this.globals.load(new DebugLib());
         // package goes with require, which was removed above. Only sethook is kept from the debug
         // library.
         this.globals.set("package", LuaValue.NIL);
         // The debug library only installs the yield hook; Lua code does not see it.
         final LuaValue sethook = this.globals.get("debug").get("sethook");
         this.globals.set("debug", LuaValue.NIL);
         // The fs, gpu, accelerate, bit and redstone/rs tables are installed here. FloppyLib and
         // CCAdapterLib receive this object.
         this.globals.load(new TileEntityComputer.HardDiskLib());
         this.globals.load(new TileEntityComputer.GpuLib());
         this.globals.load(new TileEntityComputer.AccelerateLib());
         this.installBitLib(this.globals);
         this.installRedstoneLib(this.globals);
         this.globals.load(new FloppyLib(this));
         this.globals.load(new CCAdapterLib(this));
         // Debug hook called every 100 instructions; yields once the per-tick budget is used up.
         final ZeroArgFunction yieldHook = new ZeroArgFunction() {
            private int instructionsThisTick = 0;

            public LuaValue call() {
               // After a reboot the field points at the new environment. If an old coroutine were
               // ever resumed, its hook would see the mismatch and throw, and so would any hook
               // after stopComputer. The LuaError ends the resume, and ComputerRunner catches it.
               if (TileEntityComputer.this.isDestroyed || TileEntityComputer.this.globals != env) {
                  throw new LuaError("Computer halted");
               } else {
                  // The counter belongs to this hook instance, so each boot starts at 0, and it
                  // resets only when the budget is reached. With 2500 the yield comes on the 25th
                  // call, at 2500.
                  this.instructionsThisTick += 100;
                  int limit = TileEntityComputer.this.getInstructionsPerBurst();
                  if (this.instructionsThisTick >= limit) {
                     this.instructionsThisTick = 0;
                     env.yield(LuaValue.NIL);
                  }

                  return LuaValue.NIL;
               }
            }
         };
         // If the resource is absent, no coroutine is made and isRunning stays false. The computer
         // then counts as powered but runs nothing.
         InputStream biosStream = TileEntityComputer.class.getResourceAsStream("/com/belvelio/lua/bios.lua");
         if (biosStream != null) {
            // Mode "bt" accepts both binary and text chunks. The chunk's environment is the new
            // globals table.
            final LuaValue biosChunk = this.globals.load(biosStream, "bios.lua", "bt", this.globals);
            biosStream.close();
            this.getInstructionsPerBurst();
            // The hook is installed from inside the coroutine. Lua's debug.sethook without a
            // thread argument applies to the running coroutine, and the empty mask with count 100
            // requests only the count hook.
            LuaValue bootloader = new ZeroArgFunction() {
               public LuaValue call() {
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

   /**
    * Tells the adjacent monitor, if PeripheralScanner finds one, that the computer is alive. g
    * calls it every 20 calls and initLua calls it at boot.
    */
   private void sendHeartbeat() {
      TileEntityMonitor monitor = PeripheralScanner.findMonitor(this.k, this.l, this.m, this.n);
      if (monitor != null) {
         monitor.keepAlive();
      }

   }

   /**
    * The steps run in this order: heartbeat, timers, lazy boot, queued tasks, then scheduling one
    * resume. Timers fire even before boot, so events can queue up before the program runs. Nothing
    * happens when k.I is true or the power is off.
    */
   public void g() {
      if (!this.k.I) {
         if (this.isPoweredOn) {
            ++this.heartbeatTimer;
            if (this.heartbeatTimer >= 20) {
               this.heartbeatTimer = 0;
               this.sendHeartbeat();
            }

            this.processTimers();
            if (!this.initialized) {
               this.initLua();
               this.initialized = true;
            }

            if (!this.isDestroyed && !this.r()) {
               // Tasks run while holding the list's lock. A queueTask from the runner thread
               // blocks until this loop and the clear finish, so no task is lost between running
               // and clearing.
               synchronized(this.taskQueue) {
                  if (!this.taskQueue.isEmpty()) {
                     for(int i = 0; i < this.taskQueue.size(); ++i) {
                        ((Runnable)this.taskQueue.get(i)).run();
                     }

                     this.taskQueue.clear();
                  }
               }

               // One resume per g call at most. A new one is submitted only after the previous
               // runner has cleared isScheduled.
               if (this.isRunning && !this.isScheduled && this.computerCoroutine != null && !this.isDestroyed) {
                  if (!this.computerCoroutine.getStatus().equals("dead")) {
                     this.isScheduled = true;
                     ComputerThreadManager.instance.submit(new TileEntityComputer.ComputerRunner());
                  } else {
                     // A finished program stops being scheduled. Nothing in g restarts it;
                     // togglePower off and on does.
                     this.isRunning = false;
                  }
               }

            }
         }
      }
   }

   /**
    * Fires every entry whose fireTick is at or below k.F(), in list order, and queues {"timer",
    * id} for each. For example, a 0.5-second timer started at 100 has fireTick 110 and fires on
    * the first call that reads 110 or more.
    */
   private void processTimers() {
      if (this.k != null) {
         long now = this.k.F();
         synchronized(this.timers) {
            Iterator it = this.timers.iterator();

            while(it.hasNext()) {
               TileEntityComputer.TimerEntry timer = (TileEntityComputer.TimerEntry)it.next();
               if (timer.fireTick <= now) {
                  this.eventQueue.offer(new Object[]{"timer", new Integer(timer.id)});
                  it.remove();
               }
            }

         }
      }
   }

   /**
    * With no filter, it takes the oldest event, or returns null when the queue is empty. With a
    * filter, it removes and returns the first event whose name equals the filter, leaving earlier
    * events queued. An empty event array never matches.
    */
   private Object[] pollEvent(String filter) {
      if (filter == null) {
         return (Object[])this.eventQueue.poll();
      } else {
         Iterator it = this.eventQueue.iterator();

         while(it.hasNext()) {
            Object[] event = (Object[])it.next();
            if (event.length > 0 && filter.equals(event[0])) {
               it.remove();
               return event;
            }
         }

         return null;
      }
   }

   /**
    * Keeps the array's length, so argument positions line up. Only String, Integer, Double and
    * Boolean map to Lua values; null and every other type, such as Long, become nil in place.
    */
   private Varargs eventToLua(Object[] event) {
      LuaValue[] luaArgs = new LuaValue[event.length];

      for(int i = 0; i < event.length; ++i) {
         Object o = event[i];
         if (o instanceof String) {
            luaArgs[i] = LuaValue.valueOf((String)o);
         } else if (o instanceof Integer) {
            luaArgs[i] = LuaValue.valueOf((Integer)o);
         } else if (o instanceof Double) {
            luaArgs[i] = LuaValue.valueOf((Double)o);
         } else if (o instanceof Boolean) {
            luaArgs[i] = LuaValue.valueOf((Boolean)o);
         } else {
            luaArgs[i] = LuaValue.NIL;
         }
      }

      return LuaValue.varargsOf(luaArgs);
   }

   /**
    * nil becomes null, and booleans become Boolean. Integral numbers become Integer and other
    * numbers Double, so 3 becomes Integer 3 and 3.5 becomes Double 3.5. Anything else, such as a
    * table or function, is turned into its tojstring text.
    */
   private Object luaToJava(LuaValue value) {
      if (value.isnil()) {
         return null;
      } else if (value.isboolean()) {
         return value.toboolean();
      } else if (value.isint()) {
         return new Integer(value.toint());
      } else {
         return value.isnumber() ? new Double(value.todouble()) : value.tojstring();
      }
   }

   /**
    * Performs a single resume, which returns when the coroutine yields (hook budget or pullEvent),
    * finishes, or throws. Only a LuaError clears isRunning. On every path isScheduled is cleared
    * so g or queueEvent can submit the next run.
    */
   private class ComputerRunner implements Runnable {
      public void run() {
         if (!TileEntityComputer.this.isDestroyed && TileEntityComputer.this.computerCoroutine != null) {
            try {
               // The field is read again here because stopComputer on another thread may have
               // nulled it or the coroutine may have ended since the check above.
               if (TileEntityComputer.this.computerCoroutine != null && !TileEntityComputer.this.computerCoroutine.getStatus().equals("dead")) {
                  TileEntityComputer.this.computerCoroutine.resume(LuaValue.NIL);
               }
            } catch (LuaError e) {
               e.printStackTrace();
               TileEntityComputer.this.isRunning = false;
            } finally {
               TileEntityComputer.this.isScheduled = false;
            }

         } else {
            TileEntityComputer.this.isScheduled = false;
         }
      }
   }

   /**
    * A timer's id and the value of k.F() at or after which processTimers fires it.
    */
   private static class TimerEntry {
      int id;
      long fireTick;

      TimerEntry(int id, long fireTick) {
         this.id = id;
         this.fireTick = fireTick;
      }
   }

   /**
    * The task runs on the next g call that finds the computer powered, initialised, not destroyed
    * and with r() false. Until then it stays queued.
    */
   public void queueTask(Runnable task) {
      this.taskQueue.add(task);
   }

   /**
    * Installs the global accelerate table of int bit operations. Java masks shift counts to their
    * low 5 bits, so shiftLeft(1, 33) gives 2. shiftRight keeps the sign, so shiftRight(-8, 1)
    * gives -4.
    */
   public class AccelerateLib extends TwoArgFunction {
      public LuaValue call(LuaValue modname, LuaValue env) {
         LuaValue library = tableOf();
         library.set("shiftLeft", new TwoArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y) {
               return LuaValue.valueOf(x.checkint() << y.checkint());
            }
         });
         library.set("shiftRight", new TwoArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y) {
               return LuaValue.valueOf(x.checkint() >> y.checkint());
            }
         });
         library.set("binaryAnd", new TwoArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y) {
               return LuaValue.valueOf(x.checkint() & y.checkint());
            }
         });
         library.set("binaryOr", new TwoArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y) {
               return LuaValue.valueOf(x.checkint() | y.checkint());
            }
         });
         library.set("xor", new TwoArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y) {
               return LuaValue.valueOf(x.checkint() ^ y.checkint());
            }
         });
         library.set("binaryNot", new OneArgFunction() {
            public LuaValue call(LuaValue x) {
               return LuaValue.valueOf(~x.checkint());
            }
         });
         env.set("accelerate", library);
         return library;
      }
   }

   /**
    * Installs the global bit table. Unlike accelerate, band, bor and bxor take any number of
    * arguments, and brshift and blogic_rshift split the signed and unsigned right shifts.
    */
   private void installBitLib(Globals env) {
      LuaValue bit = LuaValue.tableOf();
      bit.set("band", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            // With no arguments band gives 0, as bor and bxor also do with their zero starting
            // value.
            int result = args.narg() == 0 ? 0 : args.checkint(1);

            for(int i = 2; i <= args.narg(); ++i) {
               result &= args.checkint(i);
            }

            return LuaValue.valueOf(result);
         }
      });
      bit.set("bor", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            int result = 0;

            for(int i = 1; i <= args.narg(); ++i) {
               result |= args.checkint(i);
            }

            return LuaValue.valueOf(result);
         }
      });
      bit.set("bxor", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            int result = 0;

            for(int i = 1; i <= args.narg(); ++i) {
               result ^= args.checkint(i);
            }

            return LuaValue.valueOf(result);
         }
      });
      bit.set("bnot", new OneArgFunction() {
         public LuaValue call(LuaValue value) {
            return LuaValue.valueOf(~value.checkint());
         }
      });
      bit.set("blshift", new TwoArgFunction() {
         public LuaValue call(LuaValue value, LuaValue shift) {
            return LuaValue.valueOf(value.checkint() << shift.checkint());
         }
      });
      bit.set("brshift", new TwoArgFunction() {
         public LuaValue call(LuaValue value, LuaValue shift) {
            return LuaValue.valueOf(value.checkint() >> shift.checkint());
         }
      });
      bit.set("blogic_rshift", new TwoArgFunction() {
         public LuaValue call(LuaValue value, LuaValue shift) {
            // The shift is unsigned, so blogic_rshift(-1, 28) gives 15 where brshift(-1, 28) gives
            // -1.
            return LuaValue.valueOf(value.checkint() >>> shift.checkint());
         }
      });
      env.set("bit", bit);
   }

   private void installRedstoneLib(Globals env) {
      LuaValue redstone = LuaValue.tableOf();
      LuaValue sides = LuaValue.tableOf();
      String[] names = REDSTONE_SIDES;

      for(int i = 0; i < names.length; ++i) {
         sides.set(i + 1, LuaValue.valueOf(names[i]));
      }

      // A fresh table is built on each call, so Lua code that edits the returned list does not
      // change later results.
      redstone.set("getSides", new ZeroArgFunction() {
         public LuaValue call() {
            LuaValue list = LuaValue.tableOf();
            String[] names = TileEntityComputer.REDSTONE_SIDES;

            for(int i = 0; i < names.length; ++i) {
               list.set(i + 1, LuaValue.valueOf(names[i]));
            }

            return list;
         }
      });
      // getRedstoneInput yields only 0 or 15, so this is true exactly when the neighbour gives
      // power. getAnalogInput likewise returns only 0 or 15.
      redstone.set("getInput", new OneArgFunction() {
         public LuaValue call(LuaValue side) {
            return LuaValue.valueOf(TileEntityComputer.this.getRedstoneInput(side) > 0);
         }
      });
      // Uses Lua truthiness, so any value except false and nil, including 0, sets level 15.
      redstone.set("setOutput", new TwoArgFunction() {
         public LuaValue call(LuaValue side, LuaValue value) {
            TileEntityComputer.this.setRedstoneOutput(side, value.toboolean() ? 15 : 0);
            return LuaValue.NIL;
         }
      });
      redstone.set("getOutput", new OneArgFunction() {
         public LuaValue call(LuaValue side) {
            int s = TileEntityComputer.this.redstoneSide(side);
            return LuaValue.valueOf(s >= 0 && TileEntityComputer.this.redstoneOutput[s] > 0);
         }
      });
      redstone.set("getAnalogInput", new OneArgFunction() {
         public LuaValue call(LuaValue side) {
            return LuaValue.valueOf(TileEntityComputer.this.getRedstoneInput(side));
         }
      });
      // The checkint value is stored as given. For example, 7 is stored as 7, and getOutput then
      // reports true.
      redstone.set("setAnalogOutput", new TwoArgFunction() {
         public LuaValue call(LuaValue side, LuaValue value) {
            TileEntityComputer.this.setRedstoneOutput(side, value.checkint());
            return LuaValue.NIL;
         }
      });
      // A name that is not in the side list reads as 0.
      redstone.set("getAnalogOutput", new OneArgFunction() {
         public LuaValue call(LuaValue side) {
            int s = TileEntityComputer.this.redstoneSide(side);
            return LuaValue.valueOf(s < 0 ? 0 : TileEntityComputer.this.redstoneOutput[s]);
         }
      });
      env.set("redstone", redstone);
      env.set("rs", redstone);
   }

   /**
    * The block side (0-5) of a getSides name: bottom 0, top 1, front the facing (metadata 2-5),
    * back its opposite, right and left as seen looking at the front. -1 for any other name.
    */
   private int redstoneSide(LuaValue name) {
      // For example, facing 2 gives right 4, so sides is {0,1,3,2,4,5}: back is 3, front 2, right
      // 4 and left 5. Facing 5 gives right 2, so back is 4, right 2 and left 3.
      int facing = this.k.h(this.l, this.m, this.n);
      int right = new int[]{0, 0, 4, 5, 3, 2}[facing];
      int[] sides = new int[]{0, 1, facing ^ 1, facing, right, right ^ 1};
      // The match is exact and case-sensitive, so "Front" or a number gives -1.
      int index = Arrays.asList(REDSTONE_SIDES).indexOf(name.tojstring());
      return index < 0 ? -1 : sides[index];
   }

   /** 15 when the neighbouring block on that side gives power toward this computer, else 0. */
   private int getRedstoneInput(LuaValue name) {
      int s = this.redstoneSide(name);
      if (s < 0) {
         return 0;
      }
      // The neighbour is found by the ForgeDirection offset for side s. s ^ 1 is passed as the
      // opposite side, the one that faces back toward this block.
      ForgeDirection d = ForgeDirection.VALID_DIRECTIONS[s];
      return this.k.k(this.l + d.offsetX, this.m + d.offsetY, this.n + d.offsetZ, s ^ 1) ? 15 : 0;
   }

   /** Sets the side's level; a change tells the neighbouring blocks on the next tick. */
   private void setRedstoneOutput(LuaValue name, int level) {
      int s = this.redstoneSide(name);
      if (s >= 0 && this.redstoneOutput[s] != level) {
         this.redstoneOutput[s] = level;
         // This runs inside the Lua coroutine on the runner thread, so the update of neighbours is
         // handed to g through queueTask. An unchanged level queues nothing.
         this.queueTask(new Runnable() {
            public void run() {
               k.h(l, m, n, k.a(l, m, n));
            }
         });
      }
   }

   /**
    * Installs the global fs table. Every function looks up the disk in slot 0 on each call, so a
    * swapped disk applies from the next call. With no disk or on any exception, functions return
    * nil (write, read, list), false (exists, isDir, makeDir, delete, copy, move) or 0 (getSize)
    * instead of raising a Lua error.
    */
   public class HardDiskLib extends TwoArgFunction {
      public LuaValue call(LuaValue modname, LuaValue env) {
         LuaValue library = tableOf();
         library.set("write", new TwoArgFunction() {
            public LuaValue call(LuaValue path, LuaValue content) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.NIL;
               } else {
                  try {
                     // Lua values are passed through tojstring, so a number path such as 12 is
                     // used as the text "12".
                     return LuaValue.valueOf(FileSystemAPI.writeFile(uuid, path.tojstring(), content.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.NIL;
                  }
               }
            }
         });
         library.set("read", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.NIL;
               } else {
                  try {
                     String data = FileSystemAPI.readFile(uuid, path.tojstring());
                     return data != null ? LuaValue.valueOf(data) : LuaValue.NIL;
                  } catch (Exception e) {
                     return LuaValue.NIL;
                  }
               }
            }
         });
         library.set("list", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.NIL;
               } else {
                  try {
                     String[] files = FileSystemAPI.list(uuid, path.tojstring());
                     LuaValue list = tableOf();

                     for(int i = 0; i < files.length; ++i) {
                        list.set(i + 1, LuaValue.valueOf(files[i]));
                     }

                     return list;
                  } catch (Exception e) {
                     return LuaValue.NIL;
                  }
               }
            }
         });
         library.set("exists", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.exists(uuid, path.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         library.set("isDir", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.isDirectory(uuid, path.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         library.set("getSize", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.ZERO;
               } else {
                  try {
                     // The long size is narrowed to int before it reaches Lua.
                     return LuaValue.valueOf((int)FileSystemAPI.getSize(uuid, path.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.ZERO;
                  }
               }
            }
         });
         library.set("makeDir", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.makeDir(uuid, path.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         library.set("delete", new OneArgFunction() {
            public LuaValue call(LuaValue path) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.delete(uuid, path.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         library.set("copy", new TwoArgFunction() {
            public LuaValue call(LuaValue from, LuaValue to) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.copy(uuid, from.tojstring(), to.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         library.set("move", new TwoArgFunction() {
            public LuaValue call(LuaValue from, LuaValue to) {
               String uuid = HardDiskLib.this.getCurrentDiskUUID();
               if (uuid == null) {
                  return LuaValue.FALSE;
               } else {
                  try {
                     return LuaValue.valueOf(FileSystemAPI.move(uuid, from.tojstring(), to.tojstring()));
                  } catch (Exception e) {
                     return LuaValue.FALSE;
                  }
               }
            }
         });
         env.set("fs", library);
         return library;
      }

      /**
       * Returns the disk UUID only when slot 0 holds a stack whose b() is an ItemHardDisk, and
       * null otherwise.
       */
      private String getCurrentDiskUUID() {
         ur stack = TileEntityComputer.this.a(0);
         if (stack != null && stack.b() instanceof ItemHardDisk) {
            return ItemHardDisk.getDiskUUID(stack);
         } else {
            return null;
         }
      }
   }

   /**
    * Installs the global gpu table. Each call goes through getMonitor, so drawing with no monitor
    * found does nothing rather than failing.
    */
   public class GpuLib extends TwoArgFunction {
      private TileEntityMonitor cachedMonitor;

      public GpuLib() {
         this.cachedMonitor = null;
      }

      /**
       * Scans again when nothing is cached or the cached monitor's r() is true, and pings a newly
       * found one. A cached monitor whose off flag is set is dropped and reported as null for this
       * call; the next call then scans again.
       */
      private TileEntityMonitor getMonitor() {
         if (this.cachedMonitor == null || this.cachedMonitor.r()) {
            this.cachedMonitor = PeripheralScanner.findMonitor(TileEntityComputer.this.k, TileEntityComputer.this.l, TileEntityComputer.this.m, TileEntityComputer.this.n);
            if (this.cachedMonitor != null) {
               this.cachedMonitor.keepAlive();
            }
         } else if (this.cachedMonitor.off) {
            this.cachedMonitor = null;
         }

         return this.cachedMonitor;
      }

      public LuaValue call(LuaValue modname, LuaValue env) {
         LuaValue library = tableOf();
         library.set("plot", new ThreeArgFunction() {
            public LuaValue call(LuaValue x, LuaValue y, LuaValue color) {
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.setPixel(x.checkint(), y.checkint(), color.checkint());
               }

               return LuaValue.NIL;
            }
         });
         // Returns the monitor's fixed width and height as two values, or a single nil when no
         // monitor is found.
         library.set("resolution", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  LuaValue width = LuaValue.valueOf(TileEntityMonitor.SCREEN_WIDTH);
                  LuaValue height = LuaValue.valueOf(TileEntityMonitor.SCREEN_HEIGHT);
                  return LuaValue.varargsOf(new LuaValue[]{width, height});
               } else {
                  return LuaValue.NIL;
               }
            }
         });
         library.set("sync", new ZeroArgFunction() {
            public LuaValue call() {
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.syncScreen();
               }

               return LuaValue.NIL;
            }
         });
         // With no argument the colour defaults to 0.
         library.set("clear", new OneArgFunction() {
            public LuaValue call(LuaValue color) {
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.clearScreen(color.optint(0));
               }

               return LuaValue.NIL;
            }
         });
         library.set("isPresent", new ZeroArgFunction() {
            public LuaValue call() {
               return LuaValue.valueOf(GpuLib.this.getMonitor() != null);
            }
         });
         library.set("drawText", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               String text = args.checkjstring(1);
               int x = args.checkint(2);
               int y = args.checkint(3);
               int color = args.checkint(4);
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.drawText(text, x, y, color);
               }

               return LuaValue.NIL;
            }
         });
         // The int is cast to a 16-bit char, so 65 draws 'A'. Codes above 65535 wrap.
         library.set("drawChar", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               char c = (char)args.checkint(1);
               int x = args.checkint(2);
               int y = args.checkint(3);
               int color = args.checkint(4);
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.drawChar(c, x, y, color);
               }

               return LuaValue.NIL;
            }
         });
         library.set("renderText", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               String text = args.checkjstring(1);
               int x = args.checkint(2);
               int y = args.checkint(3);
               int color = args.checkint(4);
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.renderText(text, x, y, color);
               }

               return LuaValue.NIL;
            }
         });
         library.set("renderChar", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
               char c = (char)args.checkint(1);
               int x = args.checkint(2);
               int y = args.checkint(3);
               int color = args.checkint(4);
               TileEntityMonitor monitor = GpuLib.this.getMonitor();
               if (monitor != null) {
                  monitor.renderChar(c, x, y, color);
               }

               return LuaValue.NIL;
            }
         });
         env.set("gpu", library);
         return library;
      }
   }

   /**
    * The slot count. a(bq) also uses it to size the array it rebuilds.
    */
   public int k_() {
      return this.inventory.length;
   }

   public ur a(int slot) {
      return this.inventory[slot];
   }

   /**
    * A stack whose a is larger than c() (which is 1) is cut down to 1 when placed.
    */
   public void a(int slot, ur stack) {
      this.inventory[slot] = stack;
      if (stack != null && stack.a > this.c()) {
         stack.a = this.c();
      }

   }

   /**
    * When a is at most amount, the whole stack leaves the slot and is returned. Otherwise
    * ur.a(amount) splits off a part, and the slot is emptied if a then reaches 0. An empty slot
    * gives null.
    */
   public ur a(int slot, int amount) {
      if (this.inventory[slot] != null) {
         ur itemstack;
         if (this.inventory[slot].a <= amount) {
            itemstack = this.inventory[slot];
            this.inventory[slot] = null;
            return itemstack;
         } else {
            itemstack = this.inventory[slot].a(amount);
            if (this.inventory[slot].a == 0) {
               this.inventory[slot] = null;
            }

            return itemstack;
         }
      } else {
         return null;
      }
   }

   public ur a_(int slot) {
      return null;
   }

   public String b() {
      return "Computer";
   }

   public int c() {
      return 1;
   }

   /**
    * Requires that k.q(l, m, n) still returns this object and that player.e to the block centre is
    * at most 64.
    */
   public boolean a_(qx player) {
      return this.k.q(this.l, this.m, this.n) == this && player.e(this.l + 0.5D, this.m + 0.5D, this.n + 0.5D) <= 64.0D;
   }

   public void l_() {
   }

   public void f() {
   }

   /**
    * Writes one tag per non-empty slot, holding its index under "Slot", into an "Items" list.
    * a(bq) reads back the same two keys.
    */
   public void b(bq nbt) {
      super.b(nbt);
      by itemList = new by();

      for(int i = 0; i < this.inventory.length; ++i) {
         if (this.inventory[i] != null) {
            bq tag = new bq();
            tag.a("Slot", (byte)i);
            this.inventory[i].b(tag);
            itemList.a(tag);
         }
      }

      nbt.a("Items", itemList);
   }

   public void a(bq nbt) {
      super.a(nbt);
      by itemList = nbt.m("Items");
      // The array is rebuilt empty, so slots absent from the list stay null. Slot bytes outside 0
      // to 2 are ignored.
      this.inventory = new ur[this.k_()];

      for(int i = 0; i < itemList.c(); ++i) {
         bq tag = (bq)itemList.b(i);
         byte slot = tag.c("Slot");
         if (slot >= 0 && slot < this.inventory.length) {
            this.inventory[slot] = ur.a(tag);
         }
      }

   }

   /**
    * The mount methods of IComputerAccess are fixed stubs. getID returns -1, unlike the value
    * os.getComputerID computes from l, m and n.
    */
   public int createNewSaveDir(String subPath) {
      return 0;
   }

   public String mountSaveDir(String desiredLocation, String subPath, int id, boolean readOnly, long spaceLimit) {
      return null;
   }

   public String mountFixedDir(String desiredLocation, String path, boolean readOnly, long spaceLimit) {
      return null;
   }

   public void unmount(String location) {
   }

   public int getID() {
      return -1;
   }

   /**
    * Queues an event with only a name. It also submits a resume at once when the program is
    * running and none is pending, so the event does not have to wait for g.
    */
   public void queueEvent(String event) {
      this.eventQueue.offer(new Object[]{event});
      if (!this.isScheduled && this.isRunning) {
         this.isScheduled = true;
         ComputerThreadManager.instance.submit(new TileEntityComputer.ComputerRunner());
      }

   }

   /**
    * The name goes at index 0 and the arguments shift up by one, so ("key", {28}) becomes {"key",
    * 28}. Argument types that eventToLua does not map reach Lua as nil.
    */
   public void queueEvent(String type, Object[] args) {
      Object[] payload = new Object[args.length + 1];
      payload[0] = type;
      System.arraycopy(args, 0, payload, 1, args.length);
      this.eventQueue.offer(payload);
      if (!this.isScheduled && this.isRunning) {
         this.isScheduled = true;
         ComputerThreadManager.instance.submit(new TileEntityComputer.ComputerRunner());
      }

   }

   /**
    * Returns null for every call.
    */
   public String getAttachmentSide() {
      return null;
   }
}
