/*
 * Processor-press item that stores a code string under the "Code" tag, normalised by trimming and
 * upper-casing on both write and read, so " ab1 " is stored and returned as "AB1".
 */
package com.belvelio.items;

import com.belvelio.main.Main;

import java.util.List;

import unnamed.bq;
import unnamed.qx;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;

public class ItemProcessorPress extends up {
  public static final String TAG_CODE = "Code";

  public ItemProcessorPress(int id) {
    super(id);
    d(1);
    b("processorPress");
    a(tj.d);
    setTextureFile("/com/belvelio/textures/items.png");
    b(0, 1);
  }

  /**
   * Builds a one-item stack of Main.processorPress and writes the code through setData.
   */
  public static ur create(String code) {
    ur stack = new ur(Main.processorPress, 1, 0);
    setData(stack, code);
    return stack;
  }

  public static void setData(ur stack, String code) {
    if (stack == null || !(stack.b() instanceof ItemProcessorPress)) return;
    if (!stack.o()) {
      stack.d(new bq());
    }
    // A null code is stored as an empty string, which getCode later reports as null.
    stack.p().a(TAG_CODE, code == null ? "" : normalizeCode(code));
  }

  public static String getCode(ur stack) {
    if (stack == null || !(stack.b() instanceof ItemProcessorPress) || !stack.o()) return null;
    String code = stack.p().i(TAG_CODE);
    // Both a missing tag and an empty stored code yield null.
    return code == null || code.length() == 0 ? null : normalizeCode(code);
  }

  public static String normalizeCode(String code) {
    return code == null ? "" : code.trim().toUpperCase();
  }

  @Override
  public void a(ur stack, qx player, List list, boolean advanced) {
    String code = getCode(stack);
    if (code != null) {
      // The tooltip only shows that a code is present, not the code itself.
      list.add("Programmed");
    }
  }
}
