package com.esotericsoftware.jsonbeans;

import java.util.ArrayList;

/** An {@link ObjectMap} that remembers the order in which keys were added. Iteration over the {@link #entries()},
 * {@link #keys()}, and {@link #values()} returns the entries in the order they were added. Keys can also be accessed via
 * {@link #orderedKeys()}.
 * @param <K> the key type
 * @param <V> the value type */
public class OrderedMap<K, V> extends ObjectMap<K, V> {
	/**
	 * Insertion order of the keys. Every key in the map appears here exactly once, so its size
	 * always equals the map size.
	 */
	final ArrayList<K> keys;

	public OrderedMap () {
		keys = new ArrayList();
	}

	public OrderedMap (int initialCapacity) {
		super(initialCapacity);
		keys = new ArrayList(initialCapacity);
	}

	public OrderedMap (int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		keys = new ArrayList(initialCapacity);
	}

	/**
	 * A key is appended only when it is new, so replacing a value keeps the key's original
	 * position.
	 */
	public V put (K key, V value) {
		if (!containsKey(key)) keys.add(key);
		return super.put(key, value);
	}

	/**
	 * ArrayList.remove(Object) scans the list, so removal is linear in the number of keys.
	 */
	public V remove (K key) {
		keys.remove(key);
		return super.remove(key);
	}

	public void clear () {
		keys.clear();
		super.clear();
	}

	/** Returns the keys in their order. The returned list should not be modified. */
	public ArrayList<K> orderedKeys () {
		return keys;
	}

	public Entries<K, V> entries () {
		return new Entries<K, V>(this) {
			// Iteration walks the key list by index, and stops after as many steps as the map
			// holds entries.
			protected void advance () {
				nextIndex++;
				hasNext = nextIndex < map.size;
			}

			public Entry<K, V> next () {
				entry.key = keys.get(nextIndex);
				entry.value = map.get(entry.key);
				advance();
				return entry;
			}

			public void remove () {
				map.remove(entry.key);
				nextIndex--;
			}
		};
	}

	public Keys<K> keys () {
		return new Keys<K>(this) {
			protected void advance () {
				nextIndex++;
				hasNext = nextIndex < map.size;
			}

			public K next () {
				K key = keys.get(nextIndex);
				advance();
				return key;
			}

			// nextIndex was already advanced by next(), so nextIndex - 1 is the key just returned.
			public void remove () {
				map.remove(keys.get(nextIndex - 1));
				nextIndex--;
			}
		};
	}

	public Values<V> values () {
		return new Values<V>(this) {
			protected void advance () {
				nextIndex++;
				hasNext = nextIndex < map.size;
			}

			public V next () {
				V value = map.get(keys.get(nextIndex));
				advance();
				return value;
			}

			public void remove () {
				map.remove(keys.get(nextIndex - 1));
				nextIndex--;
			}
		};
	}

	public String toString () {
		// Example output: "{a=1, b=2}" in insertion order.
		if (size == 0) return "{}";
		StringBuilder buffer = new StringBuilder(32);
		buffer.append('{');
		ArrayList<K> keys = this.keys;
		for (int i = 0, n = keys.size(); i < n; i++) {
			K key = keys.get(i);
			if (i > 0) buffer.append(", ");
			buffer.append(key);
			buffer.append('=');
			buffer.append(get(key));
		}
		buffer.append('}');
		return buffer.toString();
	}
}
