// Stand-in: FML's mod annotation and its lifecycle annotations.
package cpw.mods.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
	/**
	 * Required here; FML gives name and version empty defaults.
	 */
	String name();
	String version();
	String modid();

	@Retention(RetentionPolicy.RUNTIME)
	@interface Instance {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface PreInit {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface Init {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface PostInit {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface ServerStarting {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface ServerStopping {
	}
}
