package com.bellatro.tcrm.net.request;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The type Jt http request params.
 */
public class JTHttpRequestParams implements Cloneable {

    /**
     * The constant APPLICATION_JSON.
     */
    public static final String APPLICATION_JSON = "application/json";
    /**
     * The constant APPLICATION_OCTET_STREAM.
     */
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private RequestParams params;
    private Gson gson;

    /**
     * Instantiates a new Jt http request params.
     */
    public JTHttpRequestParams() {
        params = new RequestParams();
    }

    /**
     * Put.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Put json data.
     *
     * @param <T>   the type parameter
     * @param key   the key
     * @param model the model
     */
    public <T> void putJsonData(String key,
                                T model) {
        if (model != null) {
            createGson();
            String json = gson.toJson(model);
            params.put(key, json);
        }
    }

    private void createGson() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Put.
     *
     * @param key        the key
     * @param binaryFile the binary file
     */
    public void put(String key, File binaryFile) {
        put(key, binaryFile, null);
    }

    /**
     * Put.
     *
     * @param key         the key
     * @param binaryFile  the binary file
     * @param contentType the content type
     */
    public void put(String key, File binaryFile, String contentType) {
        try {
            params.put(key, binaryFile, contentType);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove.
     *
     * @param key the key
     */
    public void remove(String key) {
        params.remove(key);
    }

    /**
     * Has boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public boolean has(String key) {
        return params.has(key);
    }

    public String toString() {
        return params.toString();
    }

    protected RequestParams getRequestParams() {
        return params;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
