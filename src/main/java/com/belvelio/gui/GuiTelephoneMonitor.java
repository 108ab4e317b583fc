/*
 * Draws a phone session's video memory as a half-size texture centred in the GUI and turns
 * keyboard, wheel, click and release input into events for that session. Each frame,
 * a(float,int,int) draws the background, calls session.update, and uploads VRAM through
 * TextureHelper into glTextureId when no texture exists yet or the session reports a dirty screen;
 * b() deletes that texture again. Mouse handlers map GUI positions to VRAM pixels with
 * getVramCoords and drop input outside the screen. All input goes through sendInputPacket, which
 * sends a packet on the "dePhone" channel and then mirrors the same input into the local event
 * queue through queueLocalInput.
 */
package com.belvelio.gui;

import com.belvelio.client.TextureHelper;
import com.belvelio.computer.TelephoneSession;
import com.belvelio.main.ContainerTelephoneMonitor;

import cpw.mods.fml.common.network.PacketDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import unnamed.avf;
import unnamed.baz;
import unnamed.di;
import unnamed.qw;

public class GuiTelephoneMonitor extends avf {
  private TelephoneSession session;
  /**
   * Holds -1 while no texture is allocated; TextureHelper.updateTexture receives the current id
   * and returns the one to keep.
   */
  private int glTextureId = -1;
  private boolean textureNeedsUpdate = true;

  public GuiTelephoneMonitor(qw playerInv, TelephoneSession session) {
    super(new ContainerTelephoneMonitor(playerInv, session));
    this.session = session;
    // These two values act as the width and height in every centring calculation below, so the
    // 120x160 screen sits inside a 176x166 area.
    this.b = 176;
    this.c = 166;
  }

  @Override
  public void b() {
    super.b();
    if (glTextureId != -1) {
      // Deleting here and resetting to -1 keeps the texture from outliving the GUI and makes the
      // next draw allocate a fresh one.
      GL11.glDeleteTextures(glTextureId);
      glTextureId = -1;
    }
  }

