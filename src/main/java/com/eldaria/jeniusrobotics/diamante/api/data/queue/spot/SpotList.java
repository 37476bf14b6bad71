/*
 * Keeps Spot objects in a LinkedList used first-in, first-out: push adds at the tail and pop
 * removes from the head. It also allows reading, replacing and removing by index. A Spot can be
 * added more than once, and null is accepted.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import java.util.LinkedList;

public class SpotList
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    LinkedList<Spot> queue;
  
//  CONSTRUCTOR-----------------------------------------------------------------------------------
    
    public SpotList()
    {
        queue = new LinkedList<>();
    }
    
//  LOGIC-----------------------------------------------------------------------------------------
    
    public Spot get(int position)
    {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return queue.get(position);
    }
    
    public int size()
    {
        return queue.size();
    }
    
    public void push(Spot spot)
    {
        queue.add(spot);
    }
    
    public Spot pop()
    {
        // On an empty list, removeFirst throws NoSuchElementException instead of returning null.
        return queue.removeFirst();
    }
    
    public Spot remove(int position)
    {
        return queue.remove(position);
    }
    
    public void clear()
    {
        queue.clear();
    }
    
    public void update(int position, Spot spot)
    {
        // Replaces the element at an existing index, so it cannot be used to append.
        queue.set(position, spot);
    }
}
