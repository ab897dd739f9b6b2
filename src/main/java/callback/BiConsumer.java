/*
 * Two-argument callback, used here for the recorder's pitch updates.
 */
package callback;

public interface BiConsumer<T, U> {
    void accept(T first, U second);
}
