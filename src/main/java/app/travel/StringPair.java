/*
 * Two public mutable strings with no constructor; both start null.
 */
package app.travel;

/**
 *  String pair
 */
public class StringPair {
    public String first;
    public String second;
}
