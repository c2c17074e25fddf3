package com.bellatro.tcrm.net.response;

import com.bellatro.tcrm.utils.JSONUtils;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Http response string info.
 *
 */
public class HttpResponseStringInfo extends HttpResponseBaseInfo {

    private String data;

    /**
     * Instantiates a new Http response string info.
     */
    public HttpResponseStringInfo() {
    }

    /**
     * Get data string.
     *
     * @return the string
     */
    public String getData() {
        return data;
    }

    /**
     * Get data to jSON object jSON object.
     *
     * @return the JSON object
     */
    public JSONObject getDataToJSONObject() {
        JSONObject jsonObject = JSONUtils.EMPTY_JSONOBJECT;
        String data = getData();
        if (StringUtils.isNotEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Get data to jSON array jSON array.
     *
     * @return the JSON array
     */
    public JSONArray getDataToJSONArray() {
        JSONArray jsonArray = JSONUtils.EMPTY_JSONARRAY;
        String data = getData();
        if (StringUtils.isNotEmpty(data)) {
            try {
                jsonArray = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Sets data.
     *
     * @param data the data
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResponseStringInfo [data=" + data + ", statusCode=" + statusCode + ", headers="
               + Arrays.toString(headers) + ", errors=" + errors + ", retCode=" + retCode
               + ", success=" + success + "]";
    }

}
