/*
 * One-argument callback, used for the player's completion results.
 */
package callback;

public interface Consumer<T> {
    void accept(T value);
}
