/*
 * Exposes two static helpers that delegate directly, one to f_2.a and one to h_2.d.
 */
package h2;

import java.util.Iterator;
import java.util.List;

public abstract class c_2 extends h_2 {
    public static b_2 a(Iterator it) {
        return f_2.a(it);
    }

    public static List d(b_2 sequence) {
        return h_2.d(sequence);
    }
}
