/*
 * Defines a static box model from three parts. bb_main holds two boxes, and keyb_kp_r1 and
 * keyboard_r1 are each handed to bb_main.a and tilted 0.1309 radians, about 7.5 degrees, around X.
 * Rendering passes the scale to bb_main alone.
 */
package com.belvelio.client;

import unnamed.axa;
import unnamed.aya;
import unnamed.ayf;
import unnamed.lq;

public class TerminalModel extends axa {
    private final ayf bb_main;
    private final ayf keyb_kp_r1;
    private final ayf keyboard_r1;

    public TerminalModel() {
        t = 64;
        u = 64;

        bb_main = new ayf(this);
        bb_main.a(0.0F, 24.0F, 0.0F);
        bb_main.l.add(new aya(bb_main, 0, 0, -6.5F, -7.0F, -2.1F, 13, 7, 8, 0.0F));
        bb_main.l.add(new aya(bb_main, 0, 21, -3.0F, -6.0F, 5.0F, 6, 5, 3, 0.0F));

        keyb_kp_r1 = new ayf(this);
        keyb_kp_r1.a(4.0F, 0.0F, -4.0F);
        bb_main.a(keyb_kp_r1);
        // The angles are stored on the child object itself, so doing this after bb_main.a still
        // affects the same object.
        setRotationAngle(keyb_kp_r1, 0.1309F, 0.0F, 0.0F);
        keyb_kp_r1.l.add(new aya(keyb_kp_r1, 18, 25, -2.0F, -1.0F, -2.0F, 3, 1, 3, 0.0F));

        keyb_kp_r1.l.add(new aya(keyb_kp_r1, 18, 21, -10.0F, -1.0F, -2.0F, 7, 1, 3, 0.0F));

        keyboard_r1 = new ayf(this);
        keyboard_r1.a(-6.0F, 1.0F, -6.0F);
        bb_main.a(keyboard_r1);
        setRotationAngle(keyboard_r1, 0.1309F, 0.0F, 0.0F);
        keyboard_r1.l.add(new aya(keyboard_r1, 0, 15, -1.0F, -1.5F, -1.0F, 14, 1, 5, 0.0F));
    }

    @Override
    public void a(lq entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch,
            float scale) {
        // Entity and pose arguments are ignored, so callers may pass null for the entity, as
        // MonitorBlockRenderer does.
        bb_main.a(scale);
    }

    public void setRotationAngle(ayf modelRenderer, float x, float y, float z) {
        modelRenderer.f = x;
        modelRenderer.g = y;
        modelRenderer.h = z;
    }
}
