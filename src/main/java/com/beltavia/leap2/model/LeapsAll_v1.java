/*
 * Serializable holder of saved leaps, with a count for each leap's results and a two-dimensional
 * array of those results, all public and allocated by callers. Constants cap leaps at 10 and
 * results per leap at 20.
 */
package com.beltavia.leap2.model;

import java.io.Serializable;

public class LeapsAll_v1 implements Serializable
{

	private static final long serialVersionUID = 2066822196711855446L;
 
	public final static int objectVersion = 1;

	public final static int maxSavedLeaps = 10;
	public final static int maxSavedLeapsResults = 20;
	
	public LeapsSavedItem[] 	mySavedLeaps;
	public int[] 				countMySavedLeapsResults;
	public int 					countMySavedLeaps;
	 
	public LeapsSavedResult[][]	mySavedLeapsResults;

	
}
