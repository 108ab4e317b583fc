// Stand-in: Forge's subscriber annotation.
package net.minecraftforge.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Forge's version takes a priority; this one has none.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ForgeSubscribe {
}
