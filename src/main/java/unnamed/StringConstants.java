/*
 * doubleLine is repeatedH twice, joined by one newline character.
 */
package unnamed;

public abstract class StringConstants {
    public static final String repeatedH = NumberParser.repeat(10, "H");

    public static final String doubleLine = StringConstants.repeatedH + "\n" + StringConstants.repeatedH;
}
