/*
 * Adds to zb0 a method s taking target, size and mode, returning zb0.
 */
package unnamed;

public interface uf0 extends zb0 {
   zb0 s(up target, int size, zg mode);
}
