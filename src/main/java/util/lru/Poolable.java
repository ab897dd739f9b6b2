/*
 * One method, recycle, which the key's owner calls when it is done with it.
 */
package util.lru;

/**
 * A map key that goes back to its pool once its group is dropped.
 */
public interface Poolable {
    void recycle();
}
