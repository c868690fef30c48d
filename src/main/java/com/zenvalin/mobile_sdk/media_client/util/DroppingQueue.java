/*
 * Keeps a linked list capped at a maximum size by dropping the oldest elements from the head
 * whenever additions overflow it.
 */
package com.zenvalin.mobile_sdk.media_client.util;

import java.util.Collection;
import java.util.LinkedList;

public class DroppingQueue<E> extends LinkedList<E> {
    
    private static final long serialVersionUID = -5464334745409896514L;
    private int _maxSize;
    
    public DroppingQueue(int maxSize)
    {
        _maxSize = maxSize;
    }

    @Override
    public synchronized boolean add(E object)
    {
        // remove() takes from the head, so with maxSize 3, adding a fourth item drops the first
        // one; the result is always true.
        super.add(object);
        while(size() > _maxSize) remove();
    
        return true;
    }

    @Override
    public synchronized boolean addAll(Collection<? extends E> collection)
    {
        // If the collection alone exceeds the cap, only its last maxSize elements remain.
        super.addAll(collection);
        while(size() > _maxSize) remove();
        
        return true;
    }

    /**
     * Only these four overrides are synchronized; the other inherited methods are not.
     */
    @Override
    public synchronized E poll()
    {
        return super.poll();
    }

    @Override
    public synchronized E remove(int location)
    {
        return super.remove(location);
    }
    

}
