/*
 * A LinkedList used as a bounded queue: addLastSafe drops the oldest items until there is room,
 * and pollSafe takes from the head, both under the instance lock.
 */
package com.lannera.utility;

import java.util.LinkedList;
import java.util.List;

//固定大小的FIFO队列, 满了以后丢掉最早的元素
public class iFIFOImpl<T> extends LinkedList<T> implements iFIFO<T> {

	private int maxSize;

	public iFIFOImpl(int maxSize)
	{
		super();
		this.maxSize = maxSize;
	}

	//加到队尾, 返回被挤出的队头元素(没有则为 null)
	@Override
	public synchronized T addLastSafe(T e)
	{
		T head = null;
		// When setMaxSize has shrunk the bound, several heads go at once and only the last one
		// dropped is returned; with maxSize 0 or less, a single item is kept.
		while (size() >= maxSize && size() > 0)
			head = super.poll();
		super.addLast(e);
		return head;
	}

	@Override
	public synchronized T pollSafe()
	{
		return super.poll();
	}

	@Override
	public List<T> setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
		return this;
	}

	@Override
	public int getMaxSize()
	{
		return maxSize;
	}
}
