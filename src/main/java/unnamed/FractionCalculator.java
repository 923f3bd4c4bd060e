/*
 * Contract that computes a float fraction from a packed size and a density.
 */
package unnamed;

public interface FractionCalculator {
    float calculate(long size, Density density);
}
