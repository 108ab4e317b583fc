/*
 * One item class covers three storage kinds, chosen by the storageType given to the constructor.
 * The static predicates check both the item class and the type, and readability, writability and
 * capacity are all built from those predicates. Hard disks and CD-ROMs are readable, only hard
 * disks are writable, and a blank CD has capacity but can be neither read nor written. Each
 * stack's identity is a UUID under "UUID", created on first access.
 */
package com.belvelio.items;

import com.belvelio.computer.RawDiskAPI;

import java.util.List;
import java.util.UUID;

import unnamed.bq;
import unnamed.qx;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;

public class ItemZ32Storage extends up {
  /**
   * The three type values are compared by value only; a storageType outside 0 to 2 matches no
   * predicate.
   */
  public static final int TYPE_HARD_DISK = 0;
  public static final int TYPE_BLANK_CD = 1;
  public static final int TYPE_CD_ROM = 2;

  private final int storageType;
  private final String displayName;
  private final int iconIndex;

  public ItemZ32Storage(int id, int storageType, String name, int iconIndex) {
    super(id);
    this.storageType = storageType;
    this.displayName = name;
    this.iconIndex = iconIndex;

    d(1);
    b(name);
    a(tj.d);
    setTextureFile("/com/belvelio/textures/items.png");
    c(iconIndex);
  }

  public int getStorageType() {
    return storageType;
  }

  /**
   * Every damage value gets the same icon.
   */
  @Override
  public int b(int damage) {
    return iconIndex;
  }

  public static boolean isHardDisk(ur stack) {
    return stack != null
        && stack.b() instanceof ItemZ32Storage
        && ((ItemZ32Storage) stack.b()).storageType == TYPE_HARD_DISK;
  }

  public static boolean isBlankCd(ur stack) {
    return stack != null
        && stack.b() instanceof ItemZ32Storage
        && ((ItemZ32Storage) stack.b()).storageType == TYPE_BLANK_CD;
  }

  public static boolean isCdRom(ur stack) {
    return stack != null
        && stack.b() instanceof ItemZ32Storage
        && ((ItemZ32Storage) stack.b()).storageType == TYPE_CD_ROM;
  }

  public static boolean isReadable(ur stack) {
    return isHardDisk(stack) || isCdRom(stack);
  }

  public static boolean isWritable(ur stack) {
    return isHardDisk(stack);
  }

  /**
   * Hard disks hold 16777216 bytes (16384 KiB) and CDs 1474560 bytes (1440 KiB); anything else
   * reports 0.
   */
  public static long getCapacity(ur stack) {
    if (isHardDisk(stack)) return RawDiskAPI.Z32_HARD_DISK_BYTES;
    if (isBlankCd(stack) || isCdRom(stack)) return RawDiskAPI.Z32_CD_BYTES;
    return 0;
  }

  public static String getDiskUUID(ur stack) {
    // Returns null for null or foreign stacks; otherwise it creates the tag and UUID when missing,
    // so reading modifies the stack.
    if (stack == null || !(stack.b() instanceof ItemZ32Storage)) return null;

    if (!stack.o()) stack.d(new bq());
    if (!stack.p().b("UUID")) stack.p().a("UUID", UUID.randomUUID().toString());
    return stack.p().i("UUID");
  }

  @Override
  public void a(ur stack, qx player, List list, boolean advanced) {
    // The tooltip calls getDiskUUID, so merely displaying it assigns a UUID to a stack that has
    // none.
    String uuid = getDiskUUID(stack);
    if (uuid != null) {
      list.add("§7" + uuid);
    }
    // Integer division by 1024, so an unrecognised type shows "0 KiB".
    list.add((getCapacity(stack) / 1024) + " KiB");
    if (storageType == TYPE_CD_ROM) {
      list.add("Read-only");
    }
    if (storageType == TYPE_BLANK_CD) {
      list.add("Blank");
    }
  }
}
