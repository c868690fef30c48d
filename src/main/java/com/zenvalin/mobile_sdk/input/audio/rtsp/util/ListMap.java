/*
 * A multimap that keeps a list of values for each key in a HashMap and a running count of all
 * values across every list. put appends to a key's list and creates the list on first use, set
 * replaces the whole list with one value, and both remove forms delete one match and then drop any
 * list left empty. Each mutator keeps _size in step. The lists and views returned by get, values,
 * entrySet and keySet are the live map contents, so changing them directly leaves the count out of
 * step.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Not thread safe, you should protect it externally.
public class ListMap<K, V> {
    /**
     * Counts values across all lists, not keys.
     */
    private volatile int _size;
    /**
     * Initial capacity given to each list created by put or set.
     */
    private int _expectedMaxListSize;
    private HashMap<K, List<V>> _map;

    public ListMap(final int expectedMaxMapSize,final int expectedMaxListSize) {
        _expectedMaxListSize = expectedMaxListSize;
        _map = new HashMap<>(expectedMaxMapSize);
    }

    public void clear() {
        _map.clear();
        _size = 0;
    }

    public boolean containsKey(K key) {
        return _map.containsKey(key);
    }

    public Set<Map.Entry<K, List<V>>> entrySet() {
        return _map.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ListMap other = (ListMap) obj;
        if (_expectedMaxListSize != other._expectedMaxListSize) {
            return false;
        }
        if (_map == null) {
            if (other._map != null) {
                return false;
            }
        } else if (!_map.equals(other._map)) {
            return false;
        }
        if (_size != other._size) {
            return false;
        }

        return result;
    }

    public List<V> get(K key) {
        return _map.get(key);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal maps get equal hashes.
        return (((31 + _expectedMaxListSize) * 31) + ((_map == null) ? 0 : _map.hashCode())) * 31 + _size;
    }

    public Set<K> keySet() {
        return _map.keySet();
    }

    public void put(K key, V value) {
        List<V> list = _map.get(key);
        if (list == null) {
            // A list is created only when a key gets its first value.
            list = new ArrayList<>(_expectedMaxListSize);
            _map.put(key, list);
        }

        list.add(value);
        ++_size;
    }

    public void remove(K key,V value) {
        List<V> list = _map.get(key);
        if (list != null) {
            // List.remove(Object) drops only the first equal element, so a value put twice under
            // one key needs two removals.
            if (list.remove(value)) {
                --_size;
            }

            // Deleting the emptied list makes containsKey return false once a key's last value is
            // gone.
            if (list.size() == 0) {
                _map.remove(key);
            }
        }
    }

    public void set(K key, V value) {
        List<V> list = new ArrayList<>(_expectedMaxListSize);
        list.add(value);
        List<V> old = _map.put(key, list);
        // The replaced list's values leave the count and the one new value joins it: if the key
        // held 3 values and the size was 10, the size becomes 10 + 1 - 3 = 8.
        _size += 1 - (old == null ? 0 : old.size());
    }

    public int size() {
        return _size;
    }

    @Override
    public String toString() {
        return _map.toString();
    }

    public Collection<List<V>> values() {
        return _map.values();
    }

    /**
     * Removes at most one occurrence from each key's list, so the count can drop by more than one.
     */
    public void remove(V value) {
        // Remove through the iterator so emptied lists can be dropped while iterating
        Iterator<Map.Entry<K, List<V>>> iterator = _map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, List<V>> entry = iterator.next();
            List<V> list = entry.getValue();
            if (list != null) {
                if (list.remove(value)) {
                    --_size;
                }
                if (list.size() == 0) {
                    iterator.remove();
                }
            }
        }
    }
}
