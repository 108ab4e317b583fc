/*
 * Maps a file name to an InputStream for reading that resource.
 */
package com.belvelio.luaj.vm2.lib;

import java.io.InputStream;

public interface ResourceFinder {
	public InputStream findResource(String filename);
}
