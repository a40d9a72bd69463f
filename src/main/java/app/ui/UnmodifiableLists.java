/*
 * One static helper that gives a read-only view of an array.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class UnmodifiableLists
{
    /**
     * A read-only list over the given elements.
     */
    public static List unmodifiableListOf(Object[] elements)
    {
        // Arrays.asList keeps the array as its backing store, so later writes to the array show
        // through the returned list.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
}
