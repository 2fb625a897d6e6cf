/*
 * Sends each receipt SMS at most once per dedupe key through two chained Volley requests on
 * Master.REQUEST_QUEUE: a mobile lookup, then the SMS post. The sent flag is written to
 * Master.PREFERENCES only in the SMS success listener. A lookup failure, a missing mobile or a
 * failed send therefore leaves the key unmarked, and a later call with the same key tries again.
 */
package org.cyririo.ghollakyar.NewPOS;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Master;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the payment-receipt SMS.
 *
 * Flow: get the person's mobile -> POST to SendSms_URL -> on success mark sent
 * (SharedPrefs) so the same receipt key is never re-sent.
 * Every failure is logged and swallowed.
 */
public class ReceiptSmsSender {

    private static final String TAG = "RECEIPT_SMS";
    /**
     * Keys are stored as this prefix plus the raw dedupe key, e.g. "RECEIPT_SMS_SENT_57" for key
     * "57".
     */
    private static final String KEY_PREFIX = "RECEIPT_SMS_SENT_";
    /** Keys whose SMS is on its way, so a second call before it ends sends nothing. */
    private static final Set<String> PENDING = new HashSet<>();

    private ReceiptSmsSender() {
    }

    public static boolean alreadySent(String dedupeKey) {
        return Master.PREFERENCES.getBoolean(KEY_PREFIX + dedupeKey, false);
    }

    private static void markSent(String dedupeKey) {
        Master.PREFERENCES.edit().putBoolean(KEY_PREFIX + dedupeKey, true).apply();
    }

    /**
     * @param personId  the person whose mobile receives the SMS
     * @param dedupeKey the receipt identity, so a retry can never double-send
     * @param message   the SMS body
     */
    public static void sendIfNeeded(final String personId, final String dedupeKey, final String message) {
        Log.i(TAG, "request person=" + personId + " key=" + dedupeKey
                + " msgLen=" + (message == null ? -1 : message.length()));
        // Blank keys and "0" are rejected before any lookup, so no flag is ever written for them.
        if (dedupeKey == null || dedupeKey.trim().isEmpty() || "0".equals(dedupeKey.trim())) {
            Log.i(TAG, "skip: invalid dedupe key");
            return;
        }
        // A sent key returns before the message is checked, so a later call with a different body
        // for the same key is dropped.
        if (alreadySent(dedupeKey) || PENDING.contains(dedupeKey)) {
            Log.i(TAG, "receipt sms already sent for " + dedupeKey);
            return;
        }
        if (message == null || message.trim().isEmpty()) {
            Log.i(TAG, "skip: empty message");
            return;
        }

        // Starts at -1 so a null, empty or unparsable person id falls into the check below; e.g. "
        // 42 " parses to 42, while "abc" stays -1.
        long pid = -1;
        try {
            pid = Long.parseLong(personId == null ? "" : personId.trim());
        } catch (Exception ignore) {
        }
        if (pid <= 0) {
            Log.i(TAG, "skip: invalid person id");
            return;
        }

        // Resolve the person's mobile, then fire the actual SMS.
        PENDING.add(dedupeKey);
        JSONObject body = ApiRequests.body().num("personId", pid).build();
        JsonArrayRequest req = ApiRequests.jsonArrayPost(Master.GET_PersonMobiles_URL(), body,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        String mobile = firstMobile(response);
                        if (mobile.isEmpty()) {
                            PENDING.remove(dedupeKey);
                            Log.i(TAG, "no mobile for person " + personId);
                            return;
                        }
                        // The original dedupeKey is carried through so that only the send that
                        // succeeds marks it.
                        send(mobile, message, dedupeKey);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PENDING.remove(dedupeKey);
                        Log.e(TAG, "get person mobiles failed: " + error, error);
                    }
                });
        Master.REQUEST_QUEUE.add(req);
    }

    /**
     * Returns the first entry whose Mobile is non-blank and not the text "null", trimmed; e.g.
     * [{"Mobile":"null"},{"Mobile":" X "}] yields "X", and an empty or null array yields "".
     */
    private static String firstMobile(JSONArray arr) {
        if (arr == null) return "";
        for (int i = 0; i < arr.length(); i++) {
            try {
                // A JSON null can come back from optString as the text "null", which the next
                // check filters out; an element that is not an object is skipped by the catch.
                String m = arr.getJSONObject(i).optString("Mobile", "");
                if (m != null && !m.trim().isEmpty() && !"null".equalsIgnoreCase(m.trim()))
                    return m.trim();
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    private static void send(final String mobile, final String message, final String dedupeKey) {
        JSONObject body = ApiRequests.body()
                .str("Mobile", mobile)
                .str("message", message)
                .build();
        JsonObjectRequest req = ApiRequests.jsonObjectPost(Master.SendSms_URL(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any successful response counts as sent; the response body is not
                        // inspected.
                        markSent(dedupeKey);
                        PENDING.remove(dedupeKey);
                        Log.i(TAG, "receipt sms sent to " + mobile + " for " + dedupeKey);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PENDING.remove(dedupeKey);
                        Log.e(TAG, "send receipt sms failed: " + error, error);
                    }
                });
        Master.REQUEST_QUEUE.add(req);
    }
}
