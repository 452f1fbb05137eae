/*
 * Keeps a fixed-capacity list of saved leaps inside a LeapsAll_v1 object, newest first, and gives
 * each leap its own fixed-capacity row of results plus a count of results in use. New leaps and
 * results go in at index 0 after everything else shifts down one slot. When a leap with a nonzero
 * id is pushed off the last slot, its id is queued for deletion, and callers collect those ids
 * through getToDeleteId. Ids queued by markForPromotion are applied later by
 * promoteLivingSearches, while deleteLeap and moveExpiredToBottom close the gaps they leave by
 * shifting later leaps up. The constructor's call to initDataStructures must come first, because
 * every other method indexes the arrays it creates.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.LocalDebug;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * LeapsAll_v1_wrapper provides methods around the LeapsAll_v1 class
 * to provide all instance access to LeapsAll_v1.	
 */

public class LeapsAll_v1_wrapper {
	
	// This class' private objects:
	private LocalDebug Debug = new LocalDebug(true, false, "LAV1Wrapper");
	/**
	 * Holds the arrays and counts that all the methods below read and write. initDataStructures
	 * puts an object into every slot, including those beyond countMySavedLeaps.
	 */
	private LeapsAll_v1 myLeapsObject;
	/**
	 * Ids of leaps pushed off the end by makeRoomForNewSavedLeap, kept in first-in, first-out
	 * order until getToDeleteId hands them out.
	 */
	private Queue<Integer> toDeleteIds;
	/**
	 * Ids queued by markForPromotion, which promoteLivingSearches drains in the order they were
	 * added.
	 */
	private Queue<Integer> toPromoteIds;

	
	// General Constructor - Used to access the LeapsAll_v1:
	public LeapsAll_v1_wrapper() {
		myLeapsObject = new LeapsAll_v1();
		// Must follow the line above, since initDataStructures writes into myLeapsObject.
		initDataStructures();
    }

	
	// Gets:
	public LeapsAll_v1 getDataObject(){
		return myLeapsObject;
	}

	/**
	 * Only the data object is swapped; both queues are kept, so ids already queued stay queued
	 * against the new data.
	 */
	public void putDataObject(LeapsAll_v1 inputObject){
		myLeapsObject = inputObject;
	}
	
	
	// Sets:
	private void initDataStructures () { 					// Initialize LeapsAll_v1
		
		// Fixed capacity of maxSavedLeaps saved leaps with maxSavedLeapsResults results each.
		myLeapsObject.mySavedLeaps = new LeapsSavedItem[LeapsAll_v1.maxSavedLeaps];
		// Only the outer dimension is sized here; the loop below builds each row.
		myLeapsObject.mySavedLeapsResults = new LeapsSavedResult[LeapsAll_v1.maxSavedLeaps][];
		myLeapsObject.countMySavedLeapsResults = new int[LeapsAll_v1.maxSavedLeaps];
		myLeapsObject.countMySavedLeaps = 0;
		
		
	    // Every slot, used or not, gets an item and a full row of empty results. Code that scans
	    // the whole capacity, such as getActiveLeapCount, therefore finds an object in each one.
	    for (int i = 0;i < LeapsAll_v1.maxSavedLeaps;i++){
	    	myLeapsObject.mySavedLeaps[i] = new LeapsSavedItem();
	    	// Id 0 marks a slot as empty; makeRoomForNewSavedLeap and getSavedLeapUnreadCount test
	    	// for it. It replaces the -1 set by the no-argument constructor.
	    	myLeapsObject.mySavedLeaps[i].setId(0);
	    	myLeapsObject.mySavedLeapsResults[i] = new LeapsSavedResult[LeapsAll_v1.maxSavedLeapsResults];
	    	myLeapsObject.countMySavedLeapsResults[i] = 0;
	    	for (int j = 0;j < LeapsAll_v1.maxSavedLeapsResults;j++){
	    		myLeapsObject.mySavedLeapsResults[i][j] = new LeapsSavedResult();
	    	}
	    }

	    toDeleteIds = new LinkedList<Integer>();
	    toPromoteIds = new LinkedList<Integer>();
	    
	}
	
	private void addToDeleteId (int value) {
		// A failure is only logged, so the id is lost rather than reported to the caller.
		try {
			Debug.print("Adding id to delete: "+value);
			toDeleteIds.add(value);
		}
		catch (Exception e) {
			Debug.print("Error inserting id to delete: "+e.toString());
		}
	}
	
