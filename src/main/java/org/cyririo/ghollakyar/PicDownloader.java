/*
 * Fetches four images (logo, background, print, white) from paths under Master.FILES_URL on a
 * four-thread pool and stores each in Master.PREFERENCES as a Base64 PNG string under its key,
 * from which it can later be read back as a Bitmap. Downloads run off the main thread, while
 * saving, counting and listener calls are posted to the main looper, so the shared counter and
 * error flag change one callback at a time. When the counter reaches the image count, the listener
 * gets onDownloadComplete if no image failed and onError otherwise.
 */
package org.cyririo.ghollakyar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PicDownloader {
    // دانلود تصویر از وب
    public static Bitmap downloadImage(String imageUrl) {
        // Declared outside the try so the finally block can disconnect it even when connect or
        // reading throws.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream gives null when the bytes are not a decodable image, so a null
                // result covers both network failure and bad data.
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed URL or an I/O failure, turns into a null result
            // instead of propagating.
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // تبدیل Bitmap به رشته Base64
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is always stored as PNG whatever its source format; PNG is lossless, so
        // Android ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT may insert line breaks; the decode in getImageFromSharedPreferences uses
        // the same flag, so the string round-trips.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    // ذخیره تصویر در SharedPreferences با استفاده از Base64
    public static void saveImageToSharedPreferences(Context context, String key, Bitmap bitmap) {
        SharedPreferences.Editor editor = Master.PREFERENCES.edit();
        String encodedImage = encodeBitmapToBase64(bitmap);
        editor.putString(key, encodedImage);
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        editor.apply();
    }

    // بازیابی تصویر از SharedPreferences
    public static Bitmap getImageFromSharedPreferences(Context context, String key) {
        // A key that was never saved yields null here, and the method then returns null instead of
        // decoding anything.
        String encodedImage = Master.PREFERENCES.getString(key, null);
        if (encodedImage != null) {
            byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
            // Returns null if the stored bytes do not decode as an image.
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        return null;
    }

    // تعریف اینترفیس برای مدیریت فراخوانی‌ها
    public interface OnPicsDownloadListener {
        void onDownloadComplete();
        void onError(String message);
    }

    public static void DownloadPics(Context context, final OnPicsDownloadListener listener) {
        // Four threads match the four images, so all downloads can run at the same time.
        ExecutorService executorService = Executors.newFixedThreadPool(4); // مدیریت ریسمان‌ها
        Handler handler = new Handler(Looper.getMainLooper());

        // دریافت کد مجوز
        Master.PREFERENCES.getString("LicenseCode", "");

        // تعریف تصاویر برای دانلود
        Map<String, String> imagesToDownload = new HashMap<>();
        imagesToDownload.put("logo", Master.FILES_URL+"/logo.png");
        imagesToDownload.put("background",  Master.FILES_URL+"/background.png");
        imagesToDownload.put("print",  Master.FILES_URL+"/print.png");
        imagesToDownload.put("white",  Master.FILES_URL+"/white.png");

        // تعداد تصاویر
        final int totalImages = imagesToDownload.size();
        final AtomicInteger completedDownloads = new AtomicInteger(0); // شمارنده تکمیل شده‌ها
        final AtomicBoolean hasError = new AtomicBoolean(false);      // پرچم وجود خطا

        for (Map.Entry<String, String> entry : imagesToDownload.entrySet()) {
            final String key = entry.getKey();
            final String url = entry.getValue();

            executorService.execute(() -> {
                Bitmap bitmap = downloadImage(url);

                // Posting to the main-thread handler means saving and the counter and flag updates
                // never run concurrently.
                handler.post(() -> {
                    if (bitmap != null) {
                        // ذخیره تصویر در SharedPreferences
                        saveImageToSharedPreferences(context, key, bitmap);
                        Log.d("DownloadPics", key + " دانلود و ذخیره شد.");
                    } else {
                        // The flag is set before the completion check, so whichever callback
                        // arrives fourth sees earlier failures; for example, if logo fails first,
                        // the final callback finds hasError true and reports an error.
                        hasError.set(true); // علامت‌گذاری خطا
                        listener.onError("برخی تصاویر دانلود نشدند.");
                        Log.e("DownloadPics", "خطا در دانلود " + key);
                    }

                    // بررسی تکمیل تمام درخواست‌ها
                    if (completedDownloads.incrementAndGet() == totalImages) {
                        if (hasError.get()) {
                            // ارسال خطا اگر یکی یا بیشتر مشکل داشته باشند
                            listener.onError("برخی تصاویر دانلود نشدند.");
                        } else {
                            // ارسال موفقیت
                            listener.onDownloadComplete();
                        }
                    }
                });
            });
        }
        // The threads end once the four downloads are done.
        executorService.shutdown();
    }
}
