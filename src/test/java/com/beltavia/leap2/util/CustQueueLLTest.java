/*
 * A plain JUnit test: a FIFO CustQueueLL given a, b, c returns a, then b, from getAndRemoveItem.
 */
package com.beltavia.leap2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The queue hands its items back in its type's order. */
public class CustQueueLLTest {

	@Test
	public void aFifoQueueGivesTheOldestItemFirst() {
		CustQueueLL<String> queue = new CustQueueLL<String>(CustQueueLL.FIFO_TYPE);
		queue.add("a");
		queue.add("b");
		queue.add("c");
		assertEquals("a", queue.getAndRemoveItem());
		assertEquals("b", queue.getAndRemoveItem());
	}
}
