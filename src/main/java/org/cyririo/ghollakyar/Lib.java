package org.cyririo.ghollakyar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

/** Shared helpers: bottom messages, Persian/English digits, amounts, network check, font. */
public class Lib {

    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    public static void bottomErrorMessage(View view, String message) {
        bottomMessage(view, message, Color.rgb(211, 47, 47));
    }

    public static void bottomInfoMessage(View view, String message) {
        bottomMessage(view, message, Color.rgb(46, 125, 50));
    }

    private static void bottomMessage(View view, String message, int color) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(color);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();
    }

    /** Latin digits to Persian ones; null stays null. */
    public static String persianNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            sb.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS.charAt(c - '0') : c);
        return sb.toString();
    }

    /** Persian and Arabic digits to Latin ones; null stays null. */
    public static String englishNumber(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int p = PERSIAN_DIGITS.indexOf(c), a = ARABIC_DIGITS.indexOf(c);
            sb.append(p >= 0 ? (char) ('0' + p) : a >= 0 ? (char) ('0' + a) : c);
        }
        return sb.toString();
    }

    /** Groups the digits of an amount by three: "1234567" gives "1,234,567"; text that is no number is kept. */
    public static String formatAmount(String amount) {
        if (amount == null) return "";
        try {
            return String.format(java.util.Locale.US, "%,d", Long.parseLong(englishNumber(amount.trim())));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Gives every TextView under the view the app's light font. */
    public static void setLightFont(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Master.MAIN_FONT_LIGHT);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setLightFont(group.getChildAt(i));
        }
    }

    /** Keeps a sheet from being dragged shut; it still closes by its own buttons or Back. */
    public static void lockBottomSheet(Dialog dialog) {
        ((BottomSheetDialog) dialog).getBehavior().setDraggable(false);
    }
}
