/*
 * Holds one image result parsed from a JSON object: title, url, description, icon, label and
 * thumbnail strings, a sponsored flag, and the ID of the request that produced it. Each key is
 * read in its own try block, so a missing or wrongly typed key leaves only that field at its
 * default (null for strings, false for sponsored) while the rest are still read. The no-arg
 * constructor instead fills every string with "". The shared Factory's two-argument create parses
 * the JSON and then stamps the request ID.
 */
package com.beltavia.leap2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem {
    /**
     * One factory instance is shared by every caller of getFactory.
     */
    private static ModelFactory<ImageItem> factory = new Factory();

    /** Leap title */
    private String title;
    /** Leap url */
    private String url;

    /** Leap description */
    private String description;

    /** Leap iconUrl*/
    private String iconUrl;

    /** Leap thumbnailUrl*/
    private String thumbnailUrl;
    
    /** Leap label */
    private String label;
    /** indicates whether this Leap is sponsored */
    private boolean sponsored;

    /** The request ID that generated this Leap */
    private long requestId;

    /**
     * JSON keys differ from field names: "icon" feeds iconUrl, "thumbnail" feeds thumbnailUrl and
     * "sponsored?", with its question mark, feeds sponsored. The catch-alls mean no read throws
     * out of here.
     */
    public ImageItem(JSONObject jsonIn) throws JSONException {
        try {
            setTitle( jsonIn.getString("title") );
        } catch (Exception e) {
        }
        try {
            setUrl( jsonIn.getString("url"));
        } catch (Exception e) {
        }
        try {
            setDescription( jsonIn.getString("description"));
        } catch (Exception e) {
        }
        try {
            setIconUrl(jsonIn.getString("icon"));
        } catch (Exception e) {
        }
        try {
            setLabel(jsonIn.getString("label"));
        } catch (Exception e) {
        }
        try {
            setThumbnailUrl( jsonIn.getString("thumbnail"));
        } catch (Exception e) {
        }
        try {
            // org.json getBoolean accepts a boolean or the strings "true"/"false"; anything else
            // leaves sponsored false.
            setSponsored(jsonIn.getBoolean("sponsored?"));
        } catch (Exception e) {
        }

    }

    /**
     * Empty strings here keep the getters from returning null; requestId stays 0.
     */
    public ImageItem() {
        setTitle("");
        setUrl("");
        setDescription("");
        setIconUrl("");
        setLabel("");
        setThumbnailUrl("");
        setSponsored(false);
    }

    public void setRequestId(long requestIdIn) {
        requestId = requestIdIn;
    }

    public long getRequestId() {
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

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public static ModelFactory<ImageItem> getFactory() {
        return factory;
    }

    //内部类
    private static class Factory implements ModelFactory<ImageItem> {
        public Factory() {}

        public ImageItem create(JSONObject jsonIn) throws JSONException {
            return new ImageItem(jsonIn);
        }

        /**
         * Builds from JSON first, then sets requestIdNum on the new item.
         */
        @Override
        public ImageItem create(JSONObject jsonIn, long requestIdNum) throws JSONException {
            ImageItem tempItem = new ImageItem(jsonIn);
            tempItem.setRequestId(requestIdNum);
            return tempItem;
        }
    }

}
