// Stand-in: the host's custom payload packet.
package unnamed;

public class di extends ef {
	public String a;
	public int b;
	public byte[] c;
}
