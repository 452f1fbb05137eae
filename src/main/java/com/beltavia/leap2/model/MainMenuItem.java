/*
 * Describes one row of the main menu list: itemType picks the row layout, iconType the icon and
 * itemCommand the action, while text, url, description, dateTime and count hold what the row
 * shows. A row may also carry the SavedResult or HistoryItem it stands for. setHistoryItem fills
 * every display field from the history entry in one step, while setSavedResult only stores the
 * reference.
 */
package com.beltavia.leap2.model;

public class MainMenuItem {
	// Item Types (determine row layout)
	public static final int ITEMTYPE_HEADER = 0;
	public static final int ITEMTYPE_COMMAND = 1;
	public static final int ITEMTYPE_COMMAND_WITH_COUNT = 2;
	public static final int ITEMTYPE_SAVEDRESULT = 3;
	public static final int ITEMTYPE_HISTORY = 4;

	// Commands
	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_SETTINGS = 1;
	public static final int COMMAND_HELP = 2;
	public static final int COMMAND_VIEW_ALERTS = 3;
	public static final int COMMAND_SET_ALERT = 4;
	public static final int COMMAND_OPEN_SEARCH_HISTORY = 5;
	public static final int COMMAND_OPEN_SAVED_RESULT = 6;
	
	// Icon Types
	public static final int ICONTYPE_SETTINGS = 0;
	public static final int ICONTYPE_VIEW_LIST = 1;
	public static final int ICONTYPE_ADD_TO_LIST = 3;
	public static final int ICONTYPE_SEARCH_LIST = 4;
	public static final int ICONTYPE_SAVED_RESULT = 5;
	public static final int ICONTYPE_RESULT_WEB = 6;
	public static final int ICONTYPE_RESULT_IMAGE = 7;
	public static final int ICONTYPE_RESULT_LOCAL = 8;
	public static final int ICONTYPE_HISTORY_HEAD = 9;     //use for History Header
	public static final int ICONTYPE_HISTORY_ITEM = 10;		 //use for History Item      
	public static final int ICONTYPE_APPLICATION_HEAD = 11;     //use for Application's main View
	public static final int ICONTYPE_HELP = 12;
	
	private int itemType;
	private int itemCommand;
	private int iconType;
	private String text;
	private String url;
	private String description;
	private String dateTime;
	private int count;
	private SavedResult mySavedResult;
	private HistoryItem myHistoryItem;


	/**
	 * Only the item type comes from the caller; the icon defaults to ICONTYPE_SETTINGS, strings to
	 * "", count to 0 and the command to COMMAND_NONE.
	 */
	public MainMenuItem(int initialItemType) {
		// Setup defaults
		setItemType(initialItemType);
		setIconType(ICONTYPE_SETTINGS);
		setText("");
		setUrl("");
		setDescription("");
		setDateTime("");
		setCount(0);
		setItemCommand(COMMAND_NONE);
		mySavedResult = null;
		myHistoryItem = null;
	}

	public void setItemType(int value)
	{
		itemType = value;
	}
	public void setIconType(int value)
	{
		iconType = value;
	}
	public void setText(String value)
	{
		text = value;
	}
	public void setUrl(String value)
	{
		url = value;
	}
	public void setDescription(String value)
	{
		description = value;
	}
	public void setDateTime(String value)
	{
		dateTime = value;
	}
	public void setCount(int value)
	{
		count = value;
	}
	public void setItemCommand(int value)
	{
		itemCommand = value;
	}
	public int getItemType()
	{
		return itemType;
	}
	public int getIconType()
	{
		return iconType;
	}
	public String getText()
	{
		return text;
	}
	public String getUrl()
	{
		return url;
	}
	public String getDescription()
	{
		return description;
	}
	public String getDateTime()
	{
		return dateTime;
	}
	public int getCount()
	{
		return count;
	}
	public int getItemCommand()
	{
		return itemCommand;
	}
	public SavedResult getSavedResult()
	{
		return mySavedResult;
	}
	/**
	 * Changes no other field; type, icon, text and command keep whatever values they already had.
	 */
	public void setSavedResult(SavedResult item)
	{
		mySavedResult = item;
	}
	public HistoryItem getHistoryItem()
	{
		return myHistoryItem;
	}
	/**
	 * Overwrites the type, icon, text, url, description, date, count and command, so earlier
	 * values are lost. The field is assigned first because the date is read back from it. A null
	 * item is stored and then throws NullPointerException at getSearchTerm, after the type and
	 * icon have already changed.
	 */
	public void setHistoryItem(HistoryItem item)
	{
		myHistoryItem = item;
		setItemType(MainMenuItem.ITEMTYPE_HISTORY);
		setIconType(MainMenuItem.ICONTYPE_HISTORY_ITEM);
		setText(item.getSearchTerm());
		setUrl("");
		setDescription("");
		setDateTime(myHistoryItem.getFormattedTimeStamp());
		setCount(0);
		setItemCommand(MainMenuItem.COMMAND_OPEN_SEARCH_HISTORY);
	}
}
