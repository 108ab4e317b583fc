/*
 * Builds the layout for a computer tile entity. A TileEntityZ32 gets two restricted entries, index
 * 0 for hard disks and index 1 for CDs, while any other computer gets three plain sr entries at
 * indices 0 to 2. Both layouts then add the player's 36 inventory indices. The tile entity is kept
 * in a field so that a(qx) can defer to its a_ check.
 */
package com.belvelio.computer;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.blocks.TileEntityZ32;
import com.belvelio.items.ItemZ32Storage;

import unnamed.qw;
import unnamed.qx;
import unnamed.rq;
import unnamed.sr;
import unnamed.ur;

public class ContainerComputer extends rq {
    protected TileEntityComputer tileEntity;

    public ContainerComputer(qw playerInv, TileEntityComputer te) {
        tileEntity = te;
        
        // 检查是否是Z-32计算机
        if (te instanceof TileEntityZ32) {
            // Z-32: 只显示硬盘和光驱
            a(new Z32HardDiskSlot(te, 0, 57, 34));  // 硬盘槽位
            // The Z-32 layout skips x = 79, so the middle position that the other layout uses for
            // index 1 stays empty.
            a(new Z32CdSlot(te, 1, 101, 34));       // 光驱槽位
        } else {
            // 普通计算机：显示原有的3个槽位
            a(new sr(te, 0, 57, 34));   // 硬盘槽位
            a(new sr(te, 1, 79, 34));   // 软盘槽位1
            a(new sr(te, 2, 101, 34));  // 软盘槽位2
        }
        
        // 玩家物品栏
        for (int y = 0; y < 3; y++) { 
            for (int x = 0; x < 9; x++) { 
                // Rows y = 0 to 2 cover player indices 9 to 35 at 18-unit spacing; for example, x
                // = 2 and y = 1 give index 20 at (44, 102).
                a(new sr(playerInv, x + y * 9 + 9, 8 + x * 18, 84 + y * 18)); 
            } 
        }
        // Indices 0 to 8 form their own row at y = 142, below the three-row block, which ends at
        // 84 + 2 * 18 = 120.
        for (int x = 0; x < 9; x++) { 
            a(new sr(playerInv, x, 8 + x * 18, 142)); 
        }
    }
    
    /**
     * Z-32硬盘槽位（只接受硬盘）
     */
    private static class Z32HardDiskSlot extends sr {
        public Z32HardDiskSlot(TileEntityComputer te, int slot, int x, int y) {
            super(te, slot, x, y);
        }
        
        /**
         * A ur is accepted only when ItemZ32Storage.isHardDisk returns true; the CD entry below
         * does the same with isCdRom.
         */
        public boolean a(ur stack) {
            return ItemZ32Storage.isHardDisk(stack);
        }
        
        public int a() {
            return 1; // Z-32只能放一个硬盘
        }
    }
    
    /**
     * Z-32光驱槽位（只接受光盘）
     */
    private static class Z32CdSlot extends sr {
        public Z32CdSlot(TileEntityComputer te, int slot, int x, int y) {
            super(te, slot, x, y);
        }
        
        public boolean a(ur stack) {
            return ItemZ32Storage.isCdRom(stack);
        }
        
        public int a() {
            return 1; // Z-32只能放一张光盘
        }
    }

    public boolean a(qx player) { 
        return tileEntity.a_(player); 
    }
    public ur b(qx player, int slotIndex) { 
        return null; 
    }
}
