/*
 * Builds receipt text, renders it to a bitmap and hands it to the payment terminal's service, and
 * also starts sale transactions and status queries on that service. The receipt methods compose
 * lines with a footer from preferences and pass them to printText, which calls drawText to render
 * a 500-pixel-wide image and then printBitMap. printBitMap first writes each bitmap to external
 * storage as pic0, pic1 and so on, then starts the service with their count. Preparation is a
 * shared static flag that picks drawText's layout and is cleared after a text-only render.
 */
package org.cyririo.ghollakyar.NewPOS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.PicDownloader;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;

public class NEWPOS_Util {

    /**
     * When true, the next drawText call renders text only, without the stored logo, and resets the
     * flag; otherwise each call draws the logo above the text.
     */
    private static boolean Preparation = false;

    /**
     * Starts the sale through an activity intent with the amount passed unchanged in AM; the ID
     * extra is added only for non-null, non-empty printInfo, so blank text sends no ID at all.
     */
    public static void sendTransaction(Context context, String printInfo, String amount) {
        Log.e("pos_log", "sallam:" + printInfo);
        Intent intent = new Intent("com.pec.smartpos.cpsdk");
        intent.putExtra("transactionType", "Sale");
        intent.putExtra("CompanyName", "بنیاد نمونه");
        if (printInfo != null && !printInfo.isEmpty()) {
            intent.putExtra("ID", printInfo);
        }
        intent.putExtra("AM", amount);
        intent.putExtra("SC", "0000");
        intent.putExtra("paymentType", "CARD");
        context.startActivity(intent);

    }

