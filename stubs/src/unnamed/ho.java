// Stand-in: the host's server console (a command sender).
package unnamed;

public class ho implements aa {
	public void a(String message) {
		System.out.println(message);
	}
}
