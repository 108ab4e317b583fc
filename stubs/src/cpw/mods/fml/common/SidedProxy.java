// Stand-in: FML's proxy annotation.
package cpw.mods.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SidedProxy {
	/**
	 * FML defaults both to empty; here both must be set.
	 */
	String clientSide();
	String serverSide();
}
