/*
 * Draws a cable as a centred cube 0.375 blocks wide, plus an arm out to each block face whose
 * neighbour BlockCable.canConnectTo accepts; in the inventory it draws the core alone. Both render
 * paths pass boxes to drawBox, which adds six textured quads for one axis-aligned box.
 * renderWorldBlock adds to the chunk's tessellator session, while renderInventoryBlock makes its
 * own calls on the tessellator inside a pushed matrix.
 */
package com.belvelio.client;

import com.belvelio.blocks.BlockCable;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;

import org.lwjgl.opengl.GL11;

import unnamed.amq;
import unnamed.baz;
import unnamed.bbb;
import unnamed.ym;

public class CableBlockRenderer implements ISimpleBlockRenderingHandler {

    /**
     * Core bounds in block units are 5/16 and 11/16, leaving 5/16 on each side, so an arm box runs
     * from a block face (0 or 1) to the nearer bound.
     */
    private static final double MIN = 0.3125;
    private static final double MAX = 0.6875;
    private final int renderId;

    public CableBlockRenderer(int renderId) {
        this.renderId = renderId;
    }

    @Override
    public void renderInventoryBlock(amq block, int metadata, int modelID, bbb renderer) {
        GL11.glPushMatrix();
        // Centres the 0-to-1 block on the origin, so the core spans -0.1875 to 0.1875 on each
        // axis.
        GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        baz tess = baz.a;
        tess.b();
        drawBox(tess, MIN, MIN, MIN, MAX, MAX, MAX, block.cl);
        tess.a();
        GL11.glPopMatrix();
    }

    /**
     * The chunk's tessellator is already drawing here, so the core and an arm to each side that
     * BlockCable.canConnectTo accepts are only added to it.
     */
    @Override
    public boolean renderWorldBlock(ym world, int x, int y, int z, amq block, int modelId, bbb renderer) {
        baz tess = baz.a;
        int tex = block.cl;
        drawBox(tess, x + MIN, y + MIN, z + MIN, x + MAX, y + MAX, z + MAX, tex);
        // Each arm keeps the core's cross-section on the two other axes and fills the gap to the
        // shared face: for the -x neighbour that is x to x + 0.3125, meeting the core exactly at x
        // + MIN.
        if (BlockCable.canConnectTo(world, x - 1, y, z))
            drawBox(tess, x, y + MIN, z + MIN, x + MIN, y + MAX, z + MAX, tex);
        if (BlockCable.canConnectTo(world, x + 1, y, z))
            drawBox(tess, x + MAX, y + MIN, z + MIN, x + 1, y + MAX, z + MAX, tex);
        if (BlockCable.canConnectTo(world, x, y - 1, z))
            drawBox(tess, x + MIN, y, z + MIN, x + MAX, y + MIN, z + MAX, tex);
        if (BlockCable.canConnectTo(world, x, y + 1, z))
            drawBox(tess, x + MIN, y + MAX, z + MIN, x + MAX, y + 1, z + MAX, tex);
        if (BlockCable.canConnectTo(world, x, y, z - 1))
            drawBox(tess, x + MIN, y + MIN, z, x + MAX, y + MAX, z + MIN, tex);
        if (BlockCable.canConnectTo(world, x, y, z + 1))
            drawBox(tess, x + MIN, y + MIN, z + MAX, x + MAX, y + MAX, z + 1, tex);
        // Always reports that geometry was added, because the core is drawn whatever the
        // neighbours are.
        return true;
    }

    /**
     * Puts the whole 16x16 tile of the 256x256 atlas on each face, each face wound counter-clockwise
     * seen from outside.
     */
    private static void drawBox(baz tess, double x0, double y0, double z0, double x1, double y1, double z1, int tex) {
        // The tile index picks a cell in a 16-column grid, with the low four bits as the column
        // and the rest as the row: index 37 gives column 5, row 2, so u runs 0.3125 to 0.375 and v
        // runs 0.125 to 0.1875.
        double u0 = (tex & 15) / 16.0, v0 = (tex >> 4) / 16.0;
        double u1 = u0 + 1.0 / 16.0, v1 = v0 + 1.0 / 16.0;
        // -y, +y
        tess.a(x0, y0, z1, u0, v1); tess.a(x0, y0, z0, u0, v0); tess.a(x1, y0, z0, u1, v0); tess.a(x1, y0, z1, u1, v1);
        tess.a(x1, y1, z1, u1, v1); tess.a(x1, y1, z0, u1, v0); tess.a(x0, y1, z0, u0, v0); tess.a(x0, y1, z1, u0, v1);
        // -z, +z
        tess.a(x0, y1, z0, u1, v0); tess.a(x1, y1, z0, u0, v0); tess.a(x1, y0, z0, u0, v1); tess.a(x0, y0, z0, u1, v1);
        tess.a(x0, y1, z1, u0, v0); tess.a(x0, y0, z1, u0, v1); tess.a(x1, y0, z1, u1, v1); tess.a(x1, y1, z1, u1, v0);
        // -x, +x
        tess.a(x0, y1, z1, u1, v0); tess.a(x0, y1, z0, u0, v0); tess.a(x0, y0, z0, u0, v1); tess.a(x0, y0, z1, u1, v1);
        tess.a(x1, y0, z1, u0, v1); tess.a(x1, y0, z0, u1, v1); tess.a(x1, y1, z0, u1, v0); tess.a(x1, y1, z1, u0, v0);
    }

    @Override
    public boolean shouldRender3DInInventory() {
        // Returning true has the item drawn through renderInventoryBlock as a 3D model.
        return true;
    }

    @Override
    public int getRenderId() {
        return this.renderId;
    }
}
