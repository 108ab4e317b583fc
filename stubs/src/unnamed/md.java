// Stand-in: the host's living entity.
package unnamed;

public class md extends lq {
	public float z;
}