	public Integer getToDeleteId () {
		Integer theAnswer;
		try {
			// On an empty queue, remove throws; that becomes a null return, which tells a draining
			// caller to stop.
			theAnswer = toDeleteIds.remove();
		}
		catch (Exception e) {
			theAnswer = null;
			Debug.print("No more id's to delete: "+e.toString());
		}
		
		return theAnswer;
	}
	
	/**
	 * Pushes item into slot 0 and gives it a fresh, empty row of results. A true incCount marks a
	 * brand-new leap and raises the count. A false one is used by moveLeapToTop, which re-inserts
	 * a leap that is already counted.
	 */
	public void addSavedLeap (LeapsSavedItem item, boolean incCount) {
		
		// A new expired leap is dropped only when all 10 slots are in use. Otherwise it is still
		// inserted, and a leap that already counts (incCount false) is always put back.
		if(incCount && item.getStatus().equals("expired") && myLeapsObject.countMySavedLeaps >= LeapsAll_v1.maxSavedLeaps)
				return;
			
			// If the last slot holds a leap, it falls off here and its id is queued for deletion.
			this.makeRoomForNewSavedLeap();
			
			myLeapsObject.mySavedLeaps[0] = item;
			
	    	// A new array is needed because, after the shift, slots 0 and 1 share one results
	    	// array; clearing it in place would wipe the results of the leap now in slot 1.
	    	myLeapsObject.mySavedLeapsResults[0] = new LeapsSavedResult[LeapsAll_v1.maxSavedLeapsResults];
	    	myLeapsObject.countMySavedLeapsResults[0] = 0;
	    	for (int j = 0;j < LeapsAll_v1.maxSavedLeapsResults;j++){
	    		myLeapsObject.mySavedLeapsResults[0][j] = new LeapsSavedResult();
	    	}
	    	
			if(incCount) {
				// The cap applies when the list was full: one leap was pushed out and one came in,
				// so the count stays at maxSavedLeaps.
				if (myLeapsObject.countMySavedLeaps < LeapsAll_v1.maxSavedLeaps)
					myLeapsObject.countMySavedLeaps++;
				Debug.print("Increasing Count to: "+myLeapsObject.countMySavedLeaps);
			}
	}
			
	
	/**
	 * Copies each slot from 0 to the second-to-last down by one, overwriting the last. Slot 0 is
	 * left sharing its item, results array and count with slot 1, so the caller must replace them.
	 */
	public void makeRoomForNewSavedLeap () {
		
		// Only a nonzero id is queued, so an empty slot falling off creates no deletion request.
		if (myLeapsObject.mySavedLeaps[LeapsAll_v1.maxSavedLeaps - 1].getId() != 0)		// If occupied.
			addToDeleteId(myLeapsObject.mySavedLeaps[LeapsAll_v1.maxSavedLeaps - 1].getId());
		
		for (int i = LeapsAll_v1.maxSavedLeaps - 1 ; i > 0  ; i--) {
    		myLeapsObject.mySavedLeaps[i] = myLeapsObject.mySavedLeaps[i-1];
    		myLeapsObject.mySavedLeapsResults[i] = myLeapsObject.mySavedLeapsResults[i-1];
    		myLeapsObject.countMySavedLeapsResults[i] = myLeapsObject.countMySavedLeapsResults[i-1];
    	}
	}
	
	public void addSavedLeapResult (int searchNum, LeapsSavedResult item) {
		
		// A number at or above capacity is logged and ignored.
		if (searchNum >= LeapsAll_v1.maxSavedLeaps) {
			Debug.print("Got living search number > maxSavedLeaps: searchNum: " + searchNum);
			return;
		}
		
		makeRoomForNewSavedLeapResult(searchNum);
		myLeapsObject.mySavedLeapsResults[searchNum][0] = item;
		
		// When the row was already full, the oldest result dropped off the end, so the count stays
		// at the cap.
		if(myLeapsObject.countMySavedLeapsResults[searchNum] < LeapsAll_v1.maxSavedLeapsResults)
			myLeapsObject.countMySavedLeapsResults[searchNum]++;
	}

