/*
 * Wraps one peripheral as a Lua value that reports the table type. Indexing it with a method name
 * yields a function that converts its arguments, calls the peripheral method at that index and
 * converts the results back. The name-to-index map is filled once in the constructor, so later
 * changes to the peripheral's method list are not seen.
 */
package com.belvelio.computer;

import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.Varargs;
import com.belvelio.luaj.vm2.lib.VarArgFunction;

import dan200.computer.api.IComputerAccess;
import dan200.computer.api.IPeripheral;

import java.util.HashMap;
import java.util.Map;

public class CCPeripheralLib extends LuaValue {

    private final IPeripheral peripheral;
    private final String[] methods;
    private final Map methodMap = new HashMap();
    private final IComputerAccess computer;

    public CCPeripheralLib(IPeripheral p, IComputerAccess computer) {
        this.peripheral = p;
        this.methods = p.getMethodNames();
        this.computer = computer;
        for (int i = 0; i < this.methods.length; i++) {
            // With duplicate names the later index overwrites the earlier one.
            this.methodMap.put(this.methods[i], i);
        }
    }

    /**
     * A new function object is built on every lookup; keys that are not method names fall through
     * to LuaValue.get.
     */
    public LuaValue get(LuaValue key) {
        String methodName = key.checkjstring();
        if (this.methodMap.containsKey(methodName)) {
            final int methodId = ((Integer) this.methodMap.get(methodName)).intValue();
            return new VarArgFunction() {
                public Varargs invoke(Varargs args) {
                    try {
                        // All arguments from Lua index 1 are passed on, so colon-call syntax sends
                        // the wrapper itself as the first argument.
                        Object[] javaArgs = new Object[args.narg()];
                        for (int i = 0; i < args.narg(); i++) {
                            javaArgs[i] = CCPeripheralLib.this.convertLuaToJava(args.arg(i + 1));
                        }
                        Object[] result = CCPeripheralLib.this.peripheral.callMethod(CCPeripheralLib.this.computer, methodId, javaArgs);
                        return CCPeripheralLib.this.convertJavaToLua(result);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        if (message == null || message.length() == 0) {
                            message = e.getClass().getName();
                        } else {
                            // Unlike peripheral.call, the class name is always included: an
                            // IllegalArgumentException with message bad side gives
                            // java.lang.IllegalArgumentException: bad side.
                            message = e.getClass().getName() + ": " + message;
                        }
                        return LuaValue.error(message);
                    }
                }
            };
        }
        return super.get(key);
    }

    private Object convertLuaToJava(LuaValue v) {
        // isint is tested first, so 3 becomes Integer 3 while 3.5 becomes Double 3.5; tables and
        // every other type become null.
        if (v.isint()) {
            return Integer.valueOf(v.checkint());
        }
        if (v.isnumber()) {
            return Double.valueOf(v.checkdouble());
        }
        if (v.isstring()) {
            return v.checkjstring();
        }
        if (v.isboolean()) {
            return Boolean.valueOf(v.toboolean());
        }
        if (v.istable()) {
            return null;
        }
        return null;
    }

    private Varargs convertJavaToLua(Object[] result) {
        // Double, Integer, String and Boolean elements map to Lua values and anything else to nil,
        // keeping positions.
        if (result == null || result.length == 0) {
            return LuaValue.NIL;
        }
        LuaValue[] luaRet = new LuaValue[result.length];
        for (int i = 0; i < result.length; i++) {
            Object o = result[i];
            if (o instanceof Double) {
                luaRet[i] = LuaValue.valueOf(((Double) o).doubleValue());
            } else if (o instanceof Integer) {
                luaRet[i] = LuaValue.valueOf(((Integer) o).intValue());
            } else if (o instanceof String) {
                luaRet[i] = LuaValue.valueOf((String) o);
            } else if (o instanceof Boolean) {
                luaRet[i] = LuaValue.valueOf(((Boolean) o).booleanValue());
            } else {
                luaRet[i] = LuaValue.NIL;
            }
        }
        return LuaValue.varargsOf(luaRet);
    }

    public int type() {
        return TTABLE;
    }

    public String typename() {
        return "peripheral";
    }
}
