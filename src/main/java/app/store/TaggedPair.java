/*
 * Mutable holder of an int tag and two values of one type.
 */
package app.store;

public class TaggedPair<T> {
    public int tag;
    public T first, second;

    public TaggedPair(int tag, T first, T second) {
        this.tag = tag;
        this.second = second;
        this.first = first;
    }
}
