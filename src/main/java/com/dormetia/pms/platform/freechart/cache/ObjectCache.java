/*
 * A HashMap that caps its size only when entries are added through set(), with one shared instance
 * of capacity 100. A plain put() skips the cap.
 */
package com.dormetia.pms.platform.freechart.cache;

import java.util.HashMap;
import java.util.Iterator;

public class ObjectCache extends HashMap
{
	static final int DEFAULT_MAX_SIZE = 100;
	private int maxSize;
	public static ObjectCache instance = new ObjectCache(DEFAULT_MAX_SIZE);

	public ObjectCache(int maxSize)
	{
		this.maxSize = maxSize;
	}

	public ObjectCache(int maxSize, float loadFactor, long timeout)
	{
		this.maxSize = maxSize;
	}

	public Object set(Object key, Object value)
	{
		if (size() >= this.maxSize)
		{
			Iterator it = keySet().iterator();
			// Each pass removes the first key in hash order, not the oldest key, and then makes a
			// new iterator after the removal. This continues until there is room for one more
			// entry.
			while ((it.hasNext()) && (size() >= this.maxSize))
			{
				remove(it.next());
				it = keySet().iterator();
			}
		}
		return put(key, value);
	}
}
