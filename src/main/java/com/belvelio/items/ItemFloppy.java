/*
 * Floppy-disk item whose identity is a random UUID string kept in the stack's tag under "UUID",
 * created once and then reused by getDiskUUID and shown in the tooltip.
 */
package com.belvelio.items;

import java.util.List;
import java.util.UUID;

import unnamed.bq;
import unnamed.qx;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;
import unnamed.yc;

public class ItemFloppy extends up {
  public ItemFloppy(int id) {
    super(id);
    d(1);
    b("floppyDisk");
    a(tj.d);
    setTextureFile("/com/belvelio/textures/items.png");
    b(2, 0);
  }

  @Override
  public void d(ur stack, yc world, qx player) {
    if (stack.d == null) {
      stack.d(new bq());
    }
    if (!stack.d.b("UUID")) {
      stack.d.a("UUID", UUID.randomUUID().toString());
    }
  }

  /**
   * Returns null for null or non-floppy stacks; otherwise reading creates the tag and UUID when
   * absent, so calling it can modify the stack.
   */
  public static String getDiskUUID(ur stack) {
    if (stack == null || !(stack.b() instanceof ItemFloppy)) return null;
    if (stack.d == null) {
      stack.d(new bq());
    }
    if (!stack.d.b("UUID")) {
      stack.d.a("UUID", UUID.randomUUID().toString());
    }
    return stack.d.i("UUID");
  }

  @Override
  public void a(ur stack, qx player, List list, boolean advanced) {
    // The tooltip only shows an existing UUID and never creates one.
    if (stack.d != null && stack.d.b("UUID")) {
      list.add("§7" + stack.d.i("UUID"));
    }
  }
}
