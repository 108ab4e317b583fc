/*
 * Registers a global peripheral table whose functions let Lua code list, inspect and call
 * peripherals returned by PeripheralScanner.scanNetwork for the owning computer's k, l, m and n
 * values. Every function rescans on each call rather than caching, so results follow the current
 * network at the cost of one scan per call. wrap returns a CCPeripheralLib bound to one
 * peripheral, while call invokes a method directly. Both paths use a method's index in
 * getMethodNames as the id given to callMethod.
 */
package com.belvelio.computer;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.OneArgFunction;
import com.belvelio.luaj.vm2.lib.TwoArgFunction;
import com.belvelio.luaj.vm2.lib.VarArgFunction;
import com.belvelio.luaj.vm2.lib.ZeroArgFunction;

import dan200.computer.api.IPeripheral;

import java.util.Map;
import java.util.Set;

public class CCAdapterLib extends TwoArgFunction {

    TileEntityComputer computer;

    public CCAdapterLib(TileEntityComputer c) {
        this.computer = c;
    }

    /**
     * Follows the LuaJ library convention: the table is stored in env under peripheral and also
     * returned.
     */
    public LuaValue call(LuaValue modname, LuaValue env) {
        LuaValue lib = tableOf();
        lib.set("getNames", new ZeroArgFunction() {

            public LuaValue call() {
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                LuaValue list = tableOf();
                int i = 1;
                // Order is whatever the map's key set yields, so Lua code must not rely on it;
                // indices start at 1.
                for (String name : (Set<String>) map.keySet()) {
                    list.set(i++, LuaValue.valueOf(name));
                }
                return list;
            }
        });
        lib.set("wrap", new OneArgFunction() {

            public LuaValue call(LuaValue nameVal) {
                String targetName = nameVal.checkjstring();
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                if (map.containsKey(targetName)) {
                    IPeripheral p = (IPeripheral) map.get(targetName);
                    // The wrapper reads the method list once, at this moment.
                    return new CCPeripheralLib(p, CCAdapterLib.this.computer);
                }
                return LuaValue.NIL;
            }
        });
        lib.set("isPresent", new OneArgFunction() {

            public LuaValue call(LuaValue nameVal) {
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                return LuaValue.valueOf(map.containsKey(nameVal.checkjstring()));
            }
        });
        lib.set("getType", new OneArgFunction() {

            public LuaValue call(LuaValue nameVal) {
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                IPeripheral peripheral = (IPeripheral) map.get(nameVal.checkjstring());
                // Unknown names give nil rather than a Lua error.
                return (peripheral == null) ? LuaValue.NIL : LuaValue.valueOf(peripheral.getType());
            }
        });
        lib.set("getMethods", new OneArgFunction() {

            public LuaValue call(LuaValue nameVal) {
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                IPeripheral peripheral = (IPeripheral) map.get(nameVal.checkjstring());
                if (peripheral == null) {
                    return LuaValue.NIL;
                }
                String[] methods = peripheral.getMethodNames();
                LuaValue list = tableOf();
                for (int i = 0; i < methods.length; i++) {
                    list.set(i + 1, LuaValue.valueOf(methods[i]));
                }
                return list;
            }
        });
        // peripheral.call(name, method, ...) forwards the arguments after the second; an unknown
        // peripheral or method name returns nil instead of raising an error.
        lib.set("call", new VarArgFunction() {

            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(1);
                String method = args.checkjstring(2);
                Map map = PeripheralScanner.scanNetwork(CCAdapterLib.this.computer.k, CCAdapterLib.this.computer.l, CCAdapterLib.this.computer.m, CCAdapterLib.this.computer.n);
                IPeripheral peripheral = (IPeripheral) map.get(name);
                if (peripheral == null) {
                    return LuaValue.NIL;
                }
                String[] methods = peripheral.getMethodNames();
                int methodId = -1;
                // The first exact, case-sensitive match wins, so with duplicate names the lowest
                // index is used.
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].equals(method)) {
                        methodId = i;
                        break;
                    }
                }
                if (methodId < 0) {
                    return LuaValue.NIL;
                }
                try {
                    Object[] javaArgs = new Object[Math.max(0, args.narg() - 2)];
                    // Lua index 3 maps to Java slot 0. Integers become Integer, other numbers
                    // Double, then booleans and strings follow; tables, nil and functions leave a
                    // null slot. Example: call("left", "set", 2, 0.5, true) gives [Integer 2,
                    // Double 0.5, Boolean true].
                    for (int i = 3; i <= args.narg(); i++) {
                        LuaValue value = args.arg(i);
                        if (value.isint()) {
                            javaArgs[i - 3] = new Integer(value.checkint());
                        } else if (value.isnumber()) {
                            javaArgs[i - 3] = new Double(value.checkdouble());
                        } else if (value.isboolean()) {
                            javaArgs[i - 3] = Boolean.valueOf(value.toboolean());
                        } else if (value.isstring()) {
                            javaArgs[i - 3] = value.tojstring();
                        }
                    }
                    Object[] result = peripheral.callMethod(CCAdapterLib.this.computer, methodId, javaArgs);
                    // A null or empty result reaches Lua as a single nil.
                    if (result == null || result.length == 0) {
                        return LuaValue.NIL;
                    }
                    LuaValue[] luaResult = new LuaValue[result.length];
                    for (int i = 0; i < result.length; i++) {
                        Object out = result[i];
                        if (out instanceof Integer) {
                            luaResult[i] = LuaValue.valueOf(((Integer) out).intValue());
                        } else if (out instanceof Double) {
                            luaResult[i] = LuaValue.valueOf(((Double) out).doubleValue());
                        } else if (out instanceof Boolean) {
                            luaResult[i] = LuaValue.valueOf(((Boolean) out).booleanValue());
                        } else if (out instanceof String) {
                            luaResult[i] = LuaValue.valueOf((String) out);
                        } else {
                            luaResult[i] = LuaValue.NIL;
                        }
                    }
                    return LuaValue.varargsOf(luaResult);
                } catch (Exception e) {
                    // The Lua error carries the exception message, or the class name when the
                    // message is null.
                    return LuaValue.error((e.getMessage() == null) ? e.getClass().getName() : e.getMessage());
                }
            }
        });
        env.set("peripheral", lib);
        return lib;
    }
}
