/*
 * SIM-card item that keeps its data as strings in the stack's tag. assignNumber writes the number,
 * MNC and player, while assignRegisteredSim writes the number, ICCID and tooltip, so a card holds
 * one set of these fields or both. The getters return null for null or non-SIM stacks, for stacks
 * without a tag and for empty strings, and a card counts as blank while it has no number.
 */
package com.belvelio.items;

import java.util.List;

import unnamed.bq;
import unnamed.qx;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;

public class ItemSimCard extends up {
  public static final String TAG_NUMBER = "Number";
  public static final String TAG_MNC = "MNC";
  public static final String TAG_PLAYER = "Player";
  public static final String TAG_ICCID = "ICCID";
  public static final String TAG_TOOLTIP = "Tooltip";

  public ItemSimCard(int id) {
    super(id);
    d(1);
    b("simCard");
    a(tj.d);
    setTextureFile("/com/belvelio/textures/items.png");
    b(1, 0);
  }

  public static boolean isBlank(ur stack) {
    // False for null or non-SIM stacks, so it means "a SIM card without a number" rather than just
    // "no number".
    return stack != null && stack.b() instanceof ItemSimCard && getNumber(stack) == null;
  }

  public static String getNumber(ur stack) {
    if (stack == null || !(stack.b() instanceof ItemSimCard)) return null;
    if (!stack.o()) return null;
    String number = stack.p().i(TAG_NUMBER);
    return number == null || number.length() == 0 ? null : number;
  }

  public static void assignNumber(ur stack, String number, String mnc, String player) {
    if (stack == null || !(stack.b() instanceof ItemSimCard)) return;
    if (!stack.o()) {
      // The tag is created on demand so the writes below always have a target; existing keys are
      // overwritten.
      stack.d(new bq());
    }
    stack.p().a(TAG_NUMBER, number);
    stack.p().a(TAG_MNC, mnc);
    stack.p().a(TAG_PLAYER, player);
  }

  public static void assignRegisteredSim(
      ur stack, String number, String iccid, String tooltip) {
    if (stack == null || !(stack.b() instanceof ItemSimCard)) return;
    if (!stack.o()) {
      stack.d(new bq());
    }
    stack.p().a(TAG_NUMBER, number);
    stack.p().a(TAG_ICCID, iccid);
    // A null tooltip is stored as an empty string, which getTooltip reads back as null, so no
    // extra line is shown.
    stack.p().a(TAG_TOOLTIP, tooltip == null ? "" : tooltip);
  }

  public static String getIccid(ur stack) {
    if (stack == null || !(stack.b() instanceof ItemSimCard)) return null;
    if (!stack.o()) return null;
    String iccid = stack.p().i(TAG_ICCID);
    return iccid == null || iccid.length() == 0 ? null : iccid;
  }

  public static String getTooltip(ur stack) {
    if (stack == null || !(stack.b() instanceof ItemSimCard)) return null;
    if (!stack.o()) return null;
    String tooltip = stack.p().i(TAG_TOOLTIP);
    return tooltip == null || tooltip.length() == 0 ? null : tooltip;
  }

  @Override
  public void a(ur stack, qx player, List list, boolean advanced) {
    String iccid = getIccid(stack);
    if (iccid != null) {
      list.add("ICCID: " + iccid);
    }
    String number = getNumber(stack);
    if (number == null) {
      list.add("Blank SIM");
    } else {
      // Prefixes a 0 to the stored digits, so a stored "7123" is shown as "Number: 07123".
      list.add("Number: 0" + number);
    }
    String tooltip = getTooltip(stack);
    if (tooltip != null) {
      list.add(tooltip);
    }
  }
}
