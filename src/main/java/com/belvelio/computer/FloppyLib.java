/*
 * Builds a Lua table, placed in the environment as disk, whose functions reach ItemFloppy items in
 * a TileEntityComputer. File functions turn a drive number into an index through getFloppyUUID and
 * then pass the item's disk UUID to FileSystemAPI. setLabel and getLabel instead read or edit the
 * display Name entry on the item itself. Exceptions from file calls are caught and handed back to
 * Lua as nil rather than raised.
 */
package com.belvelio.computer;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.items.ItemFloppy;
import com.belvelio.luaj.vm2.LuaValue;
import com.belvelio.luaj.vm2.lib.OneArgFunction;
import com.belvelio.luaj.vm2.lib.ThreeArgFunction;
import com.belvelio.luaj.vm2.lib.TwoArgFunction;

import unnamed.bq;
import unnamed.ur;

public class FloppyLib extends TwoArgFunction {
    private TileEntityComputer computer;

    public FloppyLib(TileEntityComputer comp) {
        this.computer = comp;
    }

    private String getFloppyUUID(int driveId) {
        // Drive 0 maps to index 1 and drive 1 to index 2. Any other drive number, for example 2
        // giving 3, returns null before computer.a is called.
        int slotIndex = 1 + driveId; 
        if (slotIndex < 1 || slotIndex > 2) return null;
        ur stack = computer.a(slotIndex);
        return ItemFloppy.getDiskUUID(stack);
    }

    public LuaValue call(LuaValue modname, LuaValue env) {
        LuaValue library = tableOf();

        library.set("setLabel", new TwoArgFunction() {
            public LuaValue call(LuaValue sideVal, LuaValue labelVal) {
                int side = sideVal.checkint();
                String label = labelVal.checkjstring();
                // Unlike getFloppyUUID, any side other than 0 picks index 2, so side 5 still
                // targets the second index.
                int slotIndex = side == 0 ? 1 : 2;
                ur stack = computer.a(slotIndex);
                if (stack != null && stack.b() instanceof ItemFloppy) {
                    // Missing levels are created in order: a new bq goes in through stack.d when
                    // stack.o() is false, and a display bq is added when absent, so Name can then
                    // be set.
                    if (!stack.o()) stack.d(new bq());
                    bq tag = stack.p();
                    if (!tag.b("display")) tag.a("display", new bq());
                    bq display = tag.l("display");
                    display.a("Name", label);
                    // computer.d() runs only after a label is stored. The call returns true, and
                    // false when that index holds no ItemFloppy.
                    computer.d();
                    return LuaValue.TRUE;
                }
                return LuaValue.FALSE;
            }
        });

        library.set("getLabel", new OneArgFunction() {
            public LuaValue call(LuaValue sideVal) {
                int side = sideVal.checkint();
                int slotIndex = side == 0 ? 1 : 2;
                ur stack = computer.a(slotIndex);
                if (stack != null && stack.b() instanceof ItemFloppy) {
                    // Nil comes back unless every level exists: an ItemFloppy, its bq, the display
                    // entry, and Name inside it.
                    if (stack.o() && stack.p().b("display")) {
                        bq display = stack.p().l("display");
                        if (display.b("Name")) return LuaValue.valueOf(display.i("Name"));
                    }
                }
                return LuaValue.NIL;
            }
        });

        library.set("write", new ThreeArgFunction() {
            public LuaValue call(LuaValue driveId, LuaValue path, LuaValue content) {
                String uuid = getFloppyUUID(driveId.checkint());
                if (uuid == null) return LuaValue.NIL;
                try {
                    // path and content go through tojstring rather than a checked string, so a Lua
                    // number is written as its text. A path outside the root yields false, and any
                    // exception yields nil.
                    return LuaValue.valueOf(FileSystemAPI.writeFile(uuid, path.tojstring(), content.tojstring()));
                } catch (Exception e) { return LuaValue.NIL; }
            }
        });

        library.set("read", new TwoArgFunction() {
            public LuaValue call(LuaValue driveId, LuaValue path) {
                String uuid = getFloppyUUID(driveId.checkint());
                if (uuid == null) return LuaValue.NIL;
                try {
                    String data = FileSystemAPI.readFile(uuid, path.tojstring());
                    // A missing file and an exception both give nil, so Lua cannot tell them
                    // apart.
                    return data != null ? LuaValue.valueOf(data) : LuaValue.NIL;
                } catch (Exception e) { return LuaValue.NIL; }
            }
        });

        library.set("list", new TwoArgFunction() {
            public LuaValue call(LuaValue driveId, LuaValue path) {
                String uuid = getFloppyUUID(driveId.checkint());
                if (uuid == null) return LuaValue.NIL;
                try {
                    String[] files = FileSystemAPI.list(uuid, path.tojstring());
                    LuaValue list = tableOf();
                    // Names fill a Lua array starting at index 1. A missing or out-of-root folder
                    // gives an empty table, since FileSystemAPI.list returns an empty array in
                    // that case.
                    for(int i=0; i<files.length; i++) list.set(i+1, LuaValue.valueOf(files[i]));
                    return list;
                } catch (Exception e) { return LuaValue.NIL; }
            }
        });

        library.set("isPresent", new OneArgFunction() {
            public LuaValue call(LuaValue driveId) {
                // True exactly when ItemFloppy.getDiskUUID returns a non-null value for the ur at
                // the mapped index.
                return LuaValue.valueOf(getFloppyUUID(driveId.checkint()) != null);
            }
        });

        // The same table is stored in env as disk and also returned.
        env.set("disk", library);
        return library;
    }
}