	public void makeRoomForNewSavedLeapResult (int searchNum) {
		Debug.print("Making room for new saved leap result: Num: "+searchNum);
		// Slot 0 keeps its old reference, so the caller must store the new result there right
		// after this.
		for (int i = LeapsAll_v1.maxSavedLeapsResults - 1; i > 0; i--) {
			myLeapsObject.mySavedLeapsResults[searchNum][i] = myLeapsObject.mySavedLeapsResults[searchNum][i-1];
    	}		
	}
	
	public LeapsSavedItem[] getSavedLeapsArray () {
		return myLeapsObject.mySavedLeaps;
	}
	
	public LeapsSavedItem getSavedLeaps (int numb ) {		
		return myLeapsObject.mySavedLeaps[numb];
	}
	
	public LeapsSavedResult[] getSavedLeapsResultsArray (int numb ) {		
		return myLeapsObject.mySavedLeapsResults[numb];
	}

	public LeapsSavedResult getSavedLeapsResults (int numb, int numb2 ) {		
		return myLeapsObject.mySavedLeapsResults[numb][numb2];
	}
	
	/**
	 * Walks leaps in list order and, within each leap, only its counted results. The thumbnails of
	 * leap 0 come first.
	 */
	public Enumeration<String> getUrlEnumeration () {
		
		Vector<String> tempVector = new Vector<String>();
		
		for(int i = 0;i < getTotalLeapCount();i++){
			for(int j = 0;j < getSavedLeapResultCount(i);j++){
				tempVector.add(myLeapsObject.mySavedLeapsResults[i][j].getThumbnail());
			}
		}
		
		return tempVector.elements();
	}
	
	public int getTotalLeapUnreadCount () {		
		
		int tempCount = 0;
		
		for(int i = 0;i < myLeapsObject.countMySavedLeaps;i++){
			tempCount += getSavedLeapUnreadCount(i);
		}
		return tempCount;
	}
	
	public int getSavedLeapUnreadCount (int numb) {		
		
		int tempCount = 0;
		
		// A slot whose leap has id 0 adds nothing, even when its result count is nonzero.
		for(int i = 0;i < myLeapsObject.countMySavedLeapsResults[numb];i++){
			if(myLeapsObject.mySavedLeaps[numb].getId() != 0)				// If there is a saved leap.
				if(myLeapsObject.mySavedLeapsResults[numb][i].getHasBeenRead() == false){
					tempCount++;
				}
		}
		return tempCount;
	}
	
	public int getSavedLeapResultCount (int numb) {
		return myLeapsObject.countMySavedLeapsResults[numb];
	}

	public int getTotalLeapCount () {
		return myLeapsObject.countMySavedLeaps;
	}
	
	public String getExpiration (int numb) {		
		return myLeapsObject.mySavedLeaps[numb].getExpiration();
	}

	public String getStatus (int numb) {	
		return myLeapsObject.mySavedLeaps[numb].getStatus();
	}

	public void markAsRead (int number, int numberResult) {
		myLeapsObject.mySavedLeapsResults[number][numberResult].setHasBeenRead(true);
	}
	
	/// Saved Leaps
    // ===========
	
	// saveLeap method is the actual method to save a Leap Search.
	public void saveLeap (LeapsSavedItem item, int numb) {
		// Replaces the item only; its results and both counts are left as they were.
		myLeapsObject.mySavedLeaps[numb] = item;  
	}

	// deleteLeap and deleteResult:
	public void deleteLeap (int numb) {
		clearSavedLeap(numb); 
		// This must run before the count drops, because reorderSavedLeaps treats countMySavedLeaps
		// - 1 as the last used slot. With count 4 and numb 1, slots 1 and 2 take the leaps from 2
		// and 3, slot 3 becomes empty, and the count then falls to 3.
		reorderSavedLeaps(numb);
		
		if (myLeapsObject.countMySavedLeaps > 0)
			myLeapsObject.countMySavedLeaps -- ;
	}
	
