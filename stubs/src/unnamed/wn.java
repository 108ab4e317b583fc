// Stand-in: the host's crafting recipe.
package unnamed;

public interface wn {
	/** Whether the 3x3 grid (row by row, null for an empty cell) makes this recipe. */
	boolean a(ur[] grid);

	ur b();
}
