/*
 * Pool map that groups values under Poolable keys in a circular doubly linked list with a sentinel
 * head. put appends new keys at the tail, get moves a key to the front and pops its newest value,
 * and evict scans from the tail, dropping empty groups until it can pop a value. A lookup key
 * matching a stored one is recycled, while a stored key is recycled only on eviction.
 */
package util.lru;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class GroupedLinkedMap<K extends Poolable, V> {
    /**
     * Sentinel node with no key; an empty list is the head pointing to itself in both directions.
     */
    public final Node2<K, V> head = new Node2<>();
    public final HashMap<K, Node2<K, V>> keyIndex = new HashMap<>();

    public static final class Node2<K, V> {
        public final K key;
        public Node2<K, V> next;
        public Node2<K, V> prev;
        /**
         * The list is created on the first put, so a key that has only been looked up has null
         * values and counts as empty.
         */
        public ArrayList<V> values;

        public Node2() {
            this(null);
        }

        public Node2(Poolable key) {
            prev = this;
            next = this;
            this.key = (K) key;
        }
    }

    public GroupedLinkedMap() {
    }

    // Appends a new key at the tail of the list; existing keys keep their position.
    public final void put(K key, V value) {
        Node2 node = keyIndex.get(key);
        if (node == null) {
            node = new Node2(key);
            node.next = node;
            node.prev = node;
            // Links the node just before the sentinel, at the tail; for example, head⇄A becomes
            // head⇄A⇄B.
            node.prev = head.prev;
            node.next = head;
            head.prev = node;
            node.prev.next = node;
            keyIndex.put(key, node);
        } else {
            // The caller's key equals a stored one, so this duplicate is recycled and the stored
            // key stays in the index.
            key.recycle();
        }
        if (node.values == null) {
            node.values = new ArrayList<>();
        }
        node.values.add(value);
    }

    // Moves the entry to the front of the list and takes its last value.
    @Nullable
    public final V get(K key) {
        int i;
        Node2 node = keyIndex.get(key);
        if (node == null) {
            // A miss still creates an empty entry, so the key takes a place at the front of the
            // order.
            node = new Node2(key);
            keyIndex.put(key, node);
        } else {
            key.recycle();
        }
        // Unlinks the node and relinks it right after the head. A new node points to itself, so
        // unlinking it changes nothing.
        node.prev.next = node.next;
        node.next.prev = node.prev;
        node.prev = head;
        node.next = head.next;
        node.next.prev = node;
        node.prev.next = node;
        ArrayList arrayList = node.values;
        if (arrayList != null) {
            i = arrayList.size();
        } else {
            i = 0;
        }
        if (i > 0) {
            return (V) node.values.remove(i - 1);
        }
        return null;
    }

    // Walks from the tail, dropping empty entries until a value is found.
    @Nullable
    public final V evict() {
        int i;
        // Each empty group found is unlinked, removed from the index and has its key recycled. Its
        // prev link stays intact after unlinking, so the walk carries on toward the front.
        for (Node2 node = head.prev; !node.equals(head); node = node.prev) {
            ArrayList arrayList = node.values;
            if (arrayList != null) {
                i = arrayList.size();
            } else {
                i = 0;
            }
            V v = i > 0 ? (V) node.values.remove(i - 1) : null;
            if (v != null) {
                return v;
            }
            node.prev.next = node.next;
            node.next.prev = node.prev;
            keyIndex.remove(node.key);
            ((Poolable) node.key).recycle();
        }
        return null;
    }

    @Override
    public final String toString() {
        boolean found = false;
        int count = 0;
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        // For example, A with 2 values followed by B with none prints GroupedLinkedMap( {A:2},
        // {B:0} ), after the trailing ", " is cut.
        for (Node2 node = head.next; !node.equals(head); node = node.next) {
            found = true;
            sb.append('{').append(node.key).append(':');
            ArrayList arrayList = node.values;
            if (arrayList != null) {
                count = arrayList.size();
            }
            sb.append(count).append("}, ");
            count = 0;
        }
        if (found) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }
}
