package com.belvelio.client;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class TextureHelper {

    /**
     * Uploads the ARGB pixels into the texture, allocating one first when the id is -1, and
     * returns the id to store back.
     */
    public static int updateTexture(int glTextureId, int[] argb, int width, int height) {
        if (glTextureId == -1) {
            glTextureId = GL11.glGenTextures();
        }
        IntBuffer buffer = BufferUtils.createIntBuffer(argb.length);
        buffer.put(argb).flip();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTextureId);
        // BGRA read as reversed 8-bit parts of one int is exactly 0xAARRGGBB, on any byte order.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL12.GL_BGRA,
                GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buffer);
        return glTextureId;
    }
}
