package com.beltavia.leap2.util;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Generic Queue.
 * 
 * --- Does not allow Duplicate Entries.
 * 
 * 
 * Note: Use static integers to determine type of queue to use.
 * 		- LIFO_TYPE
 * 		- FIFO_TYPE
 *
 */
public class CustQueueLL<T> {
	public final static int LIFO_TYPE = 1;
	public final static int FIFO_TYPE = 2;
	/**
	 * This cap is applied by pruneOldItems and by both bulk adds.
	 */
	private final static int MAXSIZE = 20;
	
	private LinkedList<T> myQueue = new LinkedList<T>();
	private int mType = LIFO_TYPE;
	LocalDebug Debug = new LocalDebug(true, true, "U_CQ");
	
	/**
	 * Contructor
	 * 
	 * @param value of the type of Queue: LIFO=1, FIFO=2
	 */
	public CustQueueLL(int value) {
		mType = value;
	}

	/**
	 * Adds a value to the list.
	 * 
	 * @param value
	 */
	public void add(T value) {
		// An equal item already queued is moved, not duplicated, so the size grows by at most one.
		addDeduped(value);
		Debug.print("myQueue Added: (" + myQueue.size() + ") " + value);
		
		// Prune Old Items if needed.
		pruneOldItems();
	}

	/**
	 * Add many values to the list
	 * 
	 * @param values
	 */
	public void addMany(T[] values) {
		
		// Only the first 20 array elements are considered, and duplicates among them shrink the
		// result further.
		int iSize = values.length;
		
		if (iSize > MAXSIZE) {
			iSize = MAXSIZE;
		}
		
		for (int i = 0; i < iSize; i++) {
			addDeduped(values[i]);
		}
		pruneOldItems();
	}
	
	/**
	 * Clears the list, then adds many values to the Queue.
	 * 
	 * @param values
	 */
	public void clearAndAddMany(ArrayList<T> values) {
		myQueue.clear();
		int iSize = values.size();
		
		// Capping at 20 before adding to the cleared list keeps the size within MAXSIZE, so no
		// prune is needed here.
		if (iSize > MAXSIZE) {
			iSize = MAXSIZE;
		}
		
		for (int i = 0; i < iSize; i++) {
			addDeduped(values.get(i));
		}
		Debug.print("myQueue clearAndAddMany: " + values.size() );
	}

	/**
	 * Returns the LAST value from the list. Throws if the list is empty.
	 * 
	 * @return value of class T
	 */
	public T getLast() {
		return  myQueue.getLast();
	}
	/**
	 * Get Item and Remove from Queue.
	 * @return T
	 */
	public T getAndRemoveItem() {
		// Both types take from the front: LIFO adds there (newest first), FIFO adds at the end
		// (oldest first). Throws NoSuchElementException when empty.
		return  myQueue.removeFirst();
	}
	
	/**
	 * Get Item from Queue.
	 * @return T
	 */
	public T getItem(int numb) {
		return  myQueue.get(numb);
	}

	/**
	 * Delete an Item
	 */
	public void deleteItem(int numb) {
		myQueue.remove(numb);
	}
	
	/**
	 * Clear the List.
	 */
	public void clear() {
		myQueue.clear();
		Debug.print("myQueue Cleared");
	}

	/**
	 * Returns TRUE or FALSE if the list is empty.
	 * 
	 * @return True/False of List size.
	 */
	public boolean hasData() {
		boolean bHas = false;
		if (myQueue.size() > 0) {
			bHas = true;
			Debug.print("Has myQueue: Size: " + myQueue.size());
		} else {
			Debug.print("No myQueue: Size: " + myQueue.size());
		}

		return bHas;
	}
	
	/**
	 * Get whole list in the same order it is currently is.
	 * 
	 * @return List of values
	 */
	public ArrayList<T> getAll() {
		return new ArrayList<T>(myQueue);
	}

	/**
	 * Remove old stuff from queue.
	 */
	private void pruneOldItems() {
		// Prune items beyond MAXSIZE
		int numbToRemove = myQueue.size() - MAXSIZE;
		if (numbToRemove > 0) {
			for (int i = 0; i < numbToRemove; i++) {
				// Removing index MAXSIZE repeatedly keeps the first 20 positions. In LIFO mode
				// those are the most recent additions.
				myQueue.remove(MAXSIZE);
			}
		}
	}
	
	/**
	 * Add to queue in the correct order and ensure value doesn't appear twice. 
	 * @param value	Can only add this once.
	 */
	private void addDeduped(T value) { 
		// Equality uses equals(). In LIFO mode, adding a, b and c in turn gives c, b, a.
		myQueue.remove(value); // Try to remove it
		// Any type other than LIFO_TYPE appends at the end.
		if (mType == LIFO_TYPE) {
			myQueue.addFirst(value);//add to front (LIFO)
		} else {
			myQueue.addLast(value);//add to end (FIFO)
		}
	}
}
