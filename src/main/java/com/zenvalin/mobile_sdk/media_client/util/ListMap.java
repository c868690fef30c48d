/*
 * Maps each key to a list of values, so one key can hold several values, and keeps a running total
 * of all values in _size. put appends a value and set replaces a key's whole list. Both remove
 * forms delete one occurrence per list and drop any key whose list becomes empty, so these methods
 * leave no empty lists behind. No method is synchronized.
 */
package com.zenvalin.mobile_sdk.media_client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListMap<K, V>
{
    private HashMap<K, List<V>> _map;
    /**
     * Initial capacity for each new per-key list.
     */
    private int _expectedMaxListSize;
    
    /**
     * Total number of values across all lists, kept up to date by put, set, the remove methods and
     * clear. Changing lists obtained from get, entrySet or values bypasses this count.
     */
    private volatile int _size;
    
    public ListMap(int expectedMaxMapSize, int expectedMaxListSize)
    {
        _expectedMaxListSize = expectedMaxListSize;
        _map = new HashMap<K, List<V>>(expectedMaxMapSize);
    }

    public void clear()
    {
        _map.clear();
        _size = 0;
    }

    public boolean containsKey(K key)
    {
        return _map.containsKey(key);
    }

    public Set<Map.Entry<K, List<V>>> entrySet()
    {
        return _map.entrySet();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Equality also compares the capacity hint and the count, not only the mappings.
        if (getClass() != obj.getClass())
            return false;
        ListMap other = (ListMap) obj;
        if (_expectedMaxListSize != other._expectedMaxListSize)
            return false;
        if (_map == null)
        {
            if (other._map != null)
                return false;
        }
        else if (!_map.equals(other._map))
            return false;
        if (_size!=other._size)
            return false;
        return true;
    }

    public List<V> get(K key)
    {
        return _map.get(key);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _expectedMaxListSize;
        result = prime * result + ((_map == null) ? 0 : _map.hashCode());
        result = prime * result + _size;
        return result;
    }

    public Set<K> keySet()
    {
        return _map.keySet();
    }
    
    public void put(K key, V value)
    {
        // Duplicates are allowed: an equal value is appended again and counted again.
        List<V> list = _map.get(key);
        if(list == null) {
            list = new ArrayList<V>(_expectedMaxListSize);
            _map.put(key,list);
        }
        list.add(value);
        _size++;
    }
    
    public void remove(K key, V value)
    {
        List<V> list = _map.get(key);
        if(list == null) return;

        // Only the first equal occurrence is removed.
        if(list.remove(value)) {
            _size--;
        }
        if(list.size() == 0) {
            _map.remove(key);
        }
    }

    public void remove(V value)
    {
        // Removal goes through the iterator, so entries can be dropped during the scan without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<K, List<V>>> iterator = _map.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<K, List<V>> entry = iterator.next();
            List<V> list = entry.getValue();
            if(list == null) continue;
            
            if(list.remove(value)) {
                _size--;
            }
            if(list.size() == 0) {
                iterator.remove();
            }
        }
    }
    
    public void set(K key, V value)
    {
        List<V> list = new ArrayList<V>(_expectedMaxListSize);
        list.add(value);
        List<V> old = _map.put(key,list);
        // The count rises by one and falls by the size of the replaced list; replacing a
        // three-value list changes it by 1 - 3 = -2.
        _size += 1 - (old == null ? 0 : old.size());
    }
    
    public int size() {
        return _size;
    }

    @Override
    public String toString()
    {
        return _map.toString();
    }

    public Collection<List<V>> values()
    {
        return _map.values();
    }
}
