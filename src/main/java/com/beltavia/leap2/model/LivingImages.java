/*
 * Keeps decoded bitmaps in memory keyed by name, with a parallel flag table used for
 * mark-and-sweep pruning. A caller clears every flag with resetItemStatus, marks the names still
 * wanted through setStatusInUse or insertBitmap, then calls pruneItems to drop each name whose
 * flag is still 0 from both tables.
 */
package com.beltavia.leap2.model;

import android.graphics.Bitmap;

import com.beltavia.leap2.util.LocalDebug;

import java.util.Enumeration;
import java.util.Hashtable;

public class LivingImages {
	private LocalDebug Debug = new LocalDebug(true, true, "mLI");
	private Hashtable<String, Bitmap> myHashTableBitmaps = new Hashtable<String, Bitmap>();
	private Hashtable<String, Integer> myHashTableItemStatus = new Hashtable<String, Integer>();

	public void resetItemStatus() {
    	Enumeration<String> e = myHashTableItemStatus.keys();      
		while( e.hasMoreElements() ) {
			String tempString = e.nextElement();
			myHashTableItemStatus.put(tempString,0);
		}
	}
	
	public void pruneItems() {
    	Enumeration<String> e = myHashTableItemStatus.keys();      
    	Debug.print("Before Prune Size: " + myHashTableItemStatus.size());
		while( e.hasMoreElements() ) {
			String tempString = e.nextElement();
			Integer tempInt = myHashTableItemStatus.get(tempString);
			// Only entries flagged 0 are removed; names marked since the last reset keep their
			// flag of 1 and survive.
			if(tempInt.equals(0)) {
				myHashTableItemStatus.remove(tempString);
				myHashTableBitmaps.remove(tempString);
			}
		}
    	Debug.print("After Prune Size: " + myHashTableItemStatus.size());
	}
	
	public void setStatusInUse(String name) {
		myHashTableItemStatus.put(name, 1);
	}
	
	public void insertBitmap(String name, Bitmap image) {
		// Hashtable rejects null keys and values, so the guard skips such inserts silently instead
		// of throwing.
		if(name != null && image != null) {
			myHashTableBitmaps.put(name, image);
			myHashTableItemStatus.put(name, 1);
		}
	}

	public Bitmap getBitmap(String name) {
		return(myHashTableBitmaps.get(name));
	}

	public Enumeration<String> getNames() {
		return(myHashTableBitmaps.keys());
	}
	
	public Boolean bitmapUrlExists(String name) {
		return(myHashTableBitmaps.containsKey(name));
	}

}
