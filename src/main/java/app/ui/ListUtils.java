package app.ui;

import java.util.List;

public abstract class ListUtils {
	/**
	 * Builds a one-element list of cmp through UnmodifiableLists.
	 */
	public static List of(final Object cmp) {
		return  UnmodifiableLists.unmodifiableListOf(new Object[] { cmp });
	}
}
