/*
 * Phone item that ties each stack to a TelephoneSession through a random "SessionID" in its tag.
 * The five-argument a(...) skips work when world.I is true. Otherwise it looks up the session by
 * ID, and if none is registered it builds one, restores it from the stack's tag and registers it.
 * It then binds the session to the current stack and updates it. Using the item opens one of two
 * GUIs depending on player.ah().
 */
package com.belvelio.items;

import com.belvelio.computer.TelephoneSession;
import com.belvelio.gui.GuiHandler;
import com.belvelio.main.Main;

import java.util.List;
import java.util.UUID;

import unnamed.bq;
import unnamed.ke;
import unnamed.lq;
import unnamed.qx;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;
import unnamed.yc;

public class ItemTelephone extends up {
  public ItemTelephone(int id) {
    super(id);
    d(1);
    a(tj.d);
    b("telephone");
    setTextureFile("/com/belvelio/textures/items.png");
    b(0, 0);
  }

  @Override
  public void a(ur stack, yc world, lq entity, int slot, boolean isSelected) {
    if (world.I) return;

    if (!stack.o()) stack.d(new bq());
    // The ID is created once and kept, so later calls find the same registered session.
    if (!stack.p().b("SessionID"))
      stack.p().a("SessionID", UUID.randomUUID().toString());

    String sessionID = stack.p().i("SessionID");
    TelephoneSession session = TelephoneSession.getSession(sessionID);
    if (session == null) {
      session = new TelephoneSession(sessionID);
      // State is restored from the tag only when a new session object is built; a session that is
      // already registered is reused as it is.
      session.readFromNBT(stack.p());
      TelephoneSession.registerSession(sessionID, session);
    }

    // Binding happens on every call so the session always refers to the stack instance it is
    // given.
    session.bindToStack(stack);
    session.update(world, entity, stack);
  }

  @Override
  public ur a(ur stack, yc world, qx player) {
    if (!world.I) {
        if(player.ah()) {
            // When player.ah() is true the phone inventory GUI opens, otherwise the monitor; both
            // are guarded by the same !world.I check as the update path.
            player.openGui(Main.instance, GuiHandler.GUI_ID_PHONE_INV, world, ke.c(player.t), ke.c(player.u), ke.c(player.v));
        } else {
            player.openGui(Main.instance, GuiHandler.GUI_ID_PHONE_MONITOR, world, ke.c(player.t), ke.c(player.u), ke.c(player.v));
        }
    }
    return stack;
  }

  @Override
  public void a(ur item, qx player, List itemList, boolean useExtraInformation) {
    if (item.o() && item.p().b("SessionID")) {
      // Shows the first 8 characters of the SessionID, which for a random UUID string is its first
      // group of hex digits.
      itemList.add("ID: " + item.p().i("SessionID").substring(0, 8));
    }
  }
}