	private void reorderSavedLeaps (int numb) {
		
		Debug.print("Reording: 0 to "+(LeapsAll_v1.maxSavedLeaps-1));
		for ( int i = 0; i <= LeapsAll_v1.maxSavedLeaps -1  ; i++) {
			Debug.print("Reording: "+ i +" to "+(LeapsAll_v1.maxSavedLeaps-1));
			// Slots from numb up to the second-to-last used slot take the next slot's item,
			// results and count. Slots below numb are left alone.
			if (  (i >= numb) && (i < myLeapsObject.countMySavedLeaps - 1 )  ){
				Debug.print("-Reording: Moving: "+ (i+1) +" to "+i);
				myLeapsObject.mySavedLeaps[i] = myLeapsObject.mySavedLeaps[i+1]; 
				myLeapsObject.mySavedLeapsResults[i] = myLeapsObject.mySavedLeapsResults[i+1];
				myLeapsObject.countMySavedLeapsResults[i] = myLeapsObject.countMySavedLeapsResults[i+1];
			}
			else if(i == myLeapsObject.countMySavedLeaps -1){
				Debug.print("-Reording: Create New: "+ i );
				// The last used slot gets new objects instead of being cleared in place, because
				// the slot above now holds references to the same ones.
				myLeapsObject.mySavedLeaps[i] = new LeapsSavedItem();
				myLeapsObject.mySavedLeaps[i].setId(0);
    	    	myLeapsObject.mySavedLeapsResults[i] = new LeapsSavedResult[LeapsAll_v1.maxSavedLeapsResults];
    	    	myLeapsObject.countMySavedLeapsResults[i] = 0;
    	    	for (int j = 0;j < LeapsAll_v1.maxSavedLeapsResults;j++){
    	    		myLeapsObject.mySavedLeapsResults[i][j] = new LeapsSavedResult();
    	    	}
			}
			else if(i > myLeapsObject.countMySavedLeaps - 1){
				Debug.print("-Reording: Clearing: "+ i );
				myLeapsObject.mySavedLeaps[i].setId(0);
    	    	// clearSavedLeap also sets the status to expired and replaces the results row, so
    	    	// unused slots past the end never count as active.
    	    	clearSavedLeap(i);
			}
		} 
		
	}
	
	/// SavedLeapPromote methods:
	// ==============================================================
	
	public void markForPromotion (int value) {
		try {
			Debug.print("Adding LivingId to promotion queue: "+value);
			toPromoteIds.add(value);
		}
		catch (Exception e) {
			Debug.print("Error inserting LivingId to promote: "+e.toString());
		}
	}
	
	public void promoteLivingSearches () {
		
		int number = getPromotedLivingSearches();
		int position;
		
		// The -1 returned by getPromotedLivingSearches ends the loop once the queue is empty.
		while (number != -1) {
			
			// Only counted leaps are searched, so an id that is no longer held gives -1 and is
			// only logged.
			position = getSavedLeapPositionById(number);
			
			if (position >= 0) {					// 'Position' lookup successful. 
				Debug.print("Promoting: LivingId:"+position);
				moveLeapToTop(position);
			}
			else {
				Debug.print("ERROR: Promoting: LivingId:"+position+" - for ID: "+number);
			}
			
			number = getPromotedLivingSearches();
		}
	}
	
	private int getSavedLeapPositionById (int value) {
		
		// Returns the first counted slot whose id matches, or -1.
		for (int i = 0;i < getTotalLeapCount(); i++ ) {
			if ( getSavedLeaps(i).getId() == value) {
				return i;
			}
		}
		
		return -1;
	}
	
	// getPromotedLivingSearches - Takes the next item from the toPromoteIds queue,
	// or returns -1 when it is empty.
	private Integer getPromotedLivingSearches () {
		Integer theAnswer;
		try {
			theAnswer = toPromoteIds.remove();
		}
		catch (Exception e) {
			// -1 is the value promoteLivingSearches stops on.
			theAnswer = -1;
			Debug.print("No more LivingId's to promote: "+e.toString());
		}
		
		return theAnswer;
	}

