/*
 * Stores bitmaps as PNG files in a livingCache folder under the app cache directory, one file per
 * URL, named by the hex MD5 hash of that URL. Writes go through insertBitmap and reads through
 * getBitmap, and each read refreshes the file's modification time. pruneItems uses those times to
 * delete the least recently written or read files once the folder holds 200 or more.
 * checkBitmapCache tests presence without reading or touching the file.
 */
package com.beltavia.leap2.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltavia.leap2.util.LocalDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class LivingImagesCached {
	private LocalDebug Debug = new LocalDebug(true, false, "mLIC");
	private File cacheDir;
	private Context mContext;
	private File livingCacheDir;
	
	public LivingImagesCached(Context iContext) {
		mContext = iContext;
        // Find (create) the app cache dir
        cacheDir = mContext.getCacheDir();
        livingCacheDir = new File(cacheDir, "livingCache/");
        // Runs on every construction; when the folder already exists, mkdirs just returns false.
        livingCacheDir.mkdirs();
	}
	
	public void pruneItems() {
    	flushOld();
	}
	
	public void insertBitmap(String name, Bitmap image) {
		if(name == null || image == null) {
			Debug.print("CACHE/putBM: Null value..." + name);
		} else {
			Debug.print("CACHE/putBM: putting: " + name);
			putBitmapCache(name, image);
		}
	}

	public Bitmap getBitmap(String name) {
		Debug.print("CACHE/getBM: getting: " + name);
		return(getBitmapCache(name));
	}

	/**
	 * The digest is read as a signed BigInteger, so a hash whose first byte is 0x80 or higher
	 * prints with a leading '-', and leading zero digits are dropped; the same URL still always
	 * yields the same name. If hashing throws, the raw URL is used as the name.
	 */
	private String getHash(String inUrl) {
		String retStr = inUrl;
		try
		{
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(inUrl.getBytes());
		    BigInteger hash = new BigInteger(digest.digest());
		    retStr =  hash.toString(16); // hex
		}
		catch (Exception e)
		{
			// Do nothing
		}
		return(retStr);
	}

	private void putBitmapCache(String url, Bitmap data) {
        if(url == null) {
    		Debug.print("CACHE/put: Null url");
    	} else if (url.length() <= 0) {
    		Debug.print("CACHE/put: Blank url");
		} else {
	        FileOutputStream out = null;
	
	        // Uses the same hash as the check and read paths, so a URL maps to one file and a
	        // second insert overwrites it.
	        File myFile = new File(livingCacheDir, getHash(url));
	        try {
	            out = new FileOutputStream(myFile);
	            // PNG is lossless, so the quality value 90 has no effect on the output.
	            data.compress(Bitmap.CompressFormat.PNG, 90, out);
	    		Debug.print("CACHE/put: outputting: " + livingCacheDir.toString() + "/" + getHash(url));
	        } catch (Exception e) {
	    		Debug.print("CACHE/put: ERR" + e.getMessage().toString());
	        } finally {
	        	try { if(out != null) out.close(); } catch (Exception e) { }
	        }
		}
	}
	
	public boolean checkBitmapCache(String url) {
		boolean _return = false;
	
        if(url == null) {
    		Debug.print("CACHE/check: Null url");
    	} else if (url.length() <= 0) {
    		Debug.print("CACHE/check: Blank url");
		} else {
	        File myFile = new File(livingCacheDir, getHash(url));
	        // Only tests existence; unlike getBitmapCache it does not update the file time, so a
	        // check does not protect a file from pruning.
	        if(myFile.exists()==true){
	        	Debug.print("CACHE/check: File exists: " + livingCacheDir.toString() + "/" + getHash(url));
	        	_return = true;
	        } else {
	        	Debug.print("CACHE/check: File DOES NOT exist: " + livingCacheDir.toString() + "/" + getHash(url));
	        }
		}
		return(_return);

	}

	private Bitmap getBitmapCache(String url) {
		Bitmap tmpBm = null;
	
        if(url == null) {
    		Debug.print("CACHE/get: Null url");
    	} else if (url.length() <= 0) {
    		Debug.print("CACHE/get: Blank url");
		} else {
	        File myFilePath = livingCacheDir;
			String myFilename = myFilePath.toString() + "/" + getHash(url);
	        File myFile = new File(myFilePath.toString(), getHash(url));
	        if(!myFile.exists()) {
		    	Debug.print("CACHE/get: file does not exist: " + livingCacheDir.toString() + "/" + getHash(url));
	        } else {
	        	Debug.print("CACHE/get: reading: " + livingCacheDir.toString() + "/" + getHash(url));
	        	// update the file time date
	            Date lastModified = new Date();
	            // Touching the file before decoding marks it as recently used, and the
	            // newest-first sort in flushOld relies on this to keep it.
	            myFile.setLastModified(lastModified.getTime());
	        	// decodeFile returns null for an unreadable or non-image file; that file is left
	        	// in place.
	        	tmpBm = BitmapFactory.decodeFile(myFilename);
		        if( tmpBm == null ) {
		        	Debug.print("CACHE/get: NULL BITMAP: " + myFilename);
				}
	        }
		}

		return(tmpBm);
	}
	
    private void flushOld() {
        File[] files = livingCacheDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if(files == null)  {
			Debug.print("Cache/flush: No cache files");
        } else if(files.length < 200) {
			Debug.print("Cache/flush: Less than 200 cache files: " + files.length);
	        for(File f : files) {
	        	Debug.print("CACHE/flush: " + f.getName());
	        }
        } else {
	        // Newest first; everything after the first 201 files is deleted
	        Arrays.sort(files, new Comparator<File>() {
	            @Override
	            public int compare(File f2, File f1) {
	                return Long.valueOf(f1.lastModified()).compareTo(
	                        f2.lastModified());
	            }
	        });
	        int count = 0;
	        for(File f : files) {
	        	// count is the position after sorting, so positions 0 to 200 survive. With 250
	        	// files, positions 201 to 249 are removed, 49 deletions; with exactly 200 files
	        	// the sort still runs but nothing is deleted.
	        	if(count > 200) {
		        	Debug.print("CACHE/flush: Delete: " + f.getName() + "LastModified: " + f.lastModified());
		        	f.delete();
	        	}
	        	count++;
	        }
        }
    }
}