    /**
     * Prints a receipt for a counted box and its amount; a null or empty datePrint is replaced by
     * today's Shamsi date. The footer lines come from the preferences thanks, phone, address and
     * social, each empty when unset, and printText's result is discarded.
     */
    public static void printGhabzPaymentBill(String GhabzType, String userName, String amount, String datePrint) {
        if (datePrint == null || datePrint.isEmpty())
            datePrint = ShamsiDateUtil.getCurrentShamsiDate();
        String text = "";
        text += "نیکوکار محترم : " + userName + "\n";
        text += "قلک شما به شماره : " + GhabzType + "\n";
        text += "در تاریخ: " + datePrint + "\n";
        text += "شمارش شد و مبلغ : " + Lib.formatAmount(amount) + " ریال \n";
        text += "تحویل به مامور خیریه گردید\n";
        text += Master.PREFERENCES.getString("thanks","") +"\n";
        text += "--------------------------------------\n";
        text += Master.PREFERENCES.getString("phone","") + "\n";
        text += Master.PREFERENCES.getString("address","") + "\n";
        text += Master.PREFERENCES.getString("social","") + "\n";
        printText(text);

        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Same layout as the payment bill but without the amount line; the date defaults the same way
     * and the print result is discarded.
     */
    public static void printTahviliGhollakReceipt(String GhollakType, String userName,String datePrint) {
        if (datePrint == null || datePrint.isEmpty())
            datePrint = ShamsiDateUtil.getCurrentShamsiDate();
        String text = "";
        text += "نیکوکار محترم : " + userName + "\n";
        text += "قلک شما به شماره : " + GhollakType + "\n";
        text += "در تاریخ: " + datePrint + "\n";
        text += "تحویل به مامور خیریه گردید\n";
        text += Master.PREFERENCES.getString("thanks","") +"\n";

        text += "--------------------------------------\n";
        text += Master.PREFERENCES.getString("phone","") + "\n";
        text += Master.PREFERENCES.getString("address","") + "\n";
        text += Master.PREFERENCES.getString("social","") + "\n";
        printText(text);

        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Builds a detailed bill receipt with person and box ids in parentheses and returns
     * printText's result, so the caller learns whether it reached the device. Unlike the other
     * receipts, the date is printed as given with no default; the amount is turned into a string
     * for Lib.formatAmount.
     */
    public static boolean printGholakGhabzReceipt(long radif, String gholakNo, String gholakType, long gholakId, String state,
                                               String date, String personFullName, long personId, String monthTypeName, long amount) {
        String text = "";
        text += "نیکوکار محترم : " + personFullName + " (" + personId + ")\n";
        text += "قلک " + gholakType + " به شماره : " + gholakNo + " (" + gholakId + ")\n";
        text += "ردیف قبض : " + radif + "   " + monthTypeName + "\n";
        text += "وضعیت : " + state + "\n";
        text += "در تاریخ: " + date + "\n";
        text += "مبلغ : " + Lib.formatAmount(String.valueOf(amount)) + " ریال \n";
        text += Master.PREFERENCES.getString("thanks","") +"\n";
        text += "--------------------------------------\n";
        text += Master.PREFERENCES.getString("phone","") + "\n";
        text += Master.PREFERENCES.getString("address","") + "\n";
        text += Master.PREFERENCES.getString("social","") + "\n";
        return printText(text);
    }

    /** True when the receipt was drawn and handed to the device; false, with the cause logged, when not. */
    public static boolean printText(String text) {
        // Any exception from drawing, saving or starting the service is logged and turned into
        // false instead of propagating to the caller.
        try {
            List<Bitmap> bitmap = new ArrayList<>();
            // Width 500 and text size 45; drawText also scales the logo to 500 wide, so a
            // different width shifts the logo's horizontal offset.
            bitmap.add(NEWPOS_Util.drawText(text, 500, 45));
            return NEWPOS_Util.printBitMap(Master.MASTER_CONTEXT, bitmap);
        } catch (Exception e) {
            Log.e("pos_log", "print failed", e);
            return false;
        }
    }

    /*
     * select the list of bitmap and pass to the smart pos for printing
     * */
    public static boolean printBitMap(Context context, List<Bitmap> bitmap) {
        // Saving runs before the service is started; the intent is sent even when saving fails,
        // and the returned value reports only whether the save succeeded.
        boolean saved = saveFile(bitmap);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.pec.smartpos", "com.pec.smartpos.cpsdk.PecService"));
        intent.putExtra("CompanyName", "بنیاد نمونه");
        intent.putExtra(NEWPOS_PrintType.printType, NEWPOS_PrintType.receiptBitMap);
        // Passes the number of bitmaps, matching the pic0 to pic(n-1) files that saveFile writes.
        intent.putExtra("NumOfBitMap", bitmap.size());
        // startForegroundService needs API level 26 or newer.
        context.startForegroundService(intent);
        return saved;
    }

    /**
     * this function will fetch from the smartpos the last successful transaction
     */
    public static void getLastTransactionSuccessful(Context context) {
        // Asks for the last successful sale; getLastSaleSuccessfulTrx is also the key
        // NEWPOS_BroadCast reads into TS.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.pec.smartpos", "com.pec.smartpos.cpsdk.PecService"));
        intent.putExtra("CompanyName", "بنیاد نمونه");
        intent.putExtra("getLastSaleSuccessfulTrx", "true");
        context.startForegroundService(intent);
    }

    /**
     * this function will fetch from the smartpos the last failed transaction
     */
    public static void getLastTransactionFailed(Context context) {
        // Asks for the last failed sale; getLastSaleFailedTrx is also the key NEWPOS_BroadCast
        // reads into TF.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.pec.smartpos", "com.pec.smartpos.cpsdk.PecService"));
        intent.putExtra("CompanyName", "بنیاد نمونه");
        intent.putExtra("getLastSaleFailedTrx", "true");
        context.startForegroundService(intent);
    }

    /**
     * this function will check if the smartpos has printable paper or not
     */
    public static void checkPaper(Context context) {
        // The checkPaper constant serves as both the extra's key and its value.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.pec.smartpos", "com.pec.smartpos.cpsdk.PecService"));
        intent.putExtra("CompanyName", "بنیاد نمونه");
        intent.putExtra(NEWPOS_PrintType.checkPaper, NEWPOS_PrintType.checkPaper);
        context.startForegroundService(intent);
    }

    /**
     * A function to convert a string to BitMap
     * It can print a logo, too
     */
    public static Bitmap drawText(String textToDraw, int width, int textSize) {

        // Text-only layout: line spacing multiplier 0.1 and a bitmap one pixel taller than the
        // text, with no logo area; the flag is cleared before returning, so only one render uses
        // this layout.
        if (Preparation) {
            Bitmap receiptBitMap;
            /*
             * draw the text
             * */
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The typeface is loaded from the app assets on each call; a missing font throws,
            // which printText catches.
            Typeface type = Typeface.createFromAsset(Master.MASTER_CONTEXT.getAssets(), "fonts/IRANSansFaNum_Light.ttf");
            textPaint.setTypeface(type);
            int topText = 0;
            int bottomText = 0;
            // The width fixes where lines wrap; the height then follows from the laid-out lines.
            StaticLayout drawnText = new StaticLayout(textToDraw, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 0.1f, 0f, false);
            bottomText = drawnText.getHeight() + 1;

            // RGB_565 has no alpha channel, so the white fill below is what sets the background.
            receiptBitMap = Bitmap.createBitmap(width, bottomText, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(receiptBitMap);
            canvas.drawColor(Color.TRANSPARENT);
            /*
             * Fill the background with white
             * */
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint1.setStyle(Paint.Style.FILL);
            paint1.setColor(Color.WHITE);
            canvas.drawPaint(paint1);

            /*
             * Draw the text
             * */
            canvas.save();
            // Canvas height minus text height leaves a one-pixel top margin: text 600 tall gives a
            // 601-row bitmap with the text starting at row 1.
            canvas.translate(0, canvas.getHeight() - drawnText.getHeight() - topText);
            drawnText.draw(canvas);
            canvas.restore();
            Preparation = false;
            return receiptBitMap;
        } else {
            Bitmap receiptBitMap;
            // Loads the logo stored under the key print; if this returns null, the scaling below
            // throws and printText reports false.
            Bitmap image = PicDownloader.getImageFromSharedPreferences(Master.MASTER_CONTEXT,"print");/*load the stored image for printing*/
            /*
             * draw the text
             * */
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize( textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Typeface type = Typeface.createFromAsset(Master.MASTER_CONTEXT.getAssets(), "fonts/IRANSansFaNum_Light.ttf");
            textPaint.setTypeface(type);
            int topText = 0;
            int bottomText = 0;
            // Normal line spacing, multiplier 1, in the logo layout.
            StaticLayout drawnText = new StaticLayout(textToDraw, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            bottomText = drawnText.getHeight();

            // The 210 extra rows above the text hold the 200-row logo plus a 10-row gap: text 600
            // tall gives an 810-row bitmap.
            receiptBitMap = Bitmap.createBitmap(width, bottomText + 210, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(receiptBitMap);
            canvas.drawColor(Color.TRANSPARENT);

            /*
             * Fill the background with white
             * */
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint1.setStyle(Paint.Style.FILL);
            paint1.setColor(Color.WHITE);
            canvas.drawPaint(paint1);
            /*
             * Draw the image bitmap into the canvas
             * */
            Bitmap printImageResized = Bitmap.createScaledBitmap(image, 500, 200, false);
            // Centred horizontally: with width 500 the left offset is (500 - 500) / 2 = 0; a
            // narrower width gives a negative offset and crops both sides.
            canvas.drawBitmap(printImageResized, (canvas.getWidth() - printImageResized.getWidth()) / 2, 0, paint);

            /*
             * Draw the text
             * */
            canvas.save();
            // The text is bottom-aligned, so it starts at row 210, right below the logo area.
            canvas.translate(0, canvas.getHeight() - drawnText.getHeight() - topText);
            drawnText.draw(canvas);
            canvas.restore();

            return receiptBitMap;
        }
    }

    /**
     * Saves the bitmaps to external storage as pic<n>.bmp; true when every bitmap was written to
     * its pic file.
     */
    private static boolean saveFile(List<Bitmap> bitmapList) {

        try {
            // An empty list counts as failure, so printBitMap reports false and no file is
            // touched.
            if (bitmapList.size() == 0)
                return false;
            int bitmapCount = 0;
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath);
            if (!file.exists()) file.mkdirs();
            for (Bitmap bitmap : bitmapList) {
                // Names follow list position: pic0.bmp for the first bitmap, pic1.bmp for the
                // second, and so on.
                file = new File(filePath + "/pic" + bitmapCount + ".bmp");
                // A receipt printed before must not stand in for this one.
                if (file.exists()) file.delete();
                if (!file.exists()) {
                    boolean ret = file.createNewFile();
                    if (ret) {
                        FileOutputStream out = new FileOutputStream(filePath + "/pic" + bitmapCount + ".bmp");
                        // The bitmap is PNG-encoded; PNG ignores the quality value 90.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();
                    } else
                        return false;
                } else
                    return false;
                bitmapCount++;
            }
            // True only after every bitmap in the list was written; a failed create or an I/O
            // exception returns false part way, leaving earlier files in place.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes the bitmap as PNG at quality 100 and returns its bytes as an uppercase hex string,
     * two characters per byte.
     */
    public static String bitMapToByteArray(Bitmap bitmap) {
        /*convert the bitmap to a hex string*/
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return bytesToHex(byteArray);
    }

    /**
     * Digit lookup indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Returns null for null input and an empty string for an empty array.
     */
    public static String bytesToHex(byte[] bytes) {

        if (bytes != null) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so -81 becomes 175.
                int v = bytes[j] & 0xFF;
                // High nibble first: 175 >>> 4 is 10, giving A, and 175 & 0x0F is 15, giving F, so
                // the byte becomes AF.
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }
        return null;
    }

}
