/*
 * Declares an interface that joins a_2 and r1.c_2 without adding members.
 */
package g2;

public interface d_2 extends a_2, r1.c_2 {
}
