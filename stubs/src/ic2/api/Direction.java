// Stand-in: IC2's direction.
package ic2.api;

public enum Direction {
	XN, XP, YN, YP, ZN, ZP
}
