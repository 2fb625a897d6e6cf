/*
 * Body builds the JSON object for a request through chained num, str and bool calls. build returns
 * that same object, not a copy. The three factories POST it with Volley. jsonObjectPost hands the
 * body to JsonObjectRequest's own constructor. stringPost and jsonArrayPost instead override the
 * body and content type to send the object as UTF-8 JSON, because StringRequest has no body
 * parameter and JsonArrayRequest's body parameter is an array. The factories only build requests;
 * they do not queue them.
 */
package org.cyririo.ghollakyar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * POST requests with a JSON body, and a builder for that body. Callers set the retry policy and add
 * the request to Master.REQUEST_QUEUE themselves.
 */
public class ApiRequests {

    public static Body body() {
        return new Body();
    }

    public static class Body {
        /**
         * There is one JSONObject per builder. Any put after build also changes the object already
         * handed out.
         */
        private final JSONObject json = new JSONObject();

        /** A number; a String that holds a number goes in as that number, other text as text. */
        public Body num(String key, Object value) {
            // For example, "42" becomes the Long 42, " 3.5 " becomes the Double 3.5, and "abc "
            // stays as the original untrimmed String. Values that are not Strings, such as a long,
            // go in unchanged.
            Object v = value;
            if (value instanceof String) {
                String s = ((String) value).trim();
                try {
                    // Long is tried first so that integer text stays integral. "1e3" fails as a
                    // Long and becomes the Double 1000.0.
                    v = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    try {
                        v = Double.parseDouble(s);
                    } catch (NumberFormatException e2) {
                        v = value;
                    }
                }
            }
            return put(key, v);
        }

        /** Text; null is sent as JSON null. */
        public Body str(String key, String value) {
            // org.json's put with a Java null removes the key. Using JSONObject.NULL keeps the key
            // and sends a JSON null.
            return put(key, value == null ? JSONObject.NULL : value);
        }

        public Body bool(String key, boolean value) {
            return put(key, value);
        }

        public JSONObject build() {
            return json;
        }

        private Body put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // put can throw a checked JSONException, for example on a null key or a non-finite
                // number such as the one num produces from "NaN". Rethrowing it unchecked keeps
                // the chain free of try blocks.
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    public static StringRequest stringPost(String url, final JSONObject body,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The response is delivered to the listener as raw text, so callers parse it themselves.
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is serialized when Volley asks for it. Changes made to the JSONObject
                // before the request is sent are included.
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    public static JsonObjectRequest jsonObjectPost(String url, JSONObject body,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A response that is not a JSON object fails parsing in Volley and goes to errorListener.
        return new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener);
    }

    public static JsonArrayRequest jsonArrayPost(String url, final JSONObject body,
                                                 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // null is passed because this constructor's body parameter is a JSONArray. The overrides
        // below send the JSONObject instead.
        return new JsonArrayRequest(Request.Method.POST, url, null, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
    }
}
