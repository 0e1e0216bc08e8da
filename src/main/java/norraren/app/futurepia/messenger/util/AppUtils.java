/*
 * Static helpers that the app's screens call directly. They cover language and locale choice from
 * a stored preference, formatting of dates, numbers and counts, link, keyword and hashtag spans,
 * HTML entity escaping and tag stripping, image sizing, rotation, rounding and saving, video
 * thumbnails and durations, notifications, push topic subscriptions, and small window tweaks.
 * Several helpers chain together: applyLanguageSetting, getLanguageSetting and getLanguageCode
 * fall back to getDeviceLanguage when the "language_setting" preference is empty. resizeImage and
 * rotateImage read EXIF through exifToDegree, turn the bitmap with rotateBitmap and write it with
 * saveBitmap. translateText starts its own thread and calls back from that thread.
 */
package norraren.app.futurepia.messenger.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.VideoplayerActivity;
import norraren.app.futurepia.messenger.activity.WebActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model2.LabelPriority;
import norraren.app.futurepia.messenger.dialog.CoachMarkDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.FlaggedText;

/**
 * Keeps no fields; every method is static, so the helpers share state only through preferences,
 * the default Locale and the resources' configuration.
 */
public class AppUtils {
    /**
     * Returns the text after the last dot, or null when there is no dot or the only dot is the
     * first character. For example, "a.tar.gz" gives "gz" and ".hidden" gives null.
     */
    public static String getFileExtension(String path) {

        String ext = null;
        int i = path.lastIndexOf('.');

        if (i > 0) {
            ext = path.substring(i + 1);
        }

        return ext;
    }

    /**
     * Applies the stored language to the default Locale and to the context's resources, using the
     * device language when the preference is empty. Chinese, whether stored or from the device, is
     * paired with country "cn", which Locale normalizes to "CN". Every other code gets a
     * language-only Locale. Must run again whenever resources are recreated, which
     * handleConfigurationChange does.
     */
    public static void applyLanguageSetting(Context context) {
        String lang = Prefs.getStringPref(context, "language_setting");
        LogUtils.logInfo("Utils", "## setupAppLanguage lang : " + lang);
        if (lang.equals("")) {
            // no setting: equals device language
            lang = getDeviceLanguage(context);
            if (lang.equals("zh")) {
                setLocale(context, lang, "cn");
                return;
            }
        } else {
            if (lang.equals("zh")) {
                setLocale(context, lang, "cn");
                return;
            }
        }
        setLocale(context, lang, null);
    }