	/**
	 * With leaps A, B, C, D and number 2, reorderSavedLeaps gives A, B, D and an empty slot 3.
	 * addSavedLeap then shifts everything down and puts C in slot 0, giving C, A, B, D. The count
	 * is unchanged because incCount is false.
	 */
	public void moveLeapToTop (int number) {
		
		if (number != 0) {		// Item 0 is already at the top!
			
			// Copy target leap to "make way" for the other's:
			LeapsSavedItem tempLeapItemStore = myLeapsObject.mySavedLeaps[number];
			// These references keep C's results alive after reorderSavedLeaps points the slot
			// elsewhere.
			LeapsSavedResult[] tempLeapsSavedResultsStore = myLeapsObject.mySavedLeapsResults[number];
			int tempCountMySavedLeapsResults = myLeapsObject.countMySavedLeapsResults[number];
			
			// Delete the old leap:
			reorderSavedLeaps(number);
			
			// Re-insert the leap at the top!
			addSavedLeap (tempLeapItemStore, false);

			// Restore the 'backup' data:
			myLeapsObject.mySavedLeapsResults[0] = tempLeapsSavedResultsStore;
			// addSavedLeap gave slot 0 an empty row; this puts back the leap's own results and
			// count.
			myLeapsObject.countMySavedLeapsResults[0] = tempCountMySavedLeapsResults;
		}
	}

	
	// moveExpiredToBottom checks the entire list for expired items and moves them to the bottom.
	public void moveExpiredToBottom () {
		
		// Moves every expired leap among the counted ones to the end, keeping the others in order.
		// With 5 leaps where slots 0 and 3 are expired, the order becomes 1, 2, 4, 0, 3.
		int count = 0;
		int endPoint;
		int tempCountMySavedLeapsResults;
		LeapsSavedItem tempLeapItemStore;
		LeapsSavedResult[] tempLeapsSavedResultsStore;

		Debug.print("Starting Expired Check");
		
		for (int i = 0; i < myLeapsObject.countMySavedLeaps; i++)			// Check number of expired.
			if (myLeapsObject.mySavedLeaps[i].getStatus().equals("expired"))
				count++;

		endPoint = myLeapsObject.countMySavedLeaps -1 ;
		Debug.print("ExpiredMove: count: "+count+" endPoint: "+endPoint);
		
		int i = 0;
		while (i < endPoint) {
    		
    		Debug.print("ExpiredMove: Checking... count: "+count+" endPoint: "+endPoint);
    		
    		if (myLeapsObject.mySavedLeaps[i].getStatus().equals("expired")) {
    			
    			Debug.print("ExpiredMove: Found Expired... count: "+count+" endPoint: "+endPoint);
    			
    			// Past countMySavedLeaps - 1 - count, only the expired tail remains, so scanning
    			// further would just move expired leaps among themselves.
    			if (myLeapsObject.countMySavedLeaps -1 - count < i) {
    				Debug.print("ExpiredMove: HALTING... count: "+count+" endPoint: "+endPoint+" i: "+i);
    				break;
    			}
    			
    			// Copy target leap to "make way" for the other's:
    			tempLeapItemStore = myLeapsObject.mySavedLeaps[i];
    			tempLeapsSavedResultsStore = myLeapsObject.mySavedLeapsResults[i];
    			tempCountMySavedLeapsResults = myLeapsObject.countMySavedLeapsResults[i];
    			
    			// Delete the old leap:
    			reorderSavedLeaps(i);
    			
    			// Re-insert the leap at the bottom!
    			myLeapsObject.mySavedLeaps[myLeapsObject.countMySavedLeaps -1] = tempLeapItemStore;
    			myLeapsObject.mySavedLeapsResults[myLeapsObject.countMySavedLeaps -1] = tempLeapsSavedResultsStore;
    			myLeapsObject.countMySavedLeapsResults[myLeapsObject.countMySavedLeaps -1] = tempCountMySavedLeapsResults;
    			
    			Debug.print("ExpiredMove: MOVED count: "+count+" endPoint: "+endPoint+" i: "+i);
    			
    			// Each move puts a handled leap at the end, so the scan stops one slot sooner.
    			endPoint --;
    		}
    		else
    			i++;		// Position i now holds the next item after a move, so only advance otherwise.
    	}     	
	}
	
	
	
	public void deleteResult (int numb, int numbResult) {

		myLeapsObject.mySavedLeapsResults[numb][numbResult].setTitle("");
		// This must run before the count drops, because the shift condition compares against the
		// current count.
		reorderSavedLeapsResultsAndDeleteLast (numb, numbResult);
		
		if (myLeapsObject.countMySavedLeapsResults[numb] > 0)
			myLeapsObject.countMySavedLeapsResults[numb] -- ;
	}
	
