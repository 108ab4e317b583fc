// Stand-in: the host's network manager.
package unnamed;

public class ce {
}