  @Override
  protected void a(float partialTicks, int mouseX, int mouseY) {
    GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

    f.o.b(f.o.b("/com/belvelio/textures/template.png"));
    // Centres the panel: if this.g were 320, x = (320 - 176) / 2 = 72.
    int x = (this.g - this.b) / 2;
    int y = (this.h - this.c) / 2;
    this.b(x, y, 0, 0, this.b, this.c);

    if (session != null && session.vram != null) {
      // Passes null where ItemTelephone passes the phone's stack.
      session.update(this.f.e, this.f.g, null);

      // When the id is still -1 the || short-circuits, so consumeScreenDirty is not called and a
      // pending dirty flag causes one more upload on the next frame.
      if (glTextureId == -1 || session.consumeScreenDirty()) {
        glTextureId = TextureHelper.updateTexture(glTextureId, session.vram, TelephoneSession.SCREEN_WIDTH, TelephoneSession.SCREEN_HEIGHT);
      }

      GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTextureId);
      // Nearest filtering keeps individual VRAM pixels sharp when the texture is scaled down.
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

      // The 240x320 VRAM is drawn at half size, centred in the GUI
      int screenW = 120;
      int screenH = 160;

      // With the 176x166 panel this adds (176 - 120) / 2 = 28 and (166 - 160) / 2 = 3.
      int screenX = x + (this.b - screenW) / 2;
      int screenY = y + (this.c - screenH) / 2;

      GL11.glPushMatrix();

      drawTexturedRect(screenX, screenY, screenW, screenH);

      GL11.glPopMatrix();
    }
  }

  private void drawTexturedRect(int x, int y, int w, int h) {
    baz tessellator = baz.a;
    tessellator.b();

    float z = this.j;
    // Texture coordinates span the whole 0..1 range with v = 0 on the top edge, so VRAM row 0
    // lands at the top of the quad.
    tessellator.a(x, y + h, z, 0.0, 1.0);
    tessellator.a(x + w, y + h, z, 1.0, 1.0);
    tessellator.a(x + w, y, z, 1.0, 0.0);
    tessellator.a(x, y, z, 0.0, 0.0);

    tessellator.a();
  }

  // Maps a GUI mouse position to VRAM pixel coordinates, or null when outside the screen
  private int[] getVramCoords(int mouseX, int mouseY) {
    int screenW = 120;
    int screenH = 160;
    int guiLeft = (this.g - this.b) / 2;
    int guiTop = (this.h - this.c) / 2;
    int screenStartX = guiLeft + (this.b - screenW) / 2;
    int screenStartY = guiTop + (this.c - screenH) / 2;

    int relativeX = mouseX - screenStartX;
    int relativeY = mouseY - screenStartY;

    // The upper bounds are exclusive, so relative offsets stay within 0..119 and 0..159.
    if (relativeX < 0 || relativeX >= screenW || relativeY < 0 || relativeY >= screenH) {
      return null;
    }

    // Both ratios are 2 for 240x320 VRAM on a 120x160 screen, so a relative position of (10, 5)
    // maps to VRAM pixel (20, 10).
    float ratioX = (float) TelephoneSession.SCREEN_WIDTH / screenW;
    float ratioY = (float) TelephoneSession.SCREEN_HEIGHT / screenH;

    int vramX = (int) (relativeX * ratioX);
    int vramY = (int) (relativeY * ratioY);

    return new int[] {vramX, vramY};
  }

  @Override
  protected void a(char charTyped, int keyCode) {
    // The key is sent before the escape check, so the session also receives the escape key.
    sendInputPacket(1, keyCode, charTyped, 0, 0);
    if (keyCode == Keyboard.KEY_ESCAPE) {
      this.f.g.i();
    }
  }

  @Override
  public void d() {
    super.d();

    int wheel = Mouse.getEventDWheel();
    if (wheel != 0) {
      // Scales raw mouse coordinates to GUI units and flips Y, because LWJGL measures Y from the
      // bottom of the window; the final - 1 keeps the top row inside range.
      int mouseX = Mouse.getEventX() * this.g / this.f.c;
      int mouseY = this.h - Mouse.getEventY() * this.h / this.f.d - 1;
      int[] coords = getVramCoords(mouseX, mouseY);
      if (coords != null) {
        // Inverts the sign: a positive wheel delta is sent as -1 and a negative one as 1.
        int direction = wheel > 0 ? -1 : 1;
        sendInputPacket(2, direction, '\0', coords[0], coords[1]);
      }
    }
  }

  @Override
  protected void a(int mouseX, int mouseY, int button) {
    super.a(mouseX, mouseY, button);
    int[] coords = getVramCoords(mouseX, mouseY);
    if (coords != null) {
      // Buttons are sent one-based, so button 0 goes out as 1.
      sendInputPacket(3, button + 1, '\0', coords[0], coords[1]);
    }
  }

  @Override
  protected void b(int mouseX, int mouseY, int button) {
    super.b(mouseX, mouseY, button);
    // Negative button values are ignored, so only real button releases reach the session.
    if (button >= 0) {
      int[] coords = getVramCoords(mouseX, mouseY);
      if (coords != null) {
        sendInputPacket(4, button + 1, '\0', coords[0], coords[1]);
      }
    }
  }

  private void sendInputPacket(int type, int buttonOrKey, char charTyped, int x, int y) {
    if (session == null) return;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      // Payload order is session ID, the constant 2, type, button or key, char, x and y; the
      // receiving side must read the fields in this order.
      dos.writeUTF(session.sessionID);
      dos.writeInt(2);
      dos.writeInt(type);
      dos.writeInt(buttonOrKey);
      dos.writeChar(charTyped);
      dos.writeInt(x);
      dos.writeInt(y);
      di packet = new di();
      packet.a = "dePhone";
      packet.c = bos.toByteArray();
      packet.b = bos.size();
      PacketDispatcher.sendPacketToServer(packet);
      // Local queueing runs only after a successful dispatch; any exception while building or
      // sending skips it and is printed.
      queueLocalInput(type, buttonOrKey, charTyped, x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void queueLocalInput(int type, int buttonOrKey, char charTyped, int x, int y) {
    if (session == null) return;

    switch (type) {
      case 1:
        // A "char" event is queued only for printable ASCII 32 to 126, while a "key" event is
        // queued for every type 1 input; unknown types queue nothing.
        if (charTyped >= 32 && charTyped <= 126) {
          session.queueEvent("char", new Object[] {Character.toString(charTyped)});
        }
        session.queueEvent("key", new Object[] {buttonOrKey});
        break;
      case 2:
        session.queueEvent("mouse_scroll", new Object[] {buttonOrKey, x, y});
        break;
      case 3:
        session.queueEvent("mouse_click", new Object[] {buttonOrKey, x, y});
        break;
      case 4:
        session.queueEvent("mouse_up", new Object[] {buttonOrKey, x, y});
        break;
    }
  }
}
