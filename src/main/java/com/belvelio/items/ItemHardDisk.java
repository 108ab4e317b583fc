/*
 * Hard-disk item whose identity is a random UUID stored under "diskUUID", created on the first
 * getDiskUUID call and shown in the tooltip once present.
 */
package com.belvelio.items;

import java.util.List;
import java.util.UUID;

import unnamed.bq;
import unnamed.qx;
import unnamed.up;
import unnamed.ur;

public class ItemHardDisk extends up {
  public ItemHardDisk(int id) {
    super(id);
    d(1);
    b("hardDisk");
    setTextureFile("/com/belvelio/textures/items.png");
    b(3, 0);
  }

  /**
   * Unlike the other disk items, this performs no null or item-type check before creating the tag
   * and UUID.
   */
  public static String getDiskUUID(ur stack) {
    if (!stack.o()) {
      stack.d(new bq());
    }
    if (!stack.p().b("diskUUID")) {
      stack.p().a("diskUUID", UUID.randomUUID().toString());
    }
    return stack.p().i("diskUUID");
  }

  @Override
  public void a(ur stack, qx player, List list, boolean advanced) {
    if (stack.o() && stack.p().b("diskUUID")) {
      list.add("§7" + stack.p().i("diskUUID"));
    }
  }
}