    /**
     * Returns 0 for null, for directories and for missing files, so callers can add sizes without
     * checks; otherwise the byte length.
     */
    public static long getFileSize(File file) {
        if (file == null
                || file.isDirectory()
                || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * True on API 23 and later.
     */
    public static boolean isApiAbove22() {
        if (Build.VERSION.SDK_INT > 22) return true;
        return false;
    }

    /**
     * Classifies text by its first character only: an ASCII letter gives en, a match of the Hangul
     * pattern resource gives ko, anything else gives other. The text must be non-empty, since both
     * checks call substring(0, 1).
     */
    public static FeedTypes.Language getLanguageType(Context context, String contents) {
        if (AppUtils.isEnglishInitial(contents)) return FeedTypes.Language.en;
        else if (AppUtils.isKoreanInitial(context, contents)) return FeedTypes.Language.ko;
        else return FeedTypes.Language.other;
    }

    /**
     * Shows the coach mark only while the boolean preference under prefsKey is false. Returns the
     * shown dialog, or null when it was already seen or when construction or show threw; the
     * exception is only logged.
     */
    public static CoachMarkDialog showCoachMarkDialog(Context context, String prefsKey) {
        LogUtils.logDebug("Utils", "showCoachMarkDialog");
        CoachMarkDialog dialog = null;
        try {
            if (!Prefs.getBooleanPref(context, prefsKey)) {
                dialog = new CoachMarkDialog(context, prefsKey);
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.logDebug("Utils", e.toString());
        }
        return dialog;
    }

    /**
     * "H" gives the hour without a leading zero, so nine o'clock prints as 9:05 rather than 09:05.
     */
    public static String formatDateMinute(long when) {
        return formatDate("yyyy.MM.dd H:mm", when);
    }

    /**
     * Uses MainActivity.requestCodeEvent so the result reaches the caller's onActivityResult under
     * that code; a null activity is ignored.
     */
    public static void openEventDetails(Activity activity, int eventIdx) {
        if (activity == null) return;
        Intent intent = new Intent(activity, EventDetailsActivity.class);
        intent.putExtra("event_idx", eventIdx);
        activity.startActivityForResult(intent, MainActivity.requestCodeEvent);
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the path and asks for its MINI_KIND
     * thumbnail. Returns null when no row matches or the query gives no cursor. The cursor is
     * closed before the thumbnail request on the match path, and in the else branch otherwise.
     */
    static Bitmap getImageThumbnail(ContentResolver contentResolver, String filePath) {
        Bitmap bitmap = null;
        Cursor cursor = null;
        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isClosed()) {
                long imageId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                cursor.close();

                bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver,
                        imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null);
            } else {
                cursor.close();
            }
        }

        return bitmap;
    }

    /**
     * Posts a notification whose tap opens intent. On API 26 and later the channel is created
     * once, and a boolean preference remembers that so later calls skip creation. notiId is both
     * the PendingIntent request code and the notification id. A second call with the same id
     * therefore replaces both the pending intent (FLAG_CANCEL_CURRENT) and the visible
     * notification.
     */
    public static void showNotification(Context context, int notiId, String title, String message, Intent intent) {
        int os = Build.VERSION.SDK_INT;

        // setFlags replaces any flags the caller already put on the intent rather than adding to
        // them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notiId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigTextStyle s;
        s = new NotificationCompat.BigTextStyle();
        // The big-text style lets a long message expand instead of being cut to one line.
        s.bigText(message);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android version 8.0 부터는 Notification channel을 먼저 생성해야 해서 적용하는 코드 추가.
        NotificationChannel notChannel = null;
        // The preference is set only after the channel was actually created. A null manager leaves
        // it false, so the next call tries again.
        if (!Prefs.getBooleanPref(context, "NOTIFICATION_CHANNEL") && os >= Build.VERSION_CODES.O) {
            notChannel = new NotificationChannel("SNAC", "SNAC", 4 /*NotificationManager.IMPORTANCE_HIGH*/);
            notChannel.setLightColor(Color.GRAY);
            notChannel.enableLights(true);
            notChannel.setDescription("SNAC_DESC ");
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            notChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attr);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notChannel);
                Prefs.putBooleanPref(context, "NOTIFICATION_CHANNEL", true);
            }
        }


        // The builder always targets the channel id created above, so the id strings in both
        // places must stay the same.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SNAC");
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setStyle(s);
        builder.setSmallIcon(R.drawable.ico_coin_snac);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Pattern {1000, 1000}: wait one second, then vibrate for one second.
        builder.setVibrate(new long[]{1l * 1000, 1l * 1000});

        // Heads-up noti popup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Message category, public visibility and high priority let pre-26 devices show a
            // heads-up popup; on 26 and later the channel's importance decides this.
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        Notification n = builder.build();

        if (notificationManager != null) {
            notificationManager.notify(notiId, n);
        }
    }

    /**
     * Only a single ASCII letter A–Z or a–z counts; accented letters, digits and symbols do not.
     */
    private static boolean isEnglishInitial(String contents) {
        String reg = "^[a-zA-Z]";
        String firstWord = contents.substring(0, 1);
        return Pattern.matches(reg, firstWord);
    }

    public static void openVideoPlayer(Context context, String videoFile, int imageWidth, int imageHeight
            , boolean videoIsAd, int feedIdx, int adFileIdx) {
        // All values travel as extras, and these key strings are what the player screen must read
        // back.
        Intent intent = new Intent(context, VideoplayerActivity.class);
        intent.putExtra("url_video", videoFile);
        intent.putExtra("image_width", imageWidth);
        intent.putExtra("image_height", imageHeight);
        intent.putExtra("video_is_ad", videoIsAd);
        intent.putExtra("feed_idx", feedIdx);
        intent.putExtra("ad_file_idx", adFileIdx);
        context.startActivity(intent);
    }

    private static boolean isKoreanInitial(Context context, String contents) {
        // The pattern comes from a string resource, so it can differ per resource configuration.
        String reg = context.getString(R.string.pattern_matching_distinguish_hangul);
        String firstWord = contents.substring(0, 1);
        return Pattern.matches(reg, firstWord);
    }

    /**
     * Asks Firebase Cloud Messaging to add this installation to the topic. The returned task is
     * not observed, so a failure is not reported here.
     */
    private static void subscribeTopic(String topic) {
        LogUtils.logDebug("Utils", "subscribeTopic : " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Returns the stored language code, or the device's language code when the preference is
     * empty. No mapping to supported languages happens here; getLanguageCode does that.
     */
    public static String getLanguageSetting(Context context) {
        String lang = Prefs.getStringPref(context, "language_setting");
        if (lang.equals("")) {
            // no setting: equals device language
            lang = getDeviceLanguage(context);
        }

        return lang;
    }

    /**
     * Shortens a count using integer truncation: 1500 gives "1K" and 2,500,000 gives "2M". The
     * trillion check uses >= while the others use >, so exactly 1000 gives "1000" but exactly
     * 1,000,000,000,000 gives "1T".
     */
    public static String formatCount(float count) {
        return count >= 1000000000000f ? String.valueOf((int) (count / 1000000000000f)) + "T"
                : count > 1000000000f ? String.valueOf((int) (count / 1000000000f)) + "B"
                : count > 1000000f ? String.valueOf((int) (count / 1000000f)) + "M"
                : count > 1000f ? String.valueOf((int) (count / 1000f)) + "K"
                : String.valueOf((int) count);
    }

    /**
     * Returns the message with every URL-like run made clickable and colored. In search mode, each
     * literal occurrence of keyword is also highlighted with foreground and background colors.
     * Both passes set spans on the same SpannableString, so a keyword inside a link carries both
     * sets of spans.
     */
    public static SpannableString linkifyText(final Context context, String message, boolean searchKeyword, String keyword) {

        final String text = message;
        LogUtils.logInfo("Utils", "## getLinkOnText isSearchMode : " + searchKeyword);
        SpannableString spannableString = new SpannableString(message);

        String regex = "[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-zA-Z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";
        Matcher matcher = Pattern.compile(regex).matcher(message);
        while (matcher.find()) {
            String url = matcher.group(0);
            // A fresh span per match, because a span object can sit at only one range and url is
            // captured per loop pass.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The domain is read at click time, not when the text is built.
                    String baseUrl = new UserManager().getDomain(context) + "/link/";
                    try {
                        if (url.toLowerCase().contains(baseUrl)) {
                            Intent intent = new Intent();
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("LinkedUrl", url);
                            context.startActivity(intent);
                        } else {
                            String link = url;
                            if (!link.toLowerCase().contains("http")) link = "https://" + url;

                            Intent intent = new Intent();
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("LinkedUrl", link);
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        // A failure to start the activity is printed and the click is dropped.
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Adds the underline on top of the default link drawing done by super.
                    ds.setUnderlineText(true);
                }
            };
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Color_02)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (searchKeyword) {
            // A null or empty keyword skips highlighting and returns only the link spans.
            if (keyword == null || keyword.isEmpty()) return spannableString;

            // the keyword is matched literally
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher1 = pattern.matcher(text);

            int foreColor = context.getResources().getColor(R.color.Color_99);
            int backColor = context.getResources().getColor(R.color.c_3c4147);

            // a span object can only be attached once, so every match gets its own spans
            while (matcher1.find()) {
                spannableString.setSpan(new ForegroundColorSpan(foreColor), matcher1.start(), matcher1.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new BackgroundColorSpan(backColor), matcher1.start(), matcher1.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public static String formatNumber(int num) {
        try {
            // Groups thousands with the default locale's separator, for example 1234567 becomes
            // "1,234,567" in an English locale.
            return new DecimalFormat("#,###").format(num);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds), not the pixels, and returns them in a
     * LabelPriority. The label is the path, priority is the displayed width and weight is the
     * displayed height. A 4000x3000 file with EXIF rotation 90 is reported as priority 3000 and
     * weight 4000.
     */
    public static LabelPriority getImageSize(String imgPath) {

        if (imgPath == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        LabelPriority imageSize = new LabelPriority();
        imageSize.setLabel(imgPath);

        // getExifRotation returns -1 when EXIF cannot be read, which falls to the unswapped
        // branch.
        int rotate = getExifRotation(imgPath);
        if (rotate == 90 || rotate == 270) {
            imageSize.setPriority(imageHeight);
            imageSize.setWeight(imageWidth);
        } else {
            imageSize.setPriority(imageWidth);
            imageSize.setWeight(imageHeight);
        }

        return imageSize;
    }

    public static void showToast(Context context, String msg) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats the current time in the default locale and time zone. A new SimpleDateFormat is made
     * per call because that class is not thread-safe.
     */
    public static String getCurrentTimeFormatted(String format) {
        long dateTime = System.currentTimeMillis();
        Date date = new Date(dateTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String sDate = simpleDateFormat.format(date);
        return sDate;
    }

    public static void showDebugToast(Context context, String msg) {
        // Shown only while the static Prefs.vibrateEnabled is true; unlike showToast, a null
        // context is not checked here.
        if (Prefs.vibrateEnabled)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the three rotation values, and
     * 0 for any other or missing tag, mirrored ones included. It returns -1 only when the file
     * cannot be opened.
     */
    private static int getExifRotation(String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        if (orientation != -1) {
            // We only recognize a subset of orientation tag values
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * Returns BigDecimal.ZERO instead of throwing when the text is not a number, such as "abc";
     * "1.50" keeps its scale of 2.
     */
    public static BigDecimal parseBigDecimal(String v) {
        BigDecimal value;
        try {
            value = new BigDecimal(v);
        } catch (NumberFormatException e) {
            LogUtils.logInfo("Utils", e.toString());
            value = BigDecimal.ZERO;
        }
        return value;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 16 dp at density 3.0 gives 48, and 10
        // dp at density 1.5 gives 15.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Translates message to targetLang on a new thread and reports through callback from that same
     * thread, so a callback that touches views must post to the main thread. Before sending, line
     * breaks become the replace-sign resource, spaces become &nbsp; and '#' becomes &#35;, so the
     * service keeps them. On any failure the callback gets the untranslated text in both text
     * slots, with the same position.
     */
    public static void translateText(final Context context, String message, String targetLang, int position, TranslationCallback callback) {
        String orgText = message;
        String beforeTranslatedText = message.replace("\n", context.getString(R.string.common_replace_sign));
        beforeTranslatedText = beforeTranslatedText.replace(" ", "&nbsp;");
        beforeTranslatedText = beforeTranslatedText.replace("#", "&#35;");
        final String finalBeforeTranslatedText = beforeTranslatedText;
        Thread thread = new Thread() {
            public void run() {
                try {

                    String translation = "";
                    // The API key is read from resources on each call.
                    String googleKey = context.getString(R.string.google_api_key);
                    com.google.cloud.translate.TranslateOptions.Builder optionsBuilder = com.google.cloud.translate.TranslateOptions.newBuilder();
                    optionsBuilder.setApiKey(googleKey);
                    translation = optionsBuilder.build().getService().translate(finalBeforeTranslatedText, com.google.cloud.translate.Translate.TranslateOption.targetLanguage(targetLang)).getTranslatedText();

                    // Each entity is decoded once. '&amp;' is decoded after '&lt;', so "&amp;lt;"
                    // comes out as "&lt;" and not "<".
                    translation = translation.replace("&nbsp;", " ");
                    translation = translation.replace("&#160;", " ");
                    translation = translation.replace("&lt;", "<");
                    translation = translation.replace("&#60;", "<");
                    translation = translation.replace("&gt;", ">");
                    translation = translation.replace("&#62;", ">");
                    translation = translation.replace("&amp;", "&");
                    translation = translation.replace("&#38;", "&");
                    translation = translation.replace("&quot;", "\"");
                    translation = translation.replace("&#34;", "\"");
                    translation = translation.replace("&#35;", "#");
                    translation = translation.replace("&#39;", "'");
                    // Any occurrence of the shop string resource in the output is turned back into
                    // '#'.
                    translation = translation.replace(context.getString(R.string.common_shop), "#");

                    // Hashtag spacing is normalized: spaces around each '#' are removed, then one
                    // space is put before every '#'. So "a # tag" and "a#tag" both end up as "a
                    // #tag", and a leading '#' also gains a leading space.
                    translation = translation.replace("# ", "#");
                    translation = translation.replace(" #", "#");
                    translation = translation.replace("#", " #");

                    translation = translation.replace(context.getString(R.string.common_replace_sign), "\n");
                    // The service can put spaces inside a URL scheme; these three spellings per
                    // scheme are joined back together.
                    translation = translation.replace("https: //", "https://");
                    translation = translation.replace("https ://", "https://");
                    translation = translation.replace("https : //", "https://");
                    translation = translation.replace("http: //", "http://");
                    translation = translation.replace("http ://", "http://");
                    translation = translation.replace("http : //", "http://");

                    callback.onResult(orgText, translation, position);


                } catch (Exception e) {
                    e.printStackTrace();
                    String text = orgText;
                    callback.onResult(text, text, position);
                }
            }
        };

        thread.start();
    }

    /**
     * Multiplies size by a factor tied to the screen's exact density bucket, then truncates: 100
     * on a 240-dpi screen gives 67. Densities not listed, such as 480 or any value between
     * buckets, keep factor 1.
     */
    public static int scaleByDensity(Context context, double size) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        double subLevel = 1;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                subLevel = 1.33;        // 120
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                subLevel = 1;           // 160
                break;
            case DisplayMetrics.DENSITY_HIGH:
                subLevel = 0.67;        // 240
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                subLevel = 0.5;         // 320
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                subLevel = 0.33;        // 640
                break;
        }
        size *= subLevel;
        return (int) size;
    }

    /**
     * On KitKat the window gets translucent status and navigation flags. On Lollipop and later the
     * status bar becomes transparent and content is laid out under it. Below KitKat nothing
     * changes.
     */
    public static void setStatusBarTransparent(Activity activity) {
        int os = Build.VERSION.SDK_INT;
        if (os >= Build.VERSION_CODES.KITKAT && os < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (os >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (os >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * getRealSize includes the status and navigation bars, unlike the getSize used by
     * getScreenWidth.
     */
    static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        Point realSize = new Point();
        d.getRealSize(realSize);

        return realSize;
    }

    public static String decodeUnicodeEscapes(String str) {
        while (true) {
            int start;
            if ((start = str.indexOf("\\u")) > -1) {
                if (start > str.length() - 6)
                    break;
                int end = start + 2;
                int strAsInt = Integer.parseInt(str.substring(start + 2, end + 4), 16);
                str = str.substring(0, start) + (char) strAsInt
                        + str.substring(end + 4);
            } else
                break;
        }

        return str;
    }

    /**
     * Builds an ARGB_8888 copy in which the source shows only through a mask. The mask is a
     * rounded rectangle with radius cornerDips, used directly as pixels. Each true flag fills that
     * quarter of the mask solid, which squares the corner there. With all four flags false, as the
     * circle loaders pass, every corner is rounded.
     */
    public static Bitmap roundCorners(Bitmap inputBitmap, int cornerDips, boolean roundTopStart, boolean roundTopEnd
            , boolean roundBottomStart, boolean roundBottomEnd) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps pixels outside the mask transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this mask color matters, since SRC_IN later keeps source pixels where
        // the mask is opaque.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, cornerDips, cornerDips, paint);

        if (roundTopStart)
            canvas.drawRect(0, 0, width / 2, height / 2, paint);

        if (roundTopEnd)
            canvas.drawRect(width / 2, 0, width, height / 2, paint);

        if (roundBottomStart)
            canvas.drawRect(0, height / 2, width / 2, height, paint);

        if (roundBottomEnd)
            canvas.drawRect(width / 2, height / 2, width, height, paint);

        // SRC_IN keeps the input bitmap's pixels only where the mask was painted, which produces
        // the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0, 0, paint);

        return outputBitmap;
    }

    private static void unsubscribeTopic(String topic) {
        LogUtils.logDebug("Utils", "unsubscribeTopic : " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Reads the framework's status_bar_height dimension; returns 0 when that resource id is not
     * found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets only the process default Locale, not the resources' configuration. A value such as
     * "pt-BR" splits into language and country; anything without exactly one dash becomes a
     * language-only Locale.
     */
    public static void applyDefaultLocale(Context context) {
        String language = AppUtils.getLanguageSetting(context);

        Locale defaultLocale = Locale.getDefault();
        if (language != null) {
            String[] localeParts = language.split("-");
            defaultLocale = localeParts.length == 2 ? new Locale(localeParts[0], localeParts[1]) : new Locale(language);
        }
        Locale.setDefault(defaultLocale);
    }

    /**
     * Reads the system configuration, so it returns the device's first locale even after setLocale
     * changed the app's resources.
     */
    public static Locale getLanguageLocale(Context context) {
        Locale locale;
        Resources systemRes = context.getResources();
        Configuration systemConf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = systemConf.getLocales().get(0);
        } else {
            locale = systemConf.locale;
        }
        return locale;
    }

    /**
     * Changes the Configuration object held by the resources in place, then hands it to
     * updateConfiguration so strings load for the new locale.
     */
    private static void setLocale(Context context, String lang, String country) {
        Locale locale = country != null ? new Locale(lang, country) : new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Maps the stored or device language to one of five supported codes (ko, en, zh, ja, vi); any
     * other value gives "en".
     */
    public static String getLanguageCode(Context context) {
        String code = "";
        String lang = Prefs.getStringPref(context, "language_setting");
        if (lang.equals("")) {
            // no setting: equals device language
            if ("ko".equals(getDeviceLanguage(context))) {
                code = "ko";
            } else if ("zh".equals(getDeviceLanguage(context))) {
                code = "zh";
            } else if ("ja".equals(getDeviceLanguage(context))) {
                code = "ja";
            } else if ("vi".equals(getDeviceLanguage(context))) {
                code = "vi";
            } else {
                code = "en";
            }
        } else {
            if (lang.equals("ko")) {
                code = "ko";
            } else if (lang.equals("en")) {
                code = "en";
            } else if (lang.equals("zh")) {
                code = "zh";
            } else if (lang.equals("ja")) {
                code = "ja";
            } else if (lang.equals("vi")) {
                code = "vi";
            } else {
                code = "en";
            }
        }
        return code;
    }

    /**
     * Inserts a record for the signed-in user at index 0 of the feed's attachment list and sets
     * the list back on the feed. With an existing list, the record's rank is the feed's up-vote
     * count. A null or empty list is replaced by a new one holding only this record with rank 1. A
     * null context returns the feed untouched.
     */
    public static MessageDetail attachLanguageCriteria(Context context, MessageDetail feed) {

        if (context == null) return feed;
        List<RecentCriteria> criteria = feed.getAttachments();

        RecentCriteria recentCriteria = new RecentCriteria();

        if (criteria != null && criteria.size() > 0) {
            recentCriteria.setNickname(new UserManager().loadUserInfo(context).getNickname());
            recentCriteria.setUserId(new UserManager().getUserId(context));
            recentCriteria.setRank(feed.getUpvotes());
            criteria.add(0, recentCriteria);
        } else {
            criteria = new ArrayList<>();

            recentCriteria.setNickname(new UserManager().loadUserInfo(context).getNickname());
            recentCriteria.setUserId(new UserManager().getUserId(context));
            recentCriteria.setRank(1);
            criteria.add(recentCriteria);
        }

        feed.setAttachments(criteria);

        return feed;
    }

    public static String formatDateShort(long when) {
        // "a" is the locale's AM/PM marker and "hh" the 12-hour clock, so the marker comes before
        // the time.
        return formatDate("a hh:mm", when);
    }

    public static String formatDateTimeSeconds(long when) {
        return formatDate("yyyy.M.d H:mm:ss", when);
    }

    /**
     * Builds an android.resource URI for a drawable by name under this app's package; the name is
     * not checked here.
     */
    public static Uri getDrawableUri(String resName) {
        String uri = "android.resource://norraren.app.futurepia.messenger/drawable/" + resName;
        return Uri.parse(uri);
    }

    public static Bitmap getVideoThumbnail(String filePath) {
        // Gives the same MINI_KIND frame as createVideoThumbnail.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }

    /**
     * 동영상 길이
     */
    public static String getVideoDuration(Context context, StringBuilder sb, String filePath) {
        // Writes the video length into sb as H:MM:SS when there are hours, otherwise MM:SS, with
        // each single-digit part preceded by the padding string resource. sb is reused, so
        // delete(0, 10) first clears up to ten earlier characters. When the duration cannot be
        // read, the exception is logged and sb is returned unchanged.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            // Metadata duration is in milliseconds. For example, 3725000 gives 3725 seconds, which
            // is 1 hour, 2 minutes and 5 seconds, written as "1:" + pad + "2:" + pad + "5".
            Long timeInMilisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Calculate the duration of video
            long durationInSeconds = timeInMilisec / 1000;    //동영상 총 길이(초)

            long hours = durationInSeconds / 3600;
            long minutes = 0;
            long seconds = 0;
            if (hours > 0)    //시간
            {
                minutes = (durationInSeconds - (hours * 3600)) / 60;
                seconds = durationInSeconds - ((hours * 3600) + (minutes * 60));
            } else    //분
            {
                minutes = durationInSeconds / 60;
                seconds = durationInSeconds - (minutes * 60);
            }
            sb.delete(0, 10);
            if (hours > 0) {
                sb.append(hours);
                sb.append(":");
            }
            if (hours > 0 && minutes > 9) {
                sb.append(minutes);
            } else if (hours > 0 && minutes > 0) {
                sb.append(context.getString(R.string.common_num_zero));
                sb.append(minutes);
            } else if (minutes > 9) {
                sb.append(minutes);
            } else if (minutes <= 0) {
                sb.append(context.getString(R.string.common_num_zero));
            } else {
                sb.append(context.getString(R.string.common_num_zero));
                sb.append(minutes);
            }
            sb.append(":");
            if (seconds <= 9) {
                // A zero seconds value returns right after the padding string and the 0 itself.
                if (seconds <= 0) {
                    sb.append(context.getString(R.string.common_num_zero));
                    return sb.append(seconds).toString();
                } else {
                    sb.append(context.getString(R.string.common_num_zero));
                }
            }
            sb.append(seconds);

        } catch (Exception e) {
            LogUtils.logDebug("Utils", e.toString());
        }

        return sb.toString();
    }

    /**
     * timestamp is in seconds, and each bucket uses integer division. 59 s gives just now; 7200 s
     * gives "2" plus the hours suffix. 40 days gives "1" plus the months suffix, using 30-day
     * months, and 400 days gives 1 year. A future timestamp gives a negative age and so "just
     * now".
     */
    public static String getTimeAgo(Context context, long timestamp) {
        long agoSecond;
        long now = System.currentTimeMillis();
        agoSecond = (now - timestamp * 1000) / 1000;

        long minute = 60;
        long hour = 3600;
        long day = 86400;
        long month = 2592000;        // 30 일

        if (agoSecond < minute) {
            return context.getString(R.string.homepage_reply_just_now);
        } else if (agoSecond / minute < minute) {
            return String.valueOf(agoSecond / minute).concat(context.getString(R.string.homepage_reply_minutes_ago));
        } else if (agoSecond / hour < 24) {
            return String.valueOf(agoSecond / hour).concat(context.getString(R.string.homepage_reply_hours_ago));
        } else if (agoSecond / day < 30) {
            return String.valueOf(agoSecond / day).concat(context.getString(R.string.homepage_reply_days_ago));
        } else if (agoSecond / month < 12) {
            return String.valueOf(agoSecond / month).concat(context.getString(R.string.homepage_reply_months_ago));
        } else {
            return String.valueOf(agoSecond / month / 12).concat(context.getString(R.string.homepage_reply_years_ago));
        }
    }

    public static boolean hasNavigationBar(Resources resources) {
        // Reads the framework's internal config_showNavigationBar; false when that id is missing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Bitmap을 Jpeg 형식으로 파일로 저장한다.
     *
     * @param path   파일 경로
     */
    synchronized public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Writes to a sibling name ending in "_" plus the current millis, then renames onto path
        // only after the stream is flushed and closed, so path never holds a half-written JPEG.
        // Returns false if the temp name exists, cannot be created, or writing throws; in the last
        // case the temp file is deleted. Synchronized on the class, so saves never overlap.
        File file = new File(path + "_" + System.currentTimeMillis());
        FileOutputStream fos = null;
        LogUtils.logDebug("Utils", "SAVE IMAGE PREV FILE0 : " + path);

        if (file.exists()) return false;
        boolean retcode;
        try {
            LogUtils.logDebug("Utils", "SAVE IMAGE PREV FILE1 : " + path);
            retcode = file.createNewFile();
            if (retcode == false) return false;

            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        } catch (Exception e) {
            retcode = file.delete();
            e.printStackTrace();
            LogUtils.logDebug("Utils", "BitmapToFile : File delete = " + retcode);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        retcode = file.renameTo(new File(path));
        LogUtils.logDebug("Utils", "BitmapToFile : File rename = " + retcode);
        LogUtils.logDebug("Utils", "SAVE IMAGE PREV FILE2 : " + path);
        return true;
    }

    /**
     * Re-colors hashtags in an editable as the user types. It first removes every CharacterStyle
     * span within the text's length, of any kind, not only earlier tag colors. It then adds a
     * color span for each '#' followed by non-blank, non-'#' characters, so "#a#b c" colors "#a"
     * and "#b". Exceptions are only logged.
     */
    public static void highlightHashTags(Context context, String postString, Editable editable) {
        try {
            if (postString == null || postString.isEmpty()) return;

            //remove old span
            CharacterStyle[] güncellenenSpans = editable.getSpans(0, postString.length(), CharacterStyle.class);
            for (CharacterStyle span : güncellenenSpans)
                editable.removeSpan(span);

            Matcher matcher = Pattern.compile("#([^ \t\n#]+)").matcher(postString);
            while (matcher.find())
                editable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_9e65cc))
                        , matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception ex) {
            LogUtils.logDebug("Utils", "hashTagWatchInWriteFeed() error = " + ex.toString());
        }
    }

    /**
     * Rotates the bitmap by its file's EXIF orientation; on any failure the input bitmap is
     * returned. rotateBitmap can recycle the input, so callers must use only the returned bitmap.
     */
    static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifToDegree(exifOrientation);
            bitmap = rotateBitmap(bitmap, exifDegree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        // Compares processName exactly with each running process name the ActivityManager reports;
        // false when it reports none.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the camera app to save a photo at a fresh DCIM path named by the current millis, and
     * returns that path at once. The file exists only after the camera finishes and request code 3
     * comes back. From API 24 a FileProvider content URI is used, since file URIs cannot be passed
     * to other apps there. The authority must match a provider declared as packageName +
     * ".fileprovider".
     */
    public static String openCamera(Activity activity) {
        String newFileName = System.currentTimeMillis() + ".jpg";
        String uri = getDcimFilePath(activity, newFileName);

        File f = new File(uri);
        Uri uriImage;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = activity.getPackageName() + ".fileprovider";
            uriImage = FileProvider.getUriForFile(activity, authority, f);
        } else {
            uriImage = Uri.fromFile(f);
        }

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
        activity.startActivityForResult(intent, 3);

        return uri;
    }

    /**
     * True when the stored language is "vi", or, with nothing stored, when the device language is
     * "vi".
     */
    public static boolean isVietnamese(Context context) {
        String lang = Prefs.getStringPref(context, "language_setting");
        if (lang.equals("")) {
            // no setting: equals device language
            if ("vi".equals(getDeviceLanguage(context))) {
                return true;
            } else return false;
        } else {
            if (lang.equals("vi")) return true;
            else return false;
        }
    }

    /**
     * Only the three rotation values map to degrees; normal, undefined and mirrored orientations
     * give 0, so nothing is rotated for them.
     */
    private static int exifToDegree(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * 파라미터로 입력된 문자열이 숫자 인지 검사.
     *
     * @return 숫자 구성이면 true, 아니면 false
     */
    public static boolean isNumeric(String strNum) {
        // Anything Double.parseDouble accepts counts as numeric, so "1e3", " 12 ", "NaN" and
        // "Infinity" return true, while "1,000" returns false.
        try {
            double d = Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Rotates around the center into a new bitmap sized to the rotated bounds, and recycles the
     * input when the result is a different object. Zero degrees or a null bitmap return the input
     * unchanged, and so does an OutOfMemoryError.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; the older isScreenOn is used up to 19.
        if (Build.VERSION.SDK_INT <= 19) {
            isScreenOn = pm.isScreenOn();
        } else {
            isScreenOn = pm.isInteractive();
        }
        LogUtils.logInfo("Utils", "## isScreenOn : " + isScreenOn);
        return isScreenOn;
    }

    /**
     * Copies a raw List into a typed ArrayList by casting each element, so a wrong element type
     * throws ClassCastException here rather than later. Returns null for null or for a non-List
     * object; an empty list gives an empty result. Synchronized on the class.
     */
    public static synchronized <T> ArrayList<T> castList(Object obj, Class<T> clazz) {
        if (obj == null) return null;
        ArrayList<T> result = new ArrayList<T>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return null;
    }

    public static boolean hasFeedUpload(MessageDetail feed) {
        // True when the feed already has a server index or is an UPLOAD-type row.
        return feed.getFeedIdx() > 0 || feed.getFeedType() == FeedListFragment.FeedType.UPLOAD;
    }

    /**
     * color is a color resource id, not a color value; the span covers the whole text.
     */
    public static SpannableStringBuilder colorText(Context context, String text, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(color));
        sb.setSpan(fcsRed, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Compares year, month and day of month in the default time zone, so a time 1 ms before local
     * midnight counts as another day.
     */
    public static boolean isSameDay(long when) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(when);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        return dateTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && dateTime.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && dateTime.get(Calendar.DATE) == today.get(Calendar.DATE);
    }

    /**
     * Uses the same link pattern as linkifyText and is true if any run in the message matches;
     * null and empty messages give false.
     */
    public static boolean containsUrl(String message) {
        if (message == null) {
            LogUtils.logInfo("Utils", "## checkUrlLink arg invalid");
            return false;
        }

        boolean isLinked = false;
        if (!message.isEmpty()) {
            String regex = "[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-zA-Z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";
            Matcher matcher = Pattern.compile(regex).matcher(message);
            boolean matches = matcher.find();
            if (matches) {
                LogUtils.logInfo("Utils", "## checkUrlLink #1");
                isLinked = true;
            }
            LogUtils.logInfo("Utils", "## checkUrlLink isLinked : " + isLinked + ", msg : " + message);
        }

        return isLinked;
    }

    /**
     * Loads baseUrl + imageFile with center crop and corners of half the view's layout width,
     * which makes a circle for a square view. A null or empty imageFile loads the default drawable
     * with the same transforms. On failure the listener draws the default bitmap, rounded by
     * roundCorners, itself and returns true, so Glide does not apply its own error handling. The
     * default drawable must be a bitmap drawable, since it is cast to BitmapDrawable.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String baseUrl, String imageFile, final int defaultImage) {
        // The view's layout width must be a fixed pixel size for the radius to be half of it.
        float rounding = imageView.getLayoutParams().width / 2f;
        int pixel = (int) rounding;

        com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] transformations = {
                new com.bumptech.glide.load.resource.bitmap.CenterCrop()
                , new RoundedCorners(pixel)
        };

        String imagePath = baseUrl + imageFile;
        if (imageFile != null && !imageFile.isEmpty()) {
            Glide.with(context)
                    .load(imagePath)
                    .transform(transformations)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            BitmapDrawable merged = (BitmapDrawable) context.getResources().getDrawable(defaultImage); //이미지 리소스
                            int radius = (int) (merged.getBitmap().getWidth() / 2.0f);
                            Bitmap bit = roundCorners(merged.getBitmap(), radius, false, false, false, false);
                            imageView.setImageBitmap(bit);
                            return true;
                        }
                    })
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(defaultImage)
                    .transform(transformations)
                    .into(imageView);
        }
    }

    /**
     * Deletes children before the folder, because File.delete removes only empty directories. The
     * path must end in '/', since child paths are built by appending the child name, and subfolder
     * paths get a trailing '/' for the next level. A plain file path is deleted directly; failures
     * are only logged.
     */
    public static void deleteFolderRecursive(String strFolder) {

        if (strFolder == null) return;
        File path = new File(strFolder);
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                String str = child.isDirectory() ? strFolder + child.getName() + "/" : strFolder + child.getName();
                deleteFolderRecursive(str);
            }
        }
        boolean retcode = path.delete();
        if (retcode == false)
            LogUtils.logDebug("Utils", "deleteFolderRecursive : delete failed");
    }

    /**
     * Same flow as loadCircleImage but crops with CircleCrop. On failure the fallback radius is
     * width / 2.2, for example 40 for an 88-pixel bitmap: slightly under half, so the corners are
     * rounded but the shape is not a full circle.
     */
    public static void loadSmallCircleImage(Context context, ImageView imageView, String baseUrl, String imageFile, final int defaultImage) {
        com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] transformations = {
                new com.bumptech.glide.load.resource.bitmap.CenterCrop()
                , new com.bumptech.glide.load.resource.bitmap.CircleCrop()
        };

        String imagePath = baseUrl + imageFile;
        if (imageFile != null && !imageFile.isEmpty()) {
            Glide.with(context)
                    .load(imagePath)
                    .transform(transformations)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            BitmapDrawable merged = (BitmapDrawable) context.getResources().getDrawable(defaultImage); //이미지 리소스
                            int radius = (int) (merged.getBitmap().getWidth() / 2.2f);
                            Bitmap bit = roundCorners(merged.getBitmap(), radius, false, false, false, false);
                            imageView.setImageBitmap(bit);
                            return true;
                        }
                    })
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(defaultImage)
                    .transform(transformations)
                    .into(imageView);
        }
    }

    public static void deleteLocalFile(String path) {

        // A missing file is skipped; the delete result is only logged.
        File f = new File(path);
        try {
            if (f.exists()) {
                boolean delete = f.delete();
                LogUtils.logDebug("Utils", "deleteLocalFile delete : " + delete);
            }
        } catch (Exception e) {
            LogUtils.logDebug("Utils", e.toString());
        }
    }

    /**
     * Serializes the strings to JSON array text, for example ["a","b"]; an empty collection gives
     * "[]".
     */
    public static String toJsonArray(Collection<String> list) {
        JSONArray array = new JSONArray();
        for (String name : list) {
            array.put(name);
        }
        return array.toString();
    }

    synchronized static boolean downloadFile(String url, String fileName) {
        if (url.isEmpty()) return false;
        if (!url.startsWith("http://")) return false; // https:// 는 처리못함
        HttpURLConnection conn = null;
        try {
            URL server = new URL(url);
            InputStream is = null;
            FileOutputStream os = null;

            conn = (HttpURLConnection) server.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            final int BUFFER_SIZE = 8192;
            byte data[] = new byte[BUFFER_SIZE];
            int count;

            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            File file = new File(fileName);
            // Deleting first means the old file is gone even when the download later fails.
            boolean retcode = file.delete();
            LogUtils.logDebug("Utils", "downloadHttpFile : File delete = " + retcode);
            if (!file.exists()) {
                retcode = file.createNewFile();
                LogUtils.logDebug("Utils", "downloadHttpFile : File createNewFile = " + retcode);
            }
            os = new FileOutputStream(file);

            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = bis.read(data)) > 0) {
                os.write(data, 0, count);
            }

            bis.close();
            is.close();
            os.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            File f = new File(fileName);
            boolean retcode = f.delete();
            LogUtils.logDebug("Utils", "downloadHttpFile : File delete = " + retcode);
            return false;
        }
    }

    /**
     * Receives translateText's result on its worker thread; position comes back unchanged so a
     * list can find the row it belongs to.
     */
    public interface TranslationCallback {
        void onResult(String orgText, String transText, int position);
    }

    /**
     * Only each item's text goes into the JSON array; its other fields are dropped.
     */
    public static String toJsonArrayOfItems(List<FlaggedText> list) {
        JSONArray array = new JSONArray();
        for (FlaggedText obj : list) {
            array.put(obj.getText());
        }
        return array.toString();
    }

    public static void scanMediaFile(Context context, String filePath) {
        File file = new File(filePath);
        MediaFileScanner mediaFileScanner = new MediaFileScanner(context, file);    /* 파일 미디어 DB에 업데이트 */
    }

    public static Bitmap createVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on N and later matches the single-argument form used below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Turns stored HTML into plain text. "<BR>" becomes a line break, and each uppercase IMG or
     * SOURCE tag with a SRC attribute is removed together with one line break right after it.
     * Remaining entities are then decoded by unescapeHtml. Returns null for null or blank input.
     * Matching is case-sensitive, so lowercase tags stay.
     */
    public static String convertHtmlToText(String html) {
        if (html == null || html.trim().isEmpty()) return null;

        StringBuilder sb = new StringBuilder(html.replace("<BR>", "\n").trim());
        Pattern pattern = Pattern.compile("<IMG[^>]*SRC=[\"']?([^>\"']+)[\"']?[^>]*>");
        Matcher matcher = pattern.matcher(sb);
        while (matcher.find()) {
            // The break after the tag is deleted before the tag, so the tag's start and end
            // indices stay valid. The check needs one more character after the break, so a break
            // that ends the text is kept.
            int offset = matcher.end() + 1;
            if (offset < sb.length()) {
                CharSequence cs = sb.subSequence(matcher.end(), offset);
                if (cs.equals("\n")) {
                    sb.delete(matcher.end(), offset);
                }
            }
            sb.delete(matcher.start(), matcher.end());
            // The builder changed, so a new matcher restarts the search from the start.
            matcher = pattern.matcher(sb);
        }

        pattern = Pattern.compile("<SOURCE[^>]*SRC=[\"']?([^>\"']+)[\"']?[^>]*>");
        matcher = pattern.matcher(sb);
        while (matcher.find()) {
            int offset = matcher.end() + 1;
            if (offset < sb.length()) {
                CharSequence cs = sb.subSequence(matcher.end(), offset);
                if (cs.equals("\n")) {
                    sb.delete(matcher.end(), offset);
                }
            }
            sb.delete(matcher.start(), matcher.end());
            matcher = pattern.matcher(sb);
        }

        // Entities are decoded only after the tags are gone, so an encoded "&lt;IMG" in the text
        // is never taken for a tag.
        html = unescapeHtml(sb.toString().trim());
        return html;
    }

    public static String getAndroidId(Context context) {
        // Returns the Settings.Secure.ANDROID_ID string for this device.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }

    /**
     * Cuts, without rounding, to at most 8 fraction digits. For example, "1.123456789" has 10
     * characters from the dot onward, so it becomes "1.12345678". Values with 8 or fewer fraction
     * digits come back with the same digits.
     */
    public static BigDecimal truncateDecimal(BigDecimal x) {
        String verAmount = x.toEngineeringString();
        int stringLen = verAmount.length();
        int dotIndex = verAmount.indexOf(".");
        int sub = stringLen - dotIndex;
        String compareAmount = verAmount;
        // only the fraction is cut, values without a decimal point stay whole
        if (dotIndex >= 0 && sub > 9) {
            String newAmount = verAmount.substring(0, dotIndex + 9);
            compareAmount = newAmount;
        }
        BigDecimal changeAmount = new BigDecimal(compareAmount);
        return changeAmount;
    }

    /**
     * Returns the first run matching the link pattern. It gives "" for null or empty input but
     * null when nothing matches, so callers must check for both.
     */
    public static String getBaseUrl(String message) {
        if (message == null || message.isEmpty()) {
            LogUtils.logInfo("Utils", "## getBaseUrl message is null or empty");
            return "";
        }

        String baseUrl = "";
        Matcher matcher1 = Pattern.compile("[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-zA-Z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)").matcher(message);
        while (matcher1.find()) {
            baseUrl = matcher1.group(0);
            if (baseUrl != null && !baseUrl.isEmpty())
                break;
        }
        if (baseUrl == null || baseUrl.isEmpty()) {
            LogUtils.logInfo("Utils", "## loadHtml baseUrl null");
            return null;
        }
        LogUtils.logInfo("Utils", "## loadHtml baseUrl : " + baseUrl);

        LogUtils.logInfo("Utils", "## getBaseUrl baseUrl : " + baseUrl);
        return baseUrl;
    }

    /**
     * '&' is replaced first so the entities added after it are not escaped twice. "\\n" is the
     * two-character text backslash-n, not a line break; it becomes lineFeed.
     */
    public static String escapeHtml(String html, String lineFeed) {
        html = html.replace("&", "&amp;");
        html = html.replace("<", "&lt;");
        html = html.replace(">", "&gt;");
        html = html.replace("\"", "&quot;");
        html = html.replace("'", "&#x27;");
        html = html.replace("`", "&#x60;");
        html = html.replace("\\n", lineFeed);
        return html;
    }

    /**
     * Only an exact uppercase "Y" is true; "y", "N" and null give false.
     */
    public static boolean isYes(String ynString) {
        boolean isYes = false;
        if ("Y".equals(ynString)) isYes = true;
        return isYes;

    }

    /**
     * Returns "" for null. '&amp;' is decoded first, so "&amp;lt;" ends up as "<".
     */
    public static String unescapeHtml(String html) {
        // Decodes only the entities escapeHtml writes, apart from the line feed; numeric forms
        // such as "&#35;" stay as they are.
        if (html == null) return "";
        html = html.replace("&amp;", "&");
        html = html.replace("&lt;", "<");
        html = html.replace("&gt;", ">");
        html = html.replace("&quot;", "\"");
        html = html.replace("&#x27;", "'");
        html = html.replace("&#x60;", "`");
        return html;
    }

    /**
     * Returns a free absolute path in a subfolder of the public DCIM directory, creating the
     * folder when needed. If title is taken, "(2)", "(3)" and so on go before the extension, so
     * "a.jpg" becomes "a(2).jpg". title must contain a dot, or the substring calls throw.
     */
    public static String getDcimFilePath(Context context, String title) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SNAC");
        if (!directory.exists()) {
            boolean retcode = directory.mkdirs();
            LogUtils.logDebug("Utils", "getDCIMPath File mkdirs : " + retcode);
        }
        String prefix = title.substring(0, title.lastIndexOf("."));
        String suffix = title.substring(title.lastIndexOf(".") + 1);

        int i = 2;
        File writableFile = new File(directory, title);

        while (writableFile.exists()) {
            String name = prefix + "(" + i + ")." + suffix;
            writableFile = new File(directory, name);
            i++;
        }
        return writableFile.getAbsolutePath();
    }

    /**
     * Decodes orgPath scaled to newWidth, rotates it by EXIF and saves it as JPEG at resizedPath.
     * It returns the new height computed from the unrotated size, or 0 on failure. For a 4000x3000
     * image and newWidth 1080, newHeight is 3000*1080/4000 = 810. inSampleSize is 3, which the
     * decoder rounds down to 2 before the exact scale to 1080x810.
     */
    public static int resizeImage(String orgPath, String resizedPath, int newWidth) {
        Bitmap resized;
        int newHeight = 0;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(orgPath, option);

            int exifDegree = 0;
            try {
                ExifInterface ei = new ExifInterface(orgPath);
                int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                exifDegree = exifToDegree(exifOrientation);
            } catch (Exception e) {
                LogUtils.logDebug("Utils", "resizeImage Exception : " + e);
            }
            LogUtils.logDebug("Utils", "exifDegree = " + exifDegree + " path : " + orgPath);

            int height = option.outHeight;
            int width = option.outWidth;
            // A width of 0, from an undecodable file, divides by zero here; the catch then returns
            // 0.
            newHeight = height * newWidth / width;

            // Subsampling only when shrinking keeps the decode cheap; createScaledBitmap sets the
            // exact size afterwards.
            if (width > newWidth) option.inSampleSize = width / newWidth;

            option.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and drops alpha, which JPEG output does not keep
            // anyway.
            option.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap resizeSrcBmp;
            resizeSrcBmp = BitmapFactory.decodeFile(orgPath, option);

            if (newWidth < width)
                resized = Bitmap.createScaledBitmap(resizeSrcBmp, newWidth, newHeight, true);
            else resized = resizeSrcBmp;

            // 보정 작업
            resized = rotateBitmap(resized, exifDegree);

            // An existing file is removed so saveBitmap's renamed temp file takes its place.
            File f = new File(resizedPath);
            if (f.exists()) {
                boolean deleted = f.delete();
                LogUtils.logDebug("Utils", "resizeImage File delete : " + deleted);
            }

            AppUtils.saveBitmap(resized, resizedPath);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return newHeight;
    }

    public static String formatDate(String format, long when) {
        Date date = new Date(when);
        // Uses the default locale and time zone; a new formatter per call since SimpleDateFormat
        // is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String sDate = simpleDateFormat.format(date);
        return sDate;
    }

    /**
     * Returns a path to an upright image. When EXIF says 90, 180 or 270 degrees, the image is
     * decoded, rotated and saved under a new temp path from Prefs.getTempFilePath; otherwise the
     * input path is returned. On an exception the path chosen so far is returned, which is "" if
     * the failure came before a temp path was picked.
     */
    public static String rotateImage(Context context, String path) {
        Bitmap rotated;
        String newPath = "";
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, option);

            int exifDegree = 0;
            try {
                ExifInterface ei = new ExifInterface(path);
                int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                exifDegree = exifToDegree(exifOrientation);
            } catch (Exception e) {
                LogUtils.logDebug("Utils", "rotateImage Exception : " + e);
            }
            LogUtils.logDebug("Utils", "exifDegree = " + exifDegree + " path : " + path);

            // Normal and mirrored orientations give 0 and skip decoding entirely.
            if (exifDegree > 0) {
                option.inJustDecodeBounds = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap srcBmp = BitmapFactory.decodeFile(path, option);

                // 보정 작업
                rotated = rotateBitmap(srcBmp, exifDegree);

                newPath = Prefs.getTempFilePath(context, System.currentTimeMillis() + ".jpg");
                File f = new File(newPath);
                if (f.exists()) {
                    boolean deleted = f.delete();
                    LogUtils.logDebug("Utils", "rotateImage File delete : " + deleted);
                }

                AppUtils.saveBitmap(rotated, newPath);
            } else newPath = path;

        } catch (Exception e) {
            e.printStackTrace();
            return newPath;
        }

        return newPath;
    }

    public static String formatDateDash(long when) {
        return formatDate("yyyy-MM-dd", when);
    }

    public static void copyToClipboard(Context context, String text) {
        try {
            // A missing clipboard service or any other failure is only logged, and no toast is
            // shown then.
            ClipboardManager cm = (ClipboardManager)  context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("SNAC", text);
            cm.setPrimaryClip(clipData);
            AppUtils.showToast(context, context.getString(R.string.common_clipboard_copy));
        } catch (Exception ex) {
            LogUtils.logInfo("Utils", "setClipBoardData() :" + ex.toString());
        }
    }

    public static String formatDateDot(long when) {
        return formatDate("yyyy.MM.dd", when);
    }

    public static void setFullScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Adds to the current flags rather than replacing them; FULLSCREEN hides the status bar
        // and LOW_PROFILE dims the navigation buttons.
        view.setSystemUiVisibility(view.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static String formatDateTimeFull(long when) {
        return formatDate("yyyy.MM.dd HH:mm:ss", when);
    }

    /**
     * color is a color value here, unlike colorText, which takes a resource id.
     */
    static SpannableString colorSpanText(String text, int color, boolean isUnderline) {

        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isUnderline)
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;

    }

    public static String formatDateTimeShort(long when) {
        return formatDate("yyyy.MM.dd HH:mm", when);
    }

    /**
     * Only codes 3, 7 and 8 clear the refresh-token flag through UserManager; any other code, or a
     * null context, does nothing.
     */
    public static void refreshIfNeeded(Context context, int sesMsgCode) {
        if (context == null)
            return;
        switch (sesMsgCode) {
            case 3:
            case 7:
            case 8:
                new UserManager().setRefreshToken(context, false);
                break;
        }
    }

    /**
     * Parses through double and prints with grouping and up to seven fraction digits using the
     * default locale's symbols, so "1234.5" gives "1,234.5" in English. A non-number throws
     * NumberFormatException.
     */
    public static String formatDecimal(String strDecimal) {
        double dAmount = Double.parseDouble(strDecimal);
        return new DecimalFormat("#,###.#######").format(dAmount);
    }

    /**
     * A non-empty imageFile loads center-cropped into a circle, with the account icon as
     * placeholder. Without a file, the icon itself loads untransformed. The single into call at
     * the end starts whichever request was built.
     */
    public static void loadProfileImage(Context context, ImageView imageView, String baseUrl, String imageFile) {
        String imagePath = baseUrl + imageFile;

        RequestBuilder<Drawable> g = null;
        if (imageFile != null && !imageFile.isEmpty()) {
            com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] transformations = {
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop()
                    , new com.bumptech.glide.load.resource.bitmap.CircleCrop()
            };
            g = Glide.with(context)
                    .load(imagePath)
                    .placeholder(R.drawable.ico_myaccount)
                    .transform(transformations);
        } else {
            g = Glide
                    .with(context)
                    .load(R.drawable.ico_myaccount)
                    .placeholder(R.drawable.ico_myaccount);
        }

        g.into(imageView);
    }

    /**
     * Reads the system resources, so the app's own locale override does not change the answer.
     * Returns only the language part, for example "zh" on a zh-TW device.
     */
    private static String getDeviceLanguage(Context context) {
        Locale languageLocale;
        Resources systemRes = context.getResources();
        Configuration systemConf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            languageLocale = systemConf.getLocales().get(0);
        } else {
            languageLocale = systemConf.locale;
        }
        return languageLocale.getLanguage();
    }

    /**
     * Keeps the news topics in line with the stored language. With news on and Korean stored, it
     * subscribes ko and then unsubscribes en. With news on and any other language, it unsubscribes
     * ko, subscribes en and returns. With news off it unsubscribes both, so at most one of the two
     * topics stays subscribed.
     */
    public static void updateNewsSubscription(Context context, boolean news) {
        String language = AppUtils.getLanguageSetting(context);

        if (news) {
            // Locale.KOREA.getLanguage() is "ko", so this compares the stored or device language
            // with "ko".
            if (!language.equals(Locale.KOREA.getLanguage())) {                                // English
                unsubscribeTopic("FUTUREPIA_SNAC_Android_ko");
                subscribeTopic("FUTUREPIA_SNAC_Android_en");
                return;
            } else {                                                                           // Korean
                subscribeTopic("FUTUREPIA_SNAC_Android_ko");
            }
        } else {
            unsubscribeTopic("FUTUREPIA_SNAC_Android_ko");
        }
        unsubscribeTopic("FUTUREPIA_SNAC_Android_en");
    }

    /**
     * getSize gives the area the window can use, excluding system decorations.
     */
    public static Point getDialogDisplaySize(AppCompatActivity dialog) {
        Display display = dialog.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Same rules as updateNewsSubscription, but the topic names carry idx, so each group is
     * subscribed or unsubscribed on its own.
     */
    public static void updateGroupSubscription(Context context, int idx, boolean subscribe) {
        String language = AppUtils.getLanguageSetting(context);
        if (subscribe) {
            if (!language.equals(Locale.KOREA.getLanguage())) {                                // English
                unsubscribeTopic("FUTUREPIA_GROUP" + idx + "_Android_ko");
                subscribeTopic("FUTUREPIA_GROUP" + idx + "_Android_en");
                return;
            } else {                                                                           // Korean
                subscribeTopic("FUTUREPIA_GROUP" + idx + "_Android_ko");
            }
        } else {
            unsubscribeTopic("FUTUREPIA_GROUP" + idx + "_Android_ko");
        }
        unsubscribeTopic("FUTUREPIA_GROUP" + idx + "_Android_en");
    }

    /**
     * Width in pixels of the usable display area, returned as a float.
     */
    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Sets or clears the given bits in the window's layout flags; setAttributes writes the changed
     * params back so they take effect.
     */
    private static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /*
     * The names below are the forms other screens call; each hands on to the member above that
     * already does the work.
     */

    public static void applyLocale(Context context) {
        // Same as applyLanguageSetting, which also sets the default Locale.
        applyLanguageSetting(context);
    }

    public static void handleConfigurationChange(Activity activity) {
        // A configuration change resets the resources' locale to the device one.
        applyLanguageSetting(activity);
    }

    public static FeedTypes.Language getLanguage(Context context, String contents) {
        // Same classification as getLanguageType, so contents must be non-empty.
        return getLanguageType(context, contents);
    }

    /**
     * After the user's up vote: puts the user at the head of the feed's up list.
     */
    public static MessageDetail saveFeedLocally(Context context, MessageDetail feed) {
        // Delegates to attachLanguageCriteria, so a null context returns the feed unchanged.
        return attachLanguageCriteria(context, feed);
    }

    /**
     * Same insertion as saveFeedLocally; both delegate to attachLanguageCriteria.
     */
    public static MessageDetail storeFeed(Context context, MessageDetail feed) {
        return attachLanguageCriteria(context, feed);
    }

    /**
     * A feed that exists on the server, i.e. one with a feed index (not a pending upload or another
     * list row).
     */
    public static boolean isServerItem(MessageDetail feed) {
        return feed.getFeedIdx() > 0;
    }

    public static boolean isValidFeed(MessageDetail feed) {
        // Null-safe form of isServerItem.
        return feed != null && isServerItem(feed);
    }

    public static Locale getLocale(Context context) {
        // The device locale, not the app's chosen language, since getLanguageLocale reads the
        // system configuration.
        return getLanguageLocale(context);
    }

    /**
     * Vietnamese is the one supported language that writes decimals with a comma.
     */
    public static boolean isCommaDecimalLocale(Context context) {
        // Same answer as isVietnamese, so it also follows the device language when nothing is
        // stored.
        return isVietnamese(context);
    }

    public static boolean isCommaDecimalSeparator(Context context) {
        return isVietnamese(context);
    }

    public static <T> ArrayList<T> toList(Object obj, Class<T> clazz) {
        // Same rules as castList: null for a non-List, ClassCastException for a wrong element.
        return castList(obj, clazz);
    }

    public static <T> ArrayList<T> convertList(Object obj, Class<T> clazz) {
        return castList(obj, clazz);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    public static BigDecimal toBigDecimal(String v) {
        // Text that is not a number gives BigDecimal.ZERO rather than an exception.
        return parseBigDecimal(v);
    }

    public static String unescape(String html) {
        return unescapeHtml(html);
    }

    public static String listToString(Collection<String> list) {
        // Produces JSON array text such as ["a","b"], not a joined list.
        return toJsonArray(list);
    }

    /**
     * Replaces every line break with the given marker, e.g. "<BR>" for text the server stores as
     * HTML.
     */
    public static String replaceNewLine(String text, String lineFeed) {
        // "\r\n" is replaced before "\n" so a Windows line break gives one marker, not a stray
        // '\r' plus a marker: "a\r\nb" with "<BR>" gives "a<BR>b". A null text stays null.
        if (text == null) return null;
        return text.replace("\r\n", lineFeed).replace("\n", lineFeed);
    }

    /**
     * Decoded and trimmed text, so two copies of the same description compare equal whatever
     * entities or outer blanks they carry.
     */
    public static String normalizeText(String text) {
        // A null text gives "", because unescapeHtml maps null to "".
        return unescapeHtml(text).trim();
    }

    /**
     * The versionName of the installed package, or "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context) {
        try {
            // Looks up this package's own PackageInfo with no extra flags; the not-found case is
            // logged and gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException("Utils", e);
            return "";
        }
    }
}
