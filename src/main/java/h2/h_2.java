/*
 * Copies every element a b_2 sequence yields, in iteration order, into a collection: c fills a
 * given one, e fills a new ArrayList, and d passes e's list to l_2.g.
 */
package h2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import c2.k_2;
import s1.l_2;

abstract class h_2 extends g_2 {
    public static final List e(b_2 sequence) {
        k_2.e(sequence, "<this>");
        return (List) c(sequence, new ArrayList<>());
    }

    /**
     * Returns the same destination it filled.
     */
    public static final Collection c(b_2 sequence, Collection collection) {
        k_2.e(sequence, "<this>");
        k_2.e(collection, "destination");
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            collection.add(it.next());
        }
        return collection;
    }

    public static List d(b_2 sequence) {
        k_2.e(sequence, "<this>");
        return l_2.g(e(sequence));
    }
}
