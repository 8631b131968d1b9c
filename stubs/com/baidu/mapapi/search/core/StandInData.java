/* Stand-in (stubs/): the data file reader of the Baidu search and location stand-ins; not part of the SDK.
 * The file is named by the system property yxr.baidu.data and holds, every key optional:
 * {"location": {"latitude", "longitude", "city"},
 *  "places": [{"name", "address", "latitude", "longitude"}],
 *  "busLines": [{"uid", "city", "name", "stations": [{"title", "latitude", "longitude"}]}]} */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandInData {
    public static final String PROPERTY = "yxr.baidu.data";

    private StandInData() {
    }

    /** Reads the file afresh on every call; with the property unset the data is empty. */
    public static JSONObject read() {
        String path = System.getProperty(PROPERTY);
        if (path == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + PROPERTY + " file " + path, e);
        }
    }

    /** The array under key, empty when absent. */
    public static JSONArray array(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static LatLng latLng(JSONObject item) {
        return new LatLng(item.optDouble("latitude"), item.optDouble("longitude"));
    }
}
