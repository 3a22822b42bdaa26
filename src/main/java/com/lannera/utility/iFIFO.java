/*
 * A list and deque combined, meant to hold at most a set number of items.
 */
package com.lannera.utility;

import java.io.Serializable;
import java.util.Deque;
import java.util.List;

//可设置固定大小的FIFO队列
public interface iFIFO<T> extends List<T>, Deque<T>, Cloneable, Serializable  
{  
    T addLastSafe(T e);  
    //设置队列个固定大小  
    List<T> setMaxSize(int maxSize);  
    //取到队列大小  
    int getMaxSize(); 
    
    T pollSafe();
}
