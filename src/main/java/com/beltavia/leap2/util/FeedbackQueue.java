package com.beltavia.leap2.util;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.FeedbackServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.server.requests.UriManager;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Generic Queue which allows to add items to a queue of LinkedList.
 * 
 * 
 * Note: Use static integers to determine type of queue to use.
 * 		- LIFO_TYPE
 * 		- FIFO_TYPE
 *
 */
public class FeedbackQueue {
	public final static int LIFO_TYPE = 1;
	public final static int FIFO_TYPE = 2;
	private final static int MAXSIZE = 100;
		
	private LinkedList<feedbackItem> myQueue = new LinkedList<feedbackItem>();
	private int mType = LIFO_TYPE;
	LocalDebug Debug = new LocalDebug(true, true, "U_FI");
	private FeedbackServerRequest feedbackServerRequest;
	HashMap<String, String> requestFeedbackParameters;
	Context _context;
	private ServerRequest.ServerRequestListener<String[]> feedbackRequestListener;
	
	public static final String INTERACTION_VIEW = "view";
	public static final String INTERACTION_INTERACT = "interact";
	public static final String INTERACTION_SHARE = "share";
	public static final String INTERACTION_SAVE = "save";
	public static final String INTERACTION_FOLLOW = "follow";

	

	
	/**
	 * Contructor
	 * 
	 * @param value of the type of Queue: LIFO=1, FIFO=2
	 */
	public FeedbackQueue(int value, Context inputContext) {
		mType = value;
		_context = inputContext;
	}

	/**
	 * Adds a feedback item to the end of the list.
	 * 
	 * @param request_id
	 * @param position
	 * @param interaction
	 */
	public void add(long request_id, int position, String interaction) {
		Debug.print("Feedback add: requestId("+request_id+"), position("+position+") interaction: " + interaction);
		feedbackItem tempFI = new feedbackItem( request_id,  position,  interaction);
		// Items are always appended at the end, whatever the queue type. Sending takes from the
		// head, so items go out in the order added.
		myQueue.add(tempFI);
	}

	/**
	 * Returns the LAST value from the list. Throws if the list is empty.
	 * 
	 * @return last feedbackItem
	 */
	public feedbackItem getLast() {
		return  myQueue.getLast();
	}
	/**
	 * Get Item and Remove from Queue.
	 * @return feedbackItem
	 */
	public feedbackItem getAndRemoveItem() {
		// LIFO_TYPE takes from the front and any other type from the end. Throws
		// NoSuchElementException when empty.
		return  (mType == LIFO_TYPE) ? myQueue.removeFirst() :  myQueue.removeLast();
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
	 * Get Item from Queue.
	 * @return feedbackItem
	 */
	public feedbackItem getItem(int numb) {
		return  myQueue.get(numb);
	}

	/**
	 * Delete an Item
	 */
	public void deleteItem(int numb) {
		myQueue.remove(numb);
	}
	
	
	
	
	
	/**
	 * FeedBack Report
	 * - start sending the queued feedback items.
	 */
   public void sendReport() {
   	Debug.print("Start Feedback Send Report");
      if (myQueue.size() > 0) {
 		// Only the first request starts here; each later item is sent from the previous request's
 		// callback. A chain therefore has at most one request in flight, and each call to
 		// sendReport starts its own chain.
 		callSendFeedbackMethod(myQueue.remove());
      }
   }

	 /**
	  * Call Server Request to send Feedback
	  * @param inputItem
	  */
	private void callSendFeedbackMethod (feedbackItem inputItem) {
		Debug.print("-- Calling Feedback Method "  + inputItem.request_id + "/" + inputItem.position + "/" + inputItem.interaction);
		//1. Create requestFeedbackParameters
		requestFeedbackParameters = getRequestFeedbackParameters (inputItem);
		
		//2. Create Listener
		feedbackRequestListener = createFeedbackListener();
		//3. Start ServerRequest
		feedbackServerRequest = new FeedbackServerRequest(_context);
		// These fields are overwritten on every send, so they only ever hold the latest request.
		feedbackServerRequest.asyncExecute(requestFeedbackParameters, feedbackRequestListener);
	 }
	 
	/**
	 * Create Listeners for when a SendFeedback Requests calls back.
	 * @return
	 */
	private ServerRequest.ServerRequestListener<String[]> createFeedbackListener() {
		return new ServerRequest.ServerRequestListener<String[]>() {
			@Override
			public void onServerRequestComplete(String[] response) {
				Debug.print("Successfully Sent Feedback");
				// Success and error both advance the chain. A failed item is not re-queued, so its
				// feedback is dropped.
				moveToNextFeedback(false);
			}

			@Override
			public void onServerRequestError(Exception exception) {
				Debug.print("Debug: onServerRequestError( ) sendFeedback" + exception);
				moveToNextFeedback(true);
			}
		};
	}

	/**
	 * Call up the next item to send Feedback for.
	 */
	private void moveToNextFeedback (boolean hasError) {
		if (myQueue.size() > 0) {
			//grab next item and send!
			callSendFeedbackMethod (myQueue.remove());
		} else {
			//none left, all done!
			Debug.print("-Feedback complete.");
		}
	}
	
	/**
	 * Create a parameter set for sending Feedback.
	 * @param inputItem
	 * @return
	 */
	private HashMap<String, String> getRequestFeedbackParameters(feedbackItem inputItem) {
		HashMap<String, String> parameters = new HashMap<String, String>();
	      // Keys are the template placeholders themselves, and the {users} segment is always the
	      // literal "users".
	      parameters.put(UriManager.USER, UriManager.USERS_PATH);
	      parameters.put(UriManager.USER_KEY, UserProfile.getInstance(_context).getKey());
         parameters.put(UriManager.FEEDBACK_REQUEST_ID,Long.toString(inputItem.request_id));
         parameters.put(UriManager.FEEDBACK_POSITION,Integer.toString(inputItem.position));
         // Example: with FEEDBACK_URI, request 42, position 3 and "view" give
         // "users/<key>/feedback?request_id=42&position=3&interaction=view".
         parameters.put(UriManager.FEEDBACK_INTERACTION,inputItem.interaction);
        
	   return parameters;
	   }
	
	/**
	 *  Private class for storing items within this FeedbackQueue.
	 *
	 */
	private static class feedbackItem {
		/**
		 * There is no equals() override, so two items with the same fields are still distinct.
		 */
		public String interaction;
		public long request_id;
		public int position;
		
		/**
		 * 
		 * @param insertedRequestId
		 * @param insertedPosition
		 * @param insertedInteraction
		 */
		public feedbackItem(long insertedRequestId, int insertedPosition, String insertedInteraction) {
			this.interaction = insertedInteraction;
			this.position = insertedPosition;
			this.request_id = insertedRequestId;

		}
	}
}
