package app.ui;

import java.util.List;

public abstract class ListUtils {
	/**
	 * Builds a one-element list of the given element through UnmodifiableLists.
	 */
	public static List of(final Object element) {
		return  UnmodifiableLists.unmodifiableListOf(new Object[] { element });
	}
}
