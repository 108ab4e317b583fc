/*
 * Runs a two-slot block exposed to computers as the sim_programmer peripheral, with six methods
 * chosen by index into METHODS. registerSim builds a new ur of Main.simCard from a number, a
 * time-based ICCID and a tooltip, then either stores it in slot 1 or drops it into k as a px.
 * ejectSim and destroySim empty slot 1, by dropping the card or by discarding it. The peripheral
 * methods use slot 1 only. The class carries its own copy of the machine slot methods, with a
 * limit of 16 and a distance test in a_(qx).
 */
package com.belvelio.blocks;

import com.belvelio.items.ItemSimCard;
import com.belvelio.main.Main;

import dan200.computer.api.IComputerAccess;
import dan200.computer.api.IPeripheral;

import unnamed.any;
import unnamed.bq;
import unnamed.by;
import unnamed.la;
import unnamed.px;
import unnamed.qx;
import unnamed.s;
import unnamed.ur;

public class TileEntitySimProgrammer
        extends any
        implements la, IPeripheral {
    private static final String[] METHODS = {
            "registerSim", "hasBlank", "getSimNumber", "ejectSim", "isSimPresent", "destroySim"};
    private ur[] inventory = new ur[2];

    public String getType() {
        return "sim_programmer";
    }

    public String[] getMethodNames() {
        return METHODS;
    }

    public Object[] callMethod(IComputerAccess computer, int method, Object[] args)
            throws Exception {
        // registerSim needs three arguments: the eject flag, the phone number and the tooltip.
        if (method == 0) {
            if ((args == null) || (args.length < 3)) {
                return new Object[]{Boolean.valueOf(false), "missing_arguments"};
            }
            return registerSim(toBoolean(args[0]), toLong(args[1]), String.valueOf(args[2]));
        }
        if (method == 1) {
            return new Object[]{Boolean.valueOf(true)};
        }
        if (method == 2) {
            return new Object[]{ItemSimCard.getNumber(a(1))};
        }
        if (method == 3) {
            return ejectSim();
        }
        if (method == 4) {
            return new Object[]{Boolean.valueOf(isSimPresent())};
        }
        if (method == 5) {
            return destroySim();
        }
        return null;
    }

    private Object[] registerSim(boolean eject, long phoneNumber, String tooltip)
            throws Exception {
        // Without eject, the new card goes to slot 1, so an occupied slot fails; with eject, a
        // card already there stays.
        if ((!eject) && (isSimPresent())) {
            return new Object[]{Boolean.valueOf(false), "output_full"};
        }
        // The prefix plus the current time in whole seconds, so the value changes only once per
        // second.
        String iccid = "8969" + String.valueOf(System.currentTimeMillis() / 1000L);
        ur programmed = new ur(Main.simCard, 1, 0);
        // The phone number passes through a long, so "0123" is stored as "123".
        ItemSimCard.assignRegisteredSim(programmed, String.valueOf(phoneNumber), iccid, tooltip);
        if (eject) {
            // A failed drop stores nothing and returns no_world; the ICCID is returned only on
            // success.
            if (!dropSim(programmed)) {
                return new Object[]{Boolean.valueOf(false), "no_world"};
            }
        } else {
            a(1, programmed);
        }
        d();
        return new Object[]{iccid};
    }

    private Object[] ejectSim() {
        ur stack = a(1);
        if (stack == null) {
            return new Object[]{Boolean.valueOf(false), "no_sim"};
        }
        // The slot is cleared only after a successful drop, so a failure keeps the card.
        if (!dropSim(stack)) {
            return new Object[]{Boolean.valueOf(false), "no_world"};
        }
        a(1, null);
        d();
        return new Object[]{Boolean.valueOf(true)};
    }

    private boolean isSimPresent() {
        return a(1) != null;
    }

    private Object[] destroySim() {
        if (!isSimPresent()) {
            return new Object[]{Boolean.valueOf(false), "no_sim"};
        }
        a(1, null);
        d();
        return new Object[]{Boolean.valueOf(true)};
    }

    private boolean dropSim(ur stack) {
        // Fails when k is null, when k.I is true, or with no stack; callers report this as
        // no_world.
        if ((this.k == null) || (this.k.I) || (stack == null)) {
            return false;
        }
        // The px is placed at player.b()'s coordinates when k.a(l, m, n, 20.0) returns a qx, and
        // otherwise at l + 0.5, m + 1.0, n + 0.5.
        qx player = this.k.a(this.l, this.m, this.n, 20.0D);
        px entity;
        if (player != null) {
            s playerCoords = player.b();
            entity = new px(this.k, playerCoords.a, playerCoords.b, playerCoords.c, stack.l());
        } else {
            entity = new px(this.k, this.l + 0.5D, this.m + 1.0D, this.n + 0.5D,
                    stack.l());
        }
        entity.b = 1;
        this.k.d(entity);
        return true;
    }

    private boolean toBoolean(Object arg) {
        if ((arg instanceof Boolean)) {
            return ((Boolean) arg).booleanValue();
        }
        // Boolean.valueOf accepts only "true" in any case, so "1" or "yes" give false.
        return Boolean.valueOf(String.valueOf(arg)).booleanValue();
    }

    private long toLong(Object arg) {
        if ((arg instanceof Number)) {
            // Numbers are truncated, so 5551234.9 becomes 5551234; anything else must parse as a
            // long, or a NumberFormatException leaves callMethod.
            return ((Number) arg).longValue();
        }
        return Long.parseLong(String.valueOf(arg));
    }

    public boolean canAttachToSide(int side) {
        return true;
    }

    public void attach(IComputerAccess computer) {
    }

    public void detach(IComputerAccess computer) {
    }

    public int k_() {
        return this.inventory.length;
    }

    public ur a(int slot) {
        return this.inventory[slot];
    }

    public ur a(int slot, int amount) {
        if (this.inventory[slot] == null) {
            return null;
        }
        ur stack;
        if (this.inventory[slot].a <= amount) {
            stack = this.inventory[slot];
            this.inventory[slot] = null;
        } else {
            stack = this.inventory[slot].a(amount);
            if (this.inventory[slot].a == 0) {
                this.inventory[slot] = null;
            }
        }
        return stack;
    }

    public ur a_(int slot) {
        return null;
    }

    public void a(int slot, ur stack) {
        this.inventory[slot] = stack;
        // Clamps to c(), so a stack whose a is 20 is stored with 16.
        if ((stack != null) && (stack.a > c())) {
            stack.a = c();
        }
        d();
    }

    public String b() {
        return "SIM Programmer";
    }

    public int c() {
        return 16;
    }

    public void d() {
        if (this.k != null) {
            this.k.i(this.l, this.m, this.n);
        }
    }

    public boolean a_(qx player) {
        // Requires that k.q at l, m, n still returns this and that player.e to l, m, n, each plus
        // 0.5, is at most 64.0.
        return (this.k.q(this.l, this.m, this.n) == this) &&
                (player.e(this.l + 0.5D, this.m + 0.5D, this.n + 0.5D) <= 64.0D);
    }

    public void l_() {
    }

    public void f() {
    }

    public void b(bq nbt) {
        super.b(nbt);
        by itemList = new by();
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null) {
                bq tag = new bq();
                tag.a("Slot", (byte) i);
                this.inventory[i].b(tag);
                itemList.a(tag);
            }
        }
        nbt.a("Items", itemList);
    }

    public void a(bq nbt) {
        super.a(nbt);
        by itemList = nbt.m("Items");
        // k_() returns the current length, so the array stays at 2; stored Slot bytes outside 0 to
        // 1 are skipped.
        this.inventory = new ur[k_()];
        for (int i = 0; i < itemList.c(); i++) {
            bq tag = (bq) itemList.b(i);
            byte slot = tag.c("Slot");
            if ((slot >= 0) && (slot < this.inventory.length)) {
                this.inventory[slot] = ur.a(tag);
            }
        }
    }
}
