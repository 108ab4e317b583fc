/*
 * Holds a 480 by 360 screen of packed pixel ints in two arrays. Drawing calls write the private
 * back buffer, and syncScreen copies it into the public vram only when some pixel differs, then
 * calls k.i at l, m, n. drawText and drawChar write both arrays at once and set vramChanged for
 * g() to act on. vram reaches clients gzip-compressed through l() and onDataPacket, and is saved
 * raw under "VRAM". keepAlive must be called regularly: once k.F() runs more than 30 past the last
 * call, g() blanks the screen and sets off.
 */
package com.belvelio.blocks;

import com.belvelio.computer.FontRom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import unnamed.any;
import unnamed.bq;
import unnamed.ce;
import unnamed.ef;
import unnamed.fg;

public class TileEntityMonitor
        extends any {
    public static final int SCREEN_WIDTH = 480;
    public static final int SCREEN_HEIGHT = 360;
    /**
     * 480 * 360 = 172800 entries, row by row, so pixel (10, 2) sits at 2 * 480 + 10 = 970.
     */
    public int[] vram = new int[172800];
    private int[] backBuffer = new int[172800];
    private boolean vramChanged = false;
    public int glTextureId = -1;

    /**
     * Starts at 0, so the first g() pass with k.F() above 30 blanks the screen unless keepAlive
     * ran first.
     */
    private long lastKeepAlive = 0L;
    private static final int TIMEOUT_TICKS = 30;
    public boolean off = false;
    public boolean textureNeedsUpdate = true;

    public void keepAlive() {
        this.off = false;
        this.lastKeepAlive = k.F();
    }

    public void setPixel(int x, int y, int color) {
        if ((x < 0) || (x >= SCREEN_WIDTH) || (y < 0) || (y >= SCREEN_HEIGHT)) {
            return;
        }
        // Forces the top byte on, so 0x00FF00 is stored as 0xFF00FF00; out-of-range coordinates
        // are dropped without error.
        this.backBuffer[y * SCREEN_WIDTH + x] = (0xFF000000 | color);
    }

    public void setFrontPixel(int x, int y, int color) {
        if ((x < 0) || (x >= SCREEN_WIDTH) || (y < 0) || (y >= SCREEN_HEIGHT)) {
            return;
        }
        this.vram[y * SCREEN_WIDTH + x] = (0xFF000000 | color);
    }

    public void clearScreen(int color) {
        for (int i = 0; i < this.backBuffer.length; i++) {
            // Stores color as given, with no top byte forced, so clearScreen(0) leaves real zeros,
            // which is what the all-zero check in g() looks for.
            this.backBuffer[i] = color;
        }
    }

    public void syncScreen() {
        boolean distinct = false;
        // Stops at the first difference; an unchanged frame copies nothing and skips k.i.
        for (int i = 0; i < this.vram.length; i++) {
            if (this.vram[i] != this.backBuffer[i]) {
                distinct = true;
                break;
            }
        }
        if (distinct) {
            System.arraycopy(this.backBuffer, 0, this.vram, 0, this.backBuffer.length);
            this.k.i(this.l, this.m, this.n);
        }
    }

    private byte[] compressVRAM() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);

            // Three bytes per pixel with the top byte dropped, so 518400 bytes go into gzip; on
            // IOException an empty array is returned, which decompressVRAM ignores.
            for (int i = 0; i < this.vram.length; i++) {
                int c = this.vram[i];

                gzip.write(c >> 16 & 0xFF);
                gzip.write(c >> 8 & 0xFF);
                gzip.write(c & 0xFF);
            }
            gzip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private void decompressVRAM(byte[] compressed) {
        if ((compressed == null) || (compressed.length == 0)) {
            return;
        }
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            GZIPInputStream gzip = new GZIPInputStream(bis);

            for (int i = 0; i < this.vram.length; i++) {
                int r = gzip.read();
                int g = gzip.read();
                int b = gzip.read();
                // Only r is checked for end of stream, and a short stream leaves the remaining
                // pixels as they were. Pixels come back with the top byte set to 0xFF, so a pixel
                // sent as 0 arrives as 0xFF000000.
                if (r == -1) {
                    break;
                }
                this.vram[i] = (0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF);
            }
            gzip.close();
            // Keeps backBuffer in step, so a later syncScreen does not revert the received image.
            if (this.backBuffer.length == this.vram.length) {
                System.arraycopy(this.vram, 0, this.backBuffer, 0, this.vram.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ef l() {
        bq tag = new bq();
        // onDataPacket looks for this same key.
        tag.a("VRAM_Compressed", compressVRAM());

        return new fg(this.l, this.m, this.n, 1, tag);
    }

    public void onDataPacket(ce net, fg pkt) {
        bq tag = pkt.e;
        if (tag.b("VRAM_Compressed")) {
            decompressVRAM(tag.j("VRAM_Compressed"));
            this.textureNeedsUpdate = true;
        }
        this.k.o(this.l, this.m, this.n);
    }

    public void b(bq nbt) {
        super.b(nbt);
        // Saved uncompressed with top bytes included; a(bq) copies it into backBuffer as well.
        nbt.a("VRAM", this.vram);
    }

    public void a(bq nbt) {
        super.a(nbt);
        if (nbt.b("VRAM")) {
            this.vram = nbt.k("VRAM");
            System.arraycopy(this.vram, 0, this.backBuffer, 0, this.vram.length);
        }
    }

    public void renderText(String text, int x, int y, int color) {
        int cursorX = x;
        for (int i = 0; i < text.length(); i++) {
            renderChar(text.charAt(i), cursorX, y, color);
            // Each glyph is 8 columns wide plus one blank column, so "AB" at x = 10 covers columns
            // 10 to 17 and 19 to 26.
            cursorX += 9;
        }
    }

    void renderChar(char c, int x, int y, int color) {
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 8; px++) {
                int drawX = x + px;
                int drawY = y + py;
                if ((drawX < 0) || (drawX >= SCREEN_WIDTH) || (drawY < 0) || (drawY >= SCREEN_HEIGHT)) {
                    continue;
                }
                // Only set font bits are written, so clear glyph pixels leave the background;
                // off-screen pixels are skipped before the lookup.
                if (FontRom.getPixel(c, px, py)) {
                    setPixel(drawX, drawY, color);
                }
            }
        }
    }

    /**
     * Same layout as renderText, but writes vram directly with no syncScreen needed (and the back
     * buffer, so a later sync keeps it); the next tick sends it to the clients.
     */
    public void drawText(String text, int x, int y, int color) {
        int cursorX = x;
        for (int i = 0; i < text.length(); i++) {
            drawChar(text.charAt(i), cursorX, y, color);
            cursorX += 9;
        }
    }

    void drawChar(char c, int x, int y, int color) {
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 8; px++) {
                int drawX = x + px;
                int drawY = y + py;
                if ((drawX < 0) || (drawX >= SCREEN_WIDTH) || (drawY < 0) || (drawY >= SCREEN_HEIGHT)) {
                    continue;
                }
                if (FontRom.getPixel(c, px, py)) {
                    setPixel(drawX, drawY, color);
                    setFrontPixel(drawX, drawY, color);
                }
            }
        }
        // Set once per character; g() turns it into a single k.i call.
        this.vramChanged = true;
    }

    public void w_() {
        super.w_();
        if (this.k.I) {
            this.glTextureId = -1;
        }
    }

    public void g() {
        if (this.k.I) {
            return;
        }
        if (this.vramChanged) {
            this.vramChanged = false;
            this.k.i(this.l, this.m, this.n);
        }
        long currentTime = this.k.F();
        // For example, a last keepAlive at 100 and a time of 131 give 31 > 30, so the screen is
        // cleared. After that, vram is all zero, and later passes find it already off and do
        // nothing; off stays true until keepAlive.
        if (currentTime - this.lastKeepAlive > TIMEOUT_TICKS) {
            boolean isAlreadyOff = true;
            for (int pixel : this.vram) {
                if (pixel != 0) {
                    isAlreadyOff = false;
                    break;
                }
            }
            if (!isAlreadyOff) {
                clearScreen(0);
                syncScreen();
                this.off = true;
            }
            return;
        }
    }
}
