/*
 * Exposes a two-slot machine to computers as the press_printer peripheral, whose three methods are
 * chosen by index into METHODS. printPress uses one plastic from slot 0 to make a press from a
 * code string and puts it in slot 1. hasPlastic and getOutput only report whether a slot is
 * filled. By hand click, only slot 0 accepts items, and only plastic.
 */
package com.belvelio.blocks;

import com.belvelio.items.ItemProcessorPress;
import com.belvelio.main.ProcessorRecipes;

import dan200.computer.api.IComputerAccess;
import dan200.computer.api.IPeripheral;

import unnamed.ur;

public class TileEntityPressPrinter
        extends TileEntityMachineBase
        implements IPeripheral {
    private static final int SLOT_PLASTIC = 0;
    private static final int SLOT_OUTPUT = 1;
    private static final String[] METHODS = {
            "printPress", "hasPlastic", "getOutput"};

    public TileEntityPressPrinter() {
        super(2);
    }

    public String b() {
        return "Press Printer";
    }

    public String getType() {
        return "press_printer";
    }

    public String[] getMethodNames() {
        return METHODS;
    }

    public Object[] callMethod(IComputerAccess computer, int method, Object[] args)
            throws Exception {
        // Indexes follow METHODS order; any other index returns null.
        if (method == 0) {
            if ((args == null) || (args.length < 1)) {
                return new Object[]{Boolean.valueOf(false), "missing_arguments"};
            }
            // String.valueOf turns any first argument into a code string.
            return printPress(String.valueOf(args[0]));
        }
        if (method == 1) {
            return new Object[]{Boolean.valueOf(a(SLOT_PLASTIC) != null)};
        }
        if (method == 2) {
            return getOutputInfo();
        }
        return null;
    }

    private Object[] printPress(String code) {
        // Output is checked first, so a filled slot 1 reports output_full even with no plastic.
        // One plastic is taken through a(int, int) before the press is stored, and both steps call
        // d().
        if (a(SLOT_OUTPUT) != null) {
            return new Object[]{Boolean.valueOf(false), "output_full"};
        }
        ur plastic = a(SLOT_PLASTIC);
        if (!ProcessorRecipes.isPlastic(plastic)) {
            return new Object[]{Boolean.valueOf(false), "no_plastic"};
        }
        ur press = ItemProcessorPress.create(code);
        a(SLOT_PLASTIC, 1);
        a(SLOT_OUTPUT, press);
        return new Object[]{Boolean.valueOf(true)};
    }

    private Object[] getOutputInfo() {
        ur output = a(SLOT_OUTPUT);
        if (output == null) {
            return new Object[]{Boolean.valueOf(false)};
        }
        return new Object[]{Boolean.valueOf(true)};
    }

    protected boolean isItemValidForSlot(int slot, ur stack) {
        // Slot 1 never accepts items by hand, so only printPress fills it.
        return (slot == SLOT_PLASTIC) && (ProcessorRecipes.isPlastic(stack));
    }

    public boolean canAttachToSide(int side) {
        return true;
    }

    public void attach(IComputerAccess computer) {
    }

    public void detach(IComputerAccess computer) {
    }
}
