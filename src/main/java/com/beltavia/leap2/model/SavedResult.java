/*
 * Plain data holder for a saved result: the search term, save date and result type, the web-result
 * fields also found in LeapsSavedResult, and address, city, state, zip and phone. It does no JSON
 * parsing; values arrive only through the setters. The constructor starts every string at "", so
 * none is null until a setter stores null.
 */
package com.beltavia.leap2.model;

public class SavedResult {
	
	// Result Types
	public static final int RESULTTYPE_WEB = 0;
	public static final int RESULTTYPE_LOCAL = 1;
	public static final int RESULTTYPE_IMAGE = 2;
	public static final int RESULTTYPE_TTJ = 3;
	public static final int RESULTTYPE_SOCIAL = 4;
	
	/**
	 * Starts at -1 from the constructor rather than the Java default 0.
	 */
	private int id;
	// Result type is one of the above Result Types
	private int resultType;
	private String searchTerm;
	private String dateSaved;
    /**
     * Not set by the constructor, so it stays 0 until setRequestId is called.
     */
    private long requestId;
    private String title;
    private String url;
    private String description;
    private String iconUrl;
    private String label;
    private String thumbnailUrl;
    private boolean sponsored;
    private String createdDate;
    private long itemId;
    /**
     * Separate from resultType; the constructor sets both to 0, and nothing here keeps them in
     * step.
     */
    private int type;
    private String userName;
    private long userId;
    
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;
    
	/**
	 * Defaults: id -1, result type RESULTTYPE_WEB, sponsored false, item id and user id 0, and
	 * every string field empty.
	 */
	public SavedResult() {
		setId(-1);
		setSearchTerm("");
		setResultType(RESULTTYPE_WEB);
		setDateSaved("");
        setTitle("");
        setUrl("");
        setDescription("");
        setIconUrl("");
        setLabel("");
        setThumbnailUrl("");
        setSponsored(false);
        setCreatedDate("");
        setItemId(0L);
        setType(0);
        setUserName("");
        setUserId(0);
        setPhone("");
     	setAddress("");
     	setCity("");
     	setState("");
     	setZip("");
	}
	public int getId() {
		return id;
	}
	public void setId(int value) {
		id = value;
	}
	public String getSearchTerm() {
		return searchTerm;
	}
	public void setSearchTerm(String value) {
		searchTerm = value;
	}
	public int getResultType() {
		return resultType;
	}
	
	public void setResultType(int value) {
		resultType = value;
	}
	public String getDateSaved() {
		return dateSaved;
	}
	
	public void setDateSaved(String value) {
		this.dateSaved = value;
}
	
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	
	public long getRequestId(){
	     return requestId;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String value) {
		this.thumbnailUrl = value;
	}
	public boolean isSponsored() {
		return sponsored;
	}
	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
    public String getCreatedDate() {
        return createdDate;
    }
    /**
     * The boxed Long argument is unboxed into a long, so null throws NullPointerException.
     */
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
    public long getItemId() {
        return itemId;
    }
    public void setType(int type) {        
        this.type = type;
    }
    public int getType() {
        return type;
    }
	public void setUserName(String userName) {
	    this.userName = userName;
	}
	public String getUserName() {
	    return userName;
	}
    public void setUserId(long userId) {
            this.userId = userId;
    }
    public long getUserId() {
        return userId;
    }
	public String getPhone() {
		return phone;
	}
	public void setPhone(String value) {
		phone = value;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String value) {
		address = value;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String value) {
		city = value;
	}
	public String getState() {
		return state;
	}
	public void setState(String value) {
		state = value;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String value) {
		zip = value;
	}
}
