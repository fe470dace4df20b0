/*
 * Collects static helpers for the app's main screens: storing small settings and the saved places
 * list, building keyed request URLs for route, place and database endpoints, formatting durations
 * and clock times, XOR-scrambling the head of a file, and showing feedback, disclaimer and history
 * dialogs. Every preference read and write goes through getPrefs, so all keys below share one
 * store. Saved places go through Gson. loadSavedObjects decodes and prunes them, and
 * saveSavedObjects and updateSavedItems write them back. The home and work lookups depend on the
 * home-then-work order that updateSavedItems writes. The dialog helpers cast their Context to
 * Activity, so they need an Activity context.
 */
package com.drarenor.transitworld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.drarenor.transitworld.netherlands.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import dialog.MaterialDialogBuilder;
import realtime.DateUtils;
import saved.LocationInfo;
import saved.LocationType;
import saved.RoutePair;
import saved.SavedObject;
import saved.SavedObjectList;

public class AppUtils {

    /**
     * Keys in the shared preferences file; each getter below falls back to its own default when
     * its key is absent.
     */
    private static final String ONLINE_MODE = "onlineMode";
    private static final String DISCLAIMER_DISPLAYED = "isDisclaimerDisplayed";
    private static final String LAST_DB_UPDATE = "last_db_update_time";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String PROMOTION_SHOWN = "PROMOTION_SHOWN";
    private static final String AD_DISPLAY_TIME = "adDisplayTime";
    private static final String SAVED_OBJECT_DATA = "StoredSavedObjectData";
    private static final String SESSION_COUNT = "session_count";
    /**
     * All settings and the saved list in this class live in this one private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("drarenor",
                Context.MODE_PRIVATE);
    }


    /**
     * Starts a fetch only when no token is stored yet. The fetch completes asynchronously, so
     * getFirebaseToken can still return an empty string right after this call.
     */
    public static void ensureFirebaseToken(final Context context) {
        if (AppUtils.getFirebaseToken(context).isEmpty()) {
            fetchFirebaseToken(context);
        }
    }

    /**
     * Returns the epoch milliseconds written by setAdDisplayTime, or 0 if no ad time was ever
     * recorded.
     */
    public static Long getAdDisplayTime(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        return prefs.getLong(AD_DISPLAY_TIME, 0);
    }

