/*
 * Builds a T from JSON; the overload with an id lets implementations record that id as well.
 */
package com.beltavia.leap2.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface ModelFactory<T> {
    public T create(JSONObject jsonObject) throws JSONException;
    public T create(JSONObject jsonObject, long id) throws JSONException;
}
