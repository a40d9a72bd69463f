/*
 * Interface joining f_2 and b2.a_2 that adds only a get method returning Object.
 */
package g2;

public interface e_2 extends f_2, b2.a_2 {
    Object get();
}
