/*
 * Runs a powered crafting machine with three slots. Each g() pass with k.I false spends 10 stored
 * energy to advance progress by one while canCraft holds; at 100, it uses up one silicon plate and
 * adds the processor chosen by the press's code to the output. Energy comes in through the
 * IEnergySink methods, up to a cap of 10000. The machine joins the energy network on its first g()
 * pass and leaves it on w_ or chunk unload, tracked by addedToEnergyNet; energy and progress are
 * saved through the base class hooks.
 */
package com.belvelio.blocks;

import com.belvelio.items.ItemProcessorPress;
import com.belvelio.main.ProcessorRecipes;

import ic2.api.Direction;
import ic2.api.energy.event.EnergyTileLoadEvent;
import ic2.api.energy.event.EnergyTileUnloadEvent;
import ic2.api.energy.tile.IEnergySink;

import net.minecraftforge.common.MinecraftForge;

import unnamed.any;
import unnamed.bq;
import unnamed.ur;

public class TileEntitySiliconPrinter extends TileEntityMachineBase implements IEnergySink {
    private static final int SLOT_SILICON = 0;
    private static final int SLOT_PRESS = 1;
    private static final int SLOT_OUTPUT = 2;
    private static final int MAX_ENERGY = 10000;
    private static final int MAX_PROGRESS = 100;
    private static final int EU_PER_TICK = 10;
    private static final int MAX_INPUT = 32;
    private int energy;
    private int progress;
    /**
     * Not saved, so after loading, g() posts the load event again.
     */
    private boolean addedToEnergyNet;

    public TileEntitySiliconPrinter() {
        super(3);
    }

    public String b() {
        return "Silicon Laser Printer";
    }

    public void g() {
        if ((this.k == null) || (this.k.I))
            return;
        if (!this.addedToEnergyNet) {
            addToEnergyNet();
        }
        // One craft takes 100 passes at 10 each, 1000 energy, so a full buffer covers 10 crafts.
        if ((canCraft()) && (this.energy >= EU_PER_TICK)) {
            this.energy -= EU_PER_TICK;
            this.progress += 1;
            if (this.progress >= MAX_PROGRESS) {
                this.progress = 0;
                craftProcessor();
            }
            d();
        } else if (this.progress != 0) {
            this.progress = 0;
            d();
        }
    }

    public boolean acceptsEnergyFrom(any emitter, Direction direction) {
        return true;
    }

    public int demandsEnergy() {
        return MAX_ENERGY - this.energy;
    }

    public int injectEnergy(Direction directionFrom, int amount) {
        // Returns what did not fit: with 9990 stored, an offer of 32 takes 10 and hands back 22.
        int accepted = Math.min(amount, MAX_ENERGY - this.energy);
        this.energy += accepted;
        if (accepted > 0) {
            d();
        }
        return amount - accepted;
    }

    public int getMaxSafeInput() {
        return MAX_INPUT;
    }

    public int getEnergy() {
        return this.energy;
    }

    public int getMaxEnergy() {
        return MAX_ENERGY;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getMaxProgress() {
        return MAX_PROGRESS;
    }

    public int getEnergyScaled(int scale) {
        // Integer division: 5000 energy at scale 14 gives 7.
        return this.energy * scale / MAX_ENERGY;
    }

    public int getProgressScaled(int scale) {
        return this.progress * scale / MAX_PROGRESS;
    }

    public void setGuiEnergy(int energy) {
        this.energy = energy;
    }

    public void setGuiProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAddedToEnergyNet() {
        return this.addedToEnergyNet;
    }

    public void w_() {
        removeFromEnergyNet();
        super.w_();
    }

    public void onChunkUnload() {
        removeFromEnergyNet();
        super.onChunkUnload();
    }

    private void addToEnergyNet() {
        if ((this.addedToEnergyNet) || (this.k == null) || (this.k.I))
            return;
        MinecraftForge.EVENT_BUS.post(new EnergyTileLoadEvent(this));
        this.addedToEnergyNet = true;
    }

    private void removeFromEnergyNet() {
        // Skipped when the machine was never added or k.I is true, matching the checks in
        // addToEnergyNet, so no unload event is posted without a load.
        if ((!this.addedToEnergyNet) || (this.k == null) || (this.k.I))
            return;
        MinecraftForge.EVENT_BUS.post(new EnergyTileUnloadEvent(this));
        this.addedToEnergyNet = false;
    }

    private boolean canCraft() {
        if (!ProcessorRecipes.isSiliconPlate(a(SLOT_SILICON))) {
            return false;
        }
        ur press = a(SLOT_PRESS);
        ur result = ProcessorRecipes.getProcessorForCode(ItemProcessorPress.getCode(press));
        if (result == null) {
            return false;
        }
        ur output = a(SLOT_OUTPUT);
        // The output must be empty, or match the result on c and j() with its a still below its
        // d().
        return (output == null) || ((output.c == result.c) && (output.j() == result.j()) && (output.a < output.d()));
    }

    private void craftProcessor() {
        ur press = a(SLOT_PRESS);
        ur result = ProcessorRecipes.getProcessorForCode(ItemProcessorPress.getCode(press));
        if (result == null) {
            return;
        }
        // The press in slot 1 stays; each craft uses one silicon plate. An existing output has its
        // a raised by one and is stored again through a(int, ur), which clamps it to c().
        a(SLOT_SILICON, 1);
        ur output = a(SLOT_OUTPUT);
        if (output == null) {
            a(SLOT_OUTPUT, result);
        } else {
            output.a += 1;
            a(SLOT_OUTPUT, output);
        }
    }

    protected boolean isItemValidForSlot(int slot, ur stack) {
        if (slot == SLOT_SILICON) {
            return ProcessorRecipes.isSiliconPlate(stack);
        }
        if (slot == SLOT_PRESS) {
            return (stack != null) && (stack.b() instanceof ItemProcessorPress);
        }
        // Slot 2 accepts nothing by hand.
        return false;
    }

    protected void writeMachineNBT(bq nbt) {
        nbt.a("Energy", this.energy);
        nbt.a("Progress", this.progress);
    }

    protected void readMachineNBT(bq nbt) {
        this.energy = nbt.e("Energy");
        this.progress = nbt.e("Progress");
    }
}