    public static void setLastDbUpdateTime(Context context, long updateTime) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putLong(LAST_DB_UPDATE, updateTime);
        editor.apply();
    }

    /**
     * Returns 0 until setLastDbUpdateTime has stored a value.
     */
    public static long getLastDbUpdateTime(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        return prefs.getLong(LAST_DB_UPDATE, 0);
    }

    /**
     * Decodes the saved list from JSON and prunes entries whose coordinates are missing; the
     * pruning also rewrites the stored JSON. When nothing is stored, the empty-string default
     * makes Gson return null, and an empty list is returned instead.
     */
    static SavedObjectList loadSavedObjects(Context context, Gson gson) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        String json = prefs.getString(SAVED_OBJECT_DATA, "");
        SavedObjectList response = gson.fromJson(json, SavedObjectList.class);
        if (response != null) {
            response = filterValidItems(context, response);
        } else {
            response = new SavedObjectList();
        }
        return response;
    }

    public static void setPromotionShown(Context context, boolean isShown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PROMOTION_SHOWN, isShown);
        editor.apply();
    }


    public static boolean isPromotionShown(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(PROMOTION_SHOWN, false);
    }


    /**
     * Stamps the current time in epoch milliseconds, read back by getAdDisplayTime.
     */
    public static void setAdDisplayTime(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(AD_DISPLAY_TIME, new Date().getTime());
        editor.apply();
    }

    /**
     * The query is appended straight after url, so any '?' or '&' separator has to come from url.
     * The key is computeRequestKey of the source point and formatted time, then '_' and the trip
     * time in epoch milliseconds. If formattedTime does not parse with createIsoFormat, the
     * numeric part before '_' is 1.
     */
    public static String buildRouteUrl(String url, LatLng source, LatLng destination, Date time, int arriveBy) {
        // build URL
        String formattedTime = DateUtils.formatDate(time);
        return url
                + "lat=" + source.latitude + "&lon=" + source.longitude
                + "&lat1=" + destination.latitude + "&lon1=" + destination.longitude
                + "&time=" + formattedTime
                + "&key=" + computeRequestKey(source.latitude, source.longitude, formattedTime) + "_" + time.getTime()
                + "&city=netherlands"
                + "&lang=" + Locale.getDefault().getLanguage()
                + "&arrival=" + arriveBy;
    }

    /**
     * Adds the character codes of city to 1 and multiplies the sum by timeValue in long
     * arithmetic. For example, city "ab" gives 1 + 97 + 98 = 196, and with timeValue 3 the result
     * is 588. An empty city gives just timeValue.
     */
    public static long computeChecksum(String city, int timeValue) {
        int checkSum = 1;
        for (char ch : city.toCharArray()) {
            checkSum += ch;
        }
        return (long) checkSum * timeValue;
    }

    /**
     * Produces url followed by "&time=<dbVersion>&key=<checksum>&city=<city>", with the checksum
     * taken from computeChecksum over the same city and version.
     */
    public static String buildUrl(String url, String city, int dbVersion) {
        String timeStamp = "&time=" + dbVersion;
        String key = "&key=" + computeChecksum(city, dbVersion);
        String qry = "&city=" + city;
        return url + timeStamp + key + qry;
    }

    /**
     * Returns an empty string for the sentinel -1. Otherwise, adding 29 before the integer
     * divisions rounds to the nearest minute, with an exact half rounding down: 90 s becomes 119
     * and shows "1 mins", while 91 s becomes 120 and shows "2 mins". Zero parts are omitted, so
     * anything under 31 s gives an empty string and 3600 s gives "1 hr " with a trailing space.
     */
    public static String formatDuration(int durationInSecs) {
        // convert to string
        String tempDisplayTime;
        if (durationInSecs == -1) {
            tempDisplayTime = "";
        } else {
            // More than 30 seconds past the minute round up, carrying into the hours and days
            int rounded = durationInSecs + 29;
            int days = rounded / 86400;
            int hours = (rounded % 86400) / 3600;
            int minutes = ((rounded % 86400) % 3600) / 60;
            tempDisplayTime = (days > 0 ? days + " day " : "")
                    + (hours > 0 ? hours + " hr " : "")
                    + (minutes > 0 ? minutes + " mins" : "");
        }
        return tempDisplayTime;
    }

    /**
     * Defaults to online when the flag was never stored.
     */
    static boolean isOnlineMode(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(ONLINE_MODE, true);
    }

    static void setOnlineMode(Context context, boolean isOnline) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(ONLINE_MODE, isOnline);
        editor.apply();
    }

    /**
     * Only builds the path inside the app's private files directory; nothing is created or checked
     * on disk.
     */
    public static File getFile(Context context, String fileName) {
        File rootDir = context.getFilesDir();
        return new File(rootDir, fileName);
    }

    // XORs the first bytes of the file in place with the key followed by the city name
    public static boolean xorFileHeader(String key, File file) {
        // Positions past the end of this string, up to byte 99, are XORed with their own index
        // instead. With a 5-character key the string has 16 characters, so bytes 0 to 15 use it
        // and bytes 16 to 99 use the index. XOR is self-inverse, so a second call with the same
        // key restores the bytes.
        String cipherKey = key + "netherlands";
        try {
            if (file.exists()) {
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                long length = randomAccessFile.length();
                // Works on at most the first 100 bytes: a 40-byte file is processed whole, while a
                // 250-byte file is processed only up to byte 99.
                int limit = length < 100L ? (int) length : 100;
                FileChannel channel = randomAccessFile.getChannel();
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, limit);
                for (int index = 0; index < limit; index++) {
                    byte value = buffer.get(index);
                    // The char is XORed with the sign-extended byte and cast back, so only the low
                    // 8 bits of each key character matter. The index fits in a byte because it
                    // stays below 100.
                    buffer.put(index, (byte) (index <= cipherKey.length() - 1 ? cipherKey.charAt(index) ^ value : value ^ index));
                }
                // Pushes the mapped changes to the file before the channel and file are closed.
                buffer.force();
                buffer.clear();
                channel.close();
                randomAccessFile.close();
                return true;
            }
        } catch (Exception ex) {
            // Any I/O failure is printed and reported as false, the same result as a missing file.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Treats the locale argument as text to scan. An 'a' or 'p' in either case selects a 12-hour
     * pattern, and a space decides whether the AM/PM marker is separated. "10:30 PM" gives "hh:mm
     * a", "10:30pm" gives "hh:mma", and "22:30" or null gives "HH:mm".
     */
    public static SimpleDateFormat getTimeFormat(String locale) {
        SimpleDateFormat timeFormat;
        // isTwelveHourLocale returns false for null, so the null case never reaches
        // locale.contains.
        if (isTwelveHourLocale(locale)) {
            if (locale.contains(" ")) {
                timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            } else {
                timeFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());
            }
        } else {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return timeFormat;
    }

    private static boolean isTwelveHourLocale(String locale) {
        // if locale is null return false;
        return locale != null && (locale.toLowerCase().contains("a") ||
                locale.toLowerCase().contains("p"));
    }

    /**
     * Parses time as a UTC timestamp in epoch milliseconds and scales both coordinates to integers
     * by 1e7, truncating toward zero. It then returns millis × 1177 × scaledLat / scaledLon, where
     * 1177 is 1 plus the character codes of "netherlands". The product is formed in long
     * arithmetic, which wraps on overflow, before the division. A parse failure returns 1, and so
     * does a longitude so close to zero that scaledLon is 0 and the division throws.
     */
    public static long computeRequestKey(double lat, double lon, String time) {
        try {
            Date parseDate = createIsoFormat().parse(time);
            long timeInMillis = parseDate.getTime();
            long scaledLat = (long) (lat * 1e7);
            long scaledLon = (long) (lon * 1e7);
            int checkSum = 1;
            for (char ch : "netherlands".toCharArray()) {
                checkSum += ch;
            }
            return (timeInMillis * checkSum * scaledLat) / scaledLon;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    /**
     * Stamps the request with the current UTC time to the whole second and derives the key from
     * that same string, so the key is computed from text its own formatter produced. The free-text
     * query is percent-encoded with Uri.encode.
     */
    public static String buildPlacesUrl(String url, CharSequence query, LatLng location) {
        // build URL
        String formattedTime = createIsoFormat().format(new Date());
        return url
                + "lat=" + location.latitude + "&lon=" + location.longitude
                + "&time=" + formattedTime
                + "&key=" + computeRequestKey(location.latitude, location.longitude, formattedTime)
                + "&city=netherlands"
                + "&query=" + Uri.encode(String.valueOf(query));
    }

    /**
     * Returns a fresh formatter on each call, so callers never share SimpleDateFormat's mutable
     * state. UTC makes formatting and parsing independent of the device time zone.
     */
    private static DateFormat createIsoFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static void openAppSettings(Context context) {
        //Open the specific App Info page:
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the package URI
        // selects this app's own details page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }


    /**
     * Builds a title-less dialog from feedback_dialog. Send with text passes the trimmed message
     * to PlacesApi.sendFeedback and replaces the form with a thanks dialog, while Send with an
     * empty field only dismisses. The length check runs before trimming, so whitespace-only text
     * is sent as an empty string.
     */
    static void showFeedbackDialog(final Context context) {
        View root = View.inflate(context, R.layout.feedback_dialog, null);
        final EditText message = root.findViewById(R.id.feedbackMessage);
        final ImageView close = root.findViewById(R.id.closeButton);
        final Button send = root.findViewById(R.id.sendButton);
        send.setBackgroundResource(R.drawable.blue_button_background);
        final Dialog feedbackDialog = new Dialog(context);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(root);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getText().length() > 0) {
                    PlacesApi.sendFeedback(context, message.getText().toString().trim());
                    feedbackDialog.dismiss();
                    final Dialog thanks = new MaterialDialogBuilder(context, 2)
                            .setTitle(context.getString(R.string.thanks))
                            .setPositiveButton(context.getString(R.string.close))
                            .setCallback(new MaterialDialogBuilder.DialogCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialogBuilder dialog) {
                                    dialog.close();
                                }
                            });
                    thanks.show();
                } else {
                    feedbackDialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.cancel();
            }
        });
        // Skips showing when the activity is finishing; the cast requires an Activity context.
        if (!((Activity)context).isFinishing()) {
            feedbackDialog.show();
        }
    }

    /**
     * A missing LOCATION_MODE setting is treated as 0, which equals LOCATION_MODE_OFF, so the
     * method then reports false.
     */
    static boolean isLocationEnabled(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            locationMode = 0;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Serializes the whole list and replaces whatever was stored under the saved-objects key.
     */
    public static void saveSavedObjects(Context context, SavedObjectList savedObjects) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(SAVED_OBJECT_DATA, new Gson().toJson(savedObjects));
        editor.apply();
    }

    /**
     * Looks only at index 0: home counts only when the first entry is a type-0 location marked
     * HOME, which matches the order updateSavedItems writes.
     */
    static LocationInfo findHomeLocation(SavedObjectList savedObjects) {
        LocationInfo home = null;
        if (savedObjects != null
                && savedObjects.size() > 0
                && savedObjects.get(0).getType() == 0
                && savedObjects.get(0).getLocationInfo().getLocationType() == LocationType.HOME) {
            home = savedObjects.get(0).getLocationInfo();
        }
        return home;
    }

    /**
     * Checks index 0 and then index 1, so work is found either first in the list or right after a
     * leading entry, as in the home-then-work order updateSavedItems produces.
     */
    static LocationInfo findWorkLocation(SavedObjectList savedObjects) {
        LocationInfo work = null;
        if (savedObjects != null
                && savedObjects.size() > 0
                && savedObjects.get(0).getType() == 0
                && savedObjects.get(0).getLocationInfo().getLocationType() == LocationType.WORK) {
            work = savedObjects.get(0).getLocationInfo();
        } else if (savedObjects != null
                && savedObjects.size() > 1
                && savedObjects.get(1).getType() == 0
                && savedObjects.get(1).getLocationInfo().getLocationType() == LocationType.WORK) {
            work = savedObjects.get(1).getLocationInfo();
        }
        return work;
    }

    /**
     * Keeps type-0 entries that have coordinates, and type-1 route entries whose origin and
     * destination both have coordinates; entries of any other type are dropped. The filtered list
     * is written back, so dropped entries are removed from storage for good.
     */
    private static SavedObjectList filterValidItems(Context context, SavedObjectList savedObjects) {
        SavedObjectList savedItems = new SavedObjectList();
        for (SavedObject savedObject : savedObjects) {
            if (savedObject.getType() == 0) {
                if (savedObject.getLocationInfo().getLatLng() != null) {
                    savedItems.add(savedObject);
                }
            } else if (savedObject.getType() == 1) {
                RoutePair routePair = savedObject.getRoutePair();
                LocationInfo source = routePair.getOrigin();
                LocationInfo destination = routePair.getDestination();
                if (source.getLatLng() != null && destination.getLatLng() != null) {
                    savedItems.add(savedObject);
                }
            }
        }
        AppUtils.saveSavedObjects(context, savedItems);
        return savedItems;
    }

    /**
     * Has no body, so every message passed here is discarded.
     */
    public static void logDebug(String tag, String message) {
    }

    /**
     * Replaces the static list in HomeActivity with only the saved home and work locations, which
     * updateSavedItems also persists. It then confirms with a dialog that closes on its button or
     * an outside touch.
     */
    static void clearHistory(Context context) {
        HomeActivity.placesStore = AppUtils.updateSavedItems(context, HomeActivity.placesStore);
        Dialog builder = new MaterialDialogBuilder(context, 3)
                .setTitle(context.getString(R.string.clear_history))
                .setMessage(context.getString(R.string.history_cleared))
                .setPositiveButton(context.getString(R.string.ok))
                .setCallback(new MaterialDialogBuilder.DialogCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialogBuilder dialog) {
                        dialog.close();
                    }
                });
        builder.setCanceledOnTouchOutside(true);
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    /**
     * Rebuilds the list with at most two entries, home first and work second, each re-wrapped
     * through SavedObject.fromLocation; every other saved entry is dropped from memory and
     * storage.
     */
    private static SavedObjectList updateSavedItems(Context context, SavedObjectList savedObjects) {
        LocationInfo homeLocation = AppUtils.findHomeLocation(savedObjects);
        LocationInfo workLocation = AppUtils.findWorkLocation(savedObjects);
        SavedObjectList items = new SavedObjectList();
        if (homeLocation != null) {
            items.add(SavedObject.fromLocation(homeLocation));
        }
        if (workLocation != null) {
            items.add(SavedObject.fromLocation(workLocation));
        }
        // update preferences
        Gson gson = new Gson();
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putString(SAVED_OBJECT_DATA, gson.toJson(items));
        editor.apply();
        return items;
    }

    /**
     * Shows the disclaimer only while its flag is unset. The flag is set after the check in every
     * case, including when the activity is finishing and nothing was shown, so the dialog appears
     * at most once until the preferences are cleared.
     */
    static void showDisclaimer(Context context) {
        boolean isDisclaimerDisplayed = AppUtils.getPrefs(context).getBoolean(DISCLAIMER_DISPLAYED, false);
        if (!isDisclaimerDisplayed) {
            Dialog builder = new MaterialDialogBuilder(context, 4)
                    .setTitle(context.getString(R.string.disclaimer_title))
                    .setIcon(R.drawable.map_box_shot)
                    .setMessage(context.getString(R.string.information_disclaimer))
                    .setPositiveButton(context.getString(R.string.close))
                    .setCallback(new MaterialDialogBuilder.DialogCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialogBuilder dialog) {
                            dialog.close();
                        }
                    });
            if (!((Activity)context).isFinishing()) {
                builder.show();
            }
        }
        AppUtils.setDisclaimerDisplayed(context, true);
    }

    private static void setDisclaimerDisplayed(Context context, boolean displayed) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putBoolean(DISCLAIMER_DISPLAYED, displayed);
        editor.apply();
    }

    /**
     * Requests the instance ID asynchronously. On success the token is stored for
     * getFirebaseToken; on failure or a null result a warning is logged and the stored value is
     * left unchanged.
     */
    private static void fetchFirebaseToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful() ||  task.getResult() == null) {
                            Log.w("NOTIFICATIONS", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
                        editor.putString(FIREBASE_TOKEN, token);
                        editor.apply();
                    }
                });
    }


    /**
     * An empty string means no token has been stored yet; ensureFirebaseToken depends on this.
     */
    static String getFirebaseToken(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        return prefs.getString(FIREBASE_TOKEN, "");
    }

    /**
     * Reads the current count and writes it plus one, so the first call stores 1.
     */
    public static void incrementSessionCount(Context context) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putInt(SESSION_COUNT, getSessionCount(context) + 1);
        editor.apply();
    }

    public static int getSessionCount(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        return prefs.getInt(SESSION_COUNT, 0);
    }
}
