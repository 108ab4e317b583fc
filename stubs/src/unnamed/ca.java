// Stand-in: the host's NBT file reader and writer (Java serialization of the compound).
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ca {
	public static bq a(File file) throws IOException {
		if (!file.exists())
			return null;
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return (bq) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static void b(bq tag, File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// The file is not NBT, so the host cannot read it.
			out.writeObject(tag);
		} finally {
			out.close();
		}
	}
}