	private void reorderSavedLeapsResultsAndDeleteLast (int numb, int numbResult) {
		
		for ( int i = 0; i < LeapsAll_v1.maxSavedLeapsResults -1  ; i++) {
    		// From numbResult upward, each slot takes the next one's reference. With results r0,
    		// r1, r2 and numbResult 1, the row becomes r0, r2, and so on up to the second-to-last
    		// slot.
    		if(  (i >= numbResult) && (numbResult <= myLeapsObject.countMySavedLeapsResults[numb])  ){
    			myLeapsObject.mySavedLeapsResults[numb][i] = myLeapsObject.mySavedLeapsResults[numb][i+1] ;
       		}
    		else if (i > myLeapsObject.countMySavedLeapsResults[numb]){
    			myLeapsObject.mySavedLeapsResults[numb][i].setTitle("");	// Clear the result's title.
    		}
    	}
		
		// After the shift, the last two slots would share one object, so the last gets its own.
		myLeapsObject.mySavedLeapsResults[numb][LeapsAll_v1.maxSavedLeapsResults -1] = new LeapsSavedResult();
	}

	
	/// General
    // =======
	
	public int getVersionNumber () {
		return LeapsAll_v1.objectVersion;		// This is the primary version number.
	}
	
	/**
	 * numb packs leap and result as leap * 1000 + result; for example, 2005 means leap 2, result
	 * 5.
	 */
	public String getResultBitmapUrl (int numb) {
		
		int tempNumb = numb / 1000;
		int tempResultNumb = numb - (tempNumb * 1000);
		
		return myLeapsObject.mySavedLeapsResults[tempNumb][tempResultNumb].getThumbnail();
	}
	
	public int getNextBitmapNumb (int numb) {
		
		int tempNumb = numb / 1000;
		int tempResultNumb = numb - (tempNumb * 1000);
		
		tempResultNumb ++;
		
		// With 3 results in leap 2, input 2001 gives 2002, but input 2002 moves on to 3000 if a
		// fourth leap is counted, or 0 otherwise. The next leap may have no results.
		if (tempResultNumb < myLeapsObject.countMySavedLeapsResults[tempNumb] ) 				// There is potential for an other thumbnail.
			return ( tempNumb * 1000 ) + tempResultNumb; 				// The new 'next' thumbnail's number.
		else {
			tempResultNumb = 0;
			tempNumb ++;
			if ( tempNumb < myLeapsObject.countMySavedLeaps )
				return ( tempNumb * 1000 ) + tempResultNumb; 			// The new 'next' thumbnail's number.
			else
				return 0;												// There are no more thumbnail's left.
		}

	}
	
	public int getActiveLeapCount () {
		
		int count = 0;
		
		// The loop covers the full capacity. Unused slots hold status "" or "expired", so they are
		// not counted.
		for (int i = 0; i < LeapsAll_v1.maxSavedLeaps; i++)
			if (myLeapsObject.mySavedLeaps[i].getStatus().equals("active"))
				count++;
		
		return count;
	}
	
	private void clearSavedLeap (int value) {

		// The fields are reset in place on the shared item, so any other slot that references the
		// same object sees the change.
		myLeapsObject.mySavedLeaps[value].setId(0);
		myLeapsObject.mySavedLeaps[value].setHashtags("");
		myLeapsObject.mySavedLeaps[value].setCommand("");
		myLeapsObject.mySavedLeaps[value].setDuration(0);
		myLeapsObject.mySavedLeaps[value].setExpiration("");
		myLeapsObject.mySavedLeaps[value].setNumbResultsBuzz(0);
		myLeapsObject.mySavedLeaps[value].setNumbResultsNews(0);
		myLeapsObject.mySavedLeaps[value].setNumbResultsTotal(0);
		myLeapsObject.mySavedLeaps[value].setNumbResultsWeb(0);
		myLeapsObject.mySavedLeaps[value].setQuery("");
		myLeapsObject.mySavedLeaps[value].setStatus("expired");
		
		clearSavedLeapResults(value);
	}
	
	private void clearSavedLeapResults (int value) {
		myLeapsObject.countMySavedLeapsResults[value] = 0;
    	for (int j = 0;j < LeapsAll_v1.maxSavedLeapsResults;j++){
    		// New result objects replace the old ones rather than being cleared, so any reference
    		// to an old result keeps its data.
    		myLeapsObject.mySavedLeapsResults[value][j] = new LeapsSavedResult();
    	}
	}
	
	// This function dumps a debug report for Living Search items:
	public void dumpLivingSearchReport() {
		
		Debug.print("DLSR:");
		
		for(int i = 0;i < LeapsAll_v1.maxSavedLeaps;i++){
			Debug.print("DLSR("+ i +"): " + myLeapsObject.mySavedLeaps[i].getQuery());
		}
		
	}
	
	
}
