/*
 * Builds the layout for a TelephoneSession. The session is first bound to playerInv.g(), and then
 * three single-item entries are added at session indices 0, 1 and 2. They accept an ItemHardDisk,
 * a battery as judged by TelephoneSession.isBattery, and an ItemSimCard. The player's 36 inventory
 * indices follow in the same grid the computer layout uses, and b(qx) saves the session back after
 * its superclass call.
 */
package com.belvelio.computer;

import com.belvelio.items.ItemHardDisk;
import com.belvelio.items.ItemSimCard;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.sr;
import unnamed.ur;

public class ContainerTelephone extends rq {
    private TelephoneSession session;

    public ContainerTelephone(qw playerInv, TelephoneSession sess) {
        this.session = sess;
        // Binding comes before the entries are added, and all three entries wrap this same
        // session.
        this.session.bindToStack(playerInv.g());

        a(new HardDiskSlot(session, 0, 57, 34));
        a(new BatterySlot(session, 1, 79, 34));
        a(new SimSlot(session, 2, 101, 34));

        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                a(new sr(playerInv, x + y * 9 + 9, 8 + x * 18, 84 + y * 18));
            }
        }

        for (int x = 0; x < 9; x++) {
            a(new sr(playerInv, x, 8 + x * 18, 142));
        }
    }

    /**
     * Returns true for any player; there is no tile entity here to ask, unlike in the computer
     * layout.
     */
    public boolean a(qx player) { return true; }

    public ur b(qx player, int slotIndex) { return null; }

    @Override
    public void b(qx player) {
        // The superclass b runs first and saveToBackingStack second, so the save happens only
        // after super.b has finished.
        super.b(player);
        this.session.saveToBackingStack();
    }

    private static class HardDiskSlot extends sr {
        public HardDiskSlot(TelephoneSession session, int slot, int x, int y) {
            super(session, slot, x, y);
        }

        public boolean a(ur stack) {
            // A null ur is rejected before stack.b() is called. The SIM entry uses the same guard,
            // while the battery entry leaves null handling to TelephoneSession.isBattery.
            return stack != null && stack.b() instanceof ItemHardDisk;
        }

        public int a() {
            return 1;
        }
    }

    private static class BatterySlot extends sr {
        public BatterySlot(TelephoneSession session, int slot, int x, int y) {
            super(session, slot, x, y);
        }

        public boolean a(ur stack) {
            return TelephoneSession.isBattery(stack);
        }

        public int a() {
            return 1;
        }
    }

    private static class SimSlot extends sr {
        public SimSlot(TelephoneSession session, int slot, int x, int y) {
            super(session, slot, x, y);
        }

        public boolean a(ur stack) {
            return stack != null && stack.b() instanceof ItemSimCard;
        }

        public int a() {
            return 1;
        }
    }
}
