/*
 * Keeps a fixed-size array of ur slots behind the la accessor methods, a click handler that moves
 * one unit at a time between a held stack and the slots, and saving of the slots under "Items".
 * Subclasses set the slot count through the constructor and restrict slots by overriding
 * isItemValidForSlot. They add their own saved fields through writeMachineNBT and readMachineNBT,
 * which run after the slots are written or read. Both a(int, int) and a(int, ur) end with d(),
 * which calls k.i at l, m, n when k is set.
 */
package com.belvelio.blocks;

import unnamed.any;
import unnamed.bq;
import unnamed.by;
import unnamed.la;
import unnamed.qx;
import unnamed.ur;

public abstract class TileEntityMachineBase
        extends any
        implements la, BlockMachine.IClickInventoryMachine {
    /**
     * Sized by the constructor; a(bq) rebuilds it with k_(), which returns the current length, so
     * loading keeps the size set here.
     */
    protected ur[] inventory;

    public TileEntityMachineBase(int size) {
        this.inventory = new ur[size];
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
        // A request for at least the whole a value takes the stack itself and empties the slot. A
        // smaller one, for example 2 from 5, splits through the stack's a(amount), and the slot is
        // cleared only if that leaves 0.
        if (this.inventory[slot].a <= amount) {
            stack = this.inventory[slot];
            this.inventory[slot] = null;
        } else {
            stack = this.inventory[slot].a(amount);
            if (this.inventory[slot].a == 0) {
                this.inventory[slot] = null;
            }
        }
        d();
        return stack;
    }

    public ur a_(int slot) {
        return null;
    }

    public void a(int slot, ur stack) {
        this.inventory[slot] = stack;
        // Clamps to c(), so a stack whose a is 70 is stored with 64.
        if ((stack != null) && (stack.a > c())) {
            stack.a = c();
        }
        d();
    }

    public int c() {
        return 64;
    }

    public boolean a_(qx player) {
        return (this.k == null) || (this.k.q(this.l, this.m, this.n) == this);
    }

    public void l_() {
    }

    public void f() {
    }

    /**
     * With an empty hand, gives back the highest-numbered filled slot; otherwise puts one unit
     * into the first empty slot that isItemValidForSlot accepts. Returns true on every path, even
     * when nothing moves.
     */
    public boolean handleClick(qx player, ur held) {
        if (held == null) {
            for (int i = this.inventory.length - 1; i >= 0; i--) {
                if (this.inventory[i] != null) {
                    player.bJ.a(player.bJ.c, this.inventory[i]);
                    a(i, null);
                    return true;
                }
            }
            return true;
        }
        for (int i = 0; i < this.inventory.length; i++) {
            if ((isItemValidForSlot(i, held)) && (this.inventory[i] == null)) {
                // moved comes from held.l() with its a forced to 1, and held then loses one, so 3
                // becomes 2; at 0, the player's bJ.c slot is set to null.
                ur moved = held.l();
                moved.a = 1;
                a(i, moved);
                held.a -= 1;
                if (held.a <= 0) {
                    player.bJ.a(player.bJ.c, null);
                }
                return true;
            }
        }
        return true;
    }

    protected boolean isItemValidForSlot(int slot, ur stack) {
        return true;
    }

    public void d() {
        if (this.k != null) {
            this.k.i(this.l, this.m, this.n);
        }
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

        // Subclass fields go into the same nbt as Items, so their keys must differ from "Items".
        writeMachineNBT(nbt);
    }

    public void a(bq nbt) {
        super.a(nbt);
        by itemList = nbt.m("Items");
        this.inventory = new ur[k_()];
        for (int i = 0; i < itemList.c(); i++) {
            bq tag = (bq) itemList.b(i);
            int slot = tag.c("Slot");
            // Entries whose Slot lies outside 0 to length minus one are skipped.
            if ((slot >= 0) && (slot < this.inventory.length)) {
                this.inventory[slot] = ur.a(tag);
            }
        }

        readMachineNBT(nbt);
    }

    protected void writeMachineNBT(bq nbt) {
    }

    protected void readMachineNBT(bq nbt) {
    }
}
