/*
 * Lets a component hand out its current value as a T through getVal.
 */
package app.travel;

public interface ValueProvider<T> {
    T getVal();
}
