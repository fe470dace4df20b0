/*
 * Drives the app under Robolectric as a device and its user would. launch() registers a share
 * target and starts HomeActivity, step() turns one text command into an action on the real views
 * or on a device service, and settle() then runs the main looper until it stays quiet. The shared
 * state is the stack of activity controllers and a matching stack of request codes. follow(),
 * called from settle(), pushes the activities the top one started and pops finished ones, handing
 * back their results. Queries such as screen(), rows() and view() read the top activity and the
 * dialogs over it. typed keeps the last field typed in for pick and suggestions.
 */
package com.drarenor.transitworld.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * The device's part for the start command and the tests: launches HomeActivity as the launcher
 * would, carries out a user's steps on the real views, starts the app's own activities that the
 * app asks for, hands their results back, and tells what the screen shows.
 */
public class AppHost {

    /**
     * Controllers with the newest at the head, so peek() is the screen in front. follow() pops
     * only while more than one is left, so the first HomeActivity stays at the bottom.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Kept one shorter than stack: there is one entry for each activity above the bottom one,
     * pushed and popped together with it. -1 marks an activity that was not started for a result,
     * so nothing is handed back when it finishes.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** Intents the app sent outside itself (store pages, settings, shares), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Cleared whenever an activity is pushed or popped, so pick and suggestions never reach a
     * field on another screen.
     */
    private TextView typed;

    /**
     * The share target is registered before HomeActivity is created, so the package manager
     * already lists it when the app first runs.
     */
    public static AppHost launch() {
        AppHost host = new AppHost();
        installShareApp();
        host.start();
        return host;
    }

    // The device's one app that takes shared text; what it is sent shows as opened outside the app
    private static void installShareApp() {
        // Matches what a plain-text share sends. The emptiness check keeps a second launch in the
        // same runtime from registering the target twice.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        if (manager.queryIntentActivities(send, 0).isEmpty()) {
            // Filled as far as a resolver reads it: a label, the package and class of the
            // activity, and an ApplicationInfo with the same package.
            ResolveInfo app = new ResolveInfo();
            app.nonLocalizedLabel = "Messages";
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.messages";
            app.activityInfo.name = "com.example.messages.ShareActivity";
            app.activityInfo.applicationInfo = new ApplicationInfo();
            app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
            shadowOf(manager).addResolveInfoForIntent(send, app);
        }
    }

    // The launcher icon tapped: HomeActivity starts over the screens that are open
    private void start() {
        // The full launcher intent, MAIN plus LAUNCHER, is given so HomeActivity receives what a
        // home-screen tap sends.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, HomeActivity.class.getName());
        // On a later launch the screen in front is paused and stopped first. The -1 keeps
        // requestCodes in step with the new entry on stack.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
            requestCodes.push(-1);
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible
        // before settling.
        stack.push(Robolectric.buildActivity(HomeActivity.class, intent).setup());
        settle();
    }

    /**
     * Never empty after launch(), since the bottom controller is never popped.
     */
    public Activity top() {
        return stack.peek().get();
    }

    /** The newest HomeActivity on the stack. */
    public HomeActivity home() {
        // A Deque iterates from head to tail, so the first match is the HomeActivity pushed most
        // recently.
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() instanceof HomeActivity) {
                return (HomeActivity) controller.get();
            }
        }
        return null;
    }

    /** Runs the main thread until the app has had nothing to do for a while (network included). */
    public void settle() {
        // Each round advances the looper clock 10 ms and also sleeps 10 ms of real time, so work
        // on other threads, such as network replies, can post back. A round is quiet only if the
        // looper had nothing queued and follow() changed no activity. 40 quiet rounds in a row end
        // the wait, about 400 ms of looper time. 1500 rounds cap it at about 15 s of looper time.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 40 && round < 1500; round++) {
            // Read before idleFor, because afterwards the queue has just been drained and would
            // always look idle.
            boolean busy = !main.isIdle();
            main.idleFor(Duration.ofMillis(10));
            // top() is looked up again each round, because follow() may have changed the activity
            // in front.
            DrawerLayout drawer = top().findViewById(com.drarenor.transitworld.netherlands.R.id.drawerLayout);
            if (drawer != null) {
                // Robolectric draws nothing: the draw pass is what moves a sliding drawer on
                drawer.computeScroll();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Because of the short-circuit, follow() runs only in a round where the looper had
            // nothing queued. Any start or finish it handles resets the quiet count.
            quiet = busy || follow() ? 0 : quiet + 1;
        }
    }

    // Starts the app's activities that the top one asked for, and returns results of finished ones.
    private boolean follow() {
        Activity top = top();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        // The for-result record is preferred, because it carries the request code.
        Intent intent = forResult != null ? forResult.intent : shadowOf((Application) top.getApplicationContext()).getNextStartedActivity();
        if (forResult != null) {
            // The same start is also queued on the application. Taking it off here keeps the next
            // round from starting the activity a second time.
            shadowOf((Application) top.getApplicationContext()).getNextStartedActivity();
        }
        if (intent != null) {
            typed = null;
            // An intent with no component, such as an implicit share or a view of a web page, gets
            // the empty name and so counts as outside the app.
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            // Only classes under the app's own package prefix are built. Any other intent is only
            // recorded in outside and printed.
            if (!name.startsWith("com.drarenor.")) {
                outside.add(intent);
                // Objects.toString falls back to EXTRA_TEXT when there is no data URI, so a link
                // or shared text is printed.
                System.out.println("   (opened outside the app: " + intent.getAction() + " "
                        + Objects.toString(intent.getDataString(), intent.getStringExtra(Intent.EXTRA_TEXT)) + ")");
                return true;
            }
            try {
                stack.peek().pause().stop();
                requestCodes.push(forResult != null ? forResult.requestCode : -1);
                stack.push(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                // Makes isTaskRoot() report false for the new activity, as for any activity
                // started over another.
                shadowOf(top()).setIsTaskRoot(false);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return true;
        }
        // A finishing bottom activity is left in place, since nothing lies under it to return to.
        if (top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.pop();
            typed = null;
            int requestCode = requestCodes.pop();
            // Mirrors the platform's order: the finished activity is torn down and the one below
            // is restarted. The result is delivered before that one resumes.
            done.pause().stop().destroy();
            stack.peek().restart();
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            stack.peek().resume();
            return true;
        }
        return false;
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        // dialogs() lists the top dialog last.
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The dialogs shown over the top activity, the top one last. */
    public List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        // A dialog counts only if it is still showing and its context, unwrapped through
        // ContextWrapper layers such as a theme wrapper, is the top activity itself.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /**
     * While a dialog shows, lookups search its window first.
     */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The view with that id name (app or android) on the dialog on top, else on the activity. */
    public View view(String idName) {
        Context context = top();
        // getIdentifier returns 0 for an unknown name. The lookup then tries the platform's ids,
        // such as button1, the positive button of an AlertDialog.
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(idName, "id", "android");
        }
        View view = root().findViewById(id);
        // Falls back to the activity, for views that sit under an open dialog.
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return view;
    }

    /** The first shown view whose text is that text. */
    public View labelled(String text) {
        // The match is on the whole text, case-sensitive, via contentEquals.
        View view = find(root(), text);
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing labelled " + text + " on screen");
        }
        return view;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Rows inside an AdapterView are not searched, so press never hits a list row. The row
        // step is used for those.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                View found = find(((ViewGroup) view).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown list on top (the stations list on the map screen). */
    public AdapterView<?> list() {
        List<AdapterView<?>> lists = new ArrayList<>();
        collectLists(root(), lists);
        if (lists.isEmpty()) {
            collectLists(top().getWindow().getDecorView(), lists);
        }
        if (lists.isEmpty()) {
            throw new IllegalArgumentException("no list on screen");
        }
        // The last list in depth-first order is the one taken.
        return lists.get(lists.size() - 1);
    }

    private static void collectLists(View view, List<AdapterView<?>> lists) {
        // && binds tighter than ||. So a view is skipped when it is not visible, or when it is a
        // drawer panel (a DrawerLayout child with a nonzero gravity) that is closed. The main
        // content child has gravity 0 and is always searched.
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof DrawerLayout
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view)) {
            return;
        }
        // An AdapterView is collected but not entered, so lists nested inside rows are not
        // gathered.
        if (view instanceof AdapterView) {
            lists.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collectLists(((ViewGroup) view).getChildAt(index), lists);
            }
        }
    }

    /** The suggestions that the field last typed in offers. */
    public List<String> suggestions() {
        List<String> rows = new ArrayList<>();
        // Empty when nothing was typed, the field is no longer shown, or it has no adapter. Each
        // row is built fresh from the adapter.
        if (typed instanceof AutoCompleteTextView && typed.isShown() && ((AutoCompleteTextView) typed).getAdapter() != null) {
            AutoCompleteTextView field = (AutoCompleteTextView) typed;
            for (int index = 0; index < field.getAdapter().getCount(); index++) {
                rows.add(rowText(field.getAdapter().getView(index, null, (ViewGroup) field.getParent())));
            }
        }
        return rows;
    }

    /** The texts of each row of the list on top. */
    public List<String> rows() {
        return rows(list());
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives no rows rather than failing.
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int index = 0; index < list.getAdapter().getCount(); index++) {
            rows.add(rowText(list.getAdapter().getView(index, null, list)));
        }
        return rows;
    }

    private static String rowText(View row) {
        StringBuilder out = new StringBuilder();
        texts(row, out);
        // Strips the separators left after the last text, for example "Central | 200 m | " becomes
        // "Central | 200 m".
        return out.toString().replaceAll("[ |]+$", "");
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked first, so a Button shows as its text. Newlines become spaces so each
        // row stays on one output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        } else if (view instanceof AdapterView) {
            out.append("[list of ").append(((AdapterView<?>) view).getCount()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                texts(((ViewGroup) view).getChildAt(index), out);
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            out.append("[").append(view.getContentDescription()).append("] ");
        }
    }

    /** What the screen shows: the activity's title and texts, its list, and the dialog on top. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        // The first line reads, for example, == HomeActivity "title".
        out.append("== ").append(activity.getClass().getSimpleName()).append(" \"").append(activity.getTitle()).append("\"\n   ");
        View content = activity.findViewById(android.R.id.content);
        DrawerLayout drawer = activity.findViewById(com.drarenor.transitworld.netherlands.R.id.drawerLayout);
        // While the drawer is closed, only its first child (the main content) is read, so the
        // hidden panel's texts stay out. Once it is open, the whole content is read, drawer
        // included.
        if (drawer != null && !drawer.isDrawerOpen(GravityCompat.START)) {
            texts(drawer.getChildAt(0), out);
        } else {
            texts(content, out);
        }
        List<AdapterView<?>> lists = new ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), lists);
        // Only the last list found on the activity is expanded into rows, one per line.
        for (String row : lists.isEmpty() ? new ArrayList<String>() : rows(lists.get(lists.size() - 1))) {
            out.append("\n   - ").append(row);
        }
        for (String row : suggestions()) {
            out.append("\n   suggestion: ").append(row);
        }
        for (Dialog dialog : dialogs()) {
            out.append("\n   dialog: ");
            texts(dialog.getWindow().getDecorView(), out);
            // The same list is reused for each dialog, so it is cleared before collecting that
            // dialog's lists.
            lists.clear();
            collectLists(dialog.getWindow().getDecorView(), lists);
            for (AdapterView<?> list : lists) {
                for (String row : rows(list)) {
                    out.append("\n     - ").append(row);
                }
            }
        }
        return out.toString();
    }

    public GoogleMap map() {
        // The one-element array lets the lambda store the map. The callback runs on the main
        // looper, so settle() has to run before the map can be read. home() is used, so the map is
        // found even when another activity is in front.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) home()).getSupportFragmentManager().findFragmentByTag("map");
        fragment.getMapAsync(ready -> map[0] = ready);
        settle();
        return map[0];
    }

    /**
     * One user step: tap ID, press TEXT, type ID TEXT, pick N (suggestion N of the focused field),
     * row N, drawer [N], menu ID, time HH:MM (on the open picker), marker N, grant, fix LAT LON,
     * location on|off, network on|off, launch (the launcher icon again), back, wait SECONDS.
     */
    public void step(String line) {
        // The limit of 3 keeps spaces in the last word. "type from Central Station" gives type,
        // from and "Central Station".
        String[] words = line.trim().split("\\s+", 3);
        Activity activity = top();
        switch (words[0]) {
            case "tap":
                view(words[1]).performClick();
                break;
            case "press":
                // substring(6) drops "press " after the trim, so the label itself may contain
                // spaces.
                labelled(line.trim().substring(6)).performClick();
                break;
            case "type": {
                TextView field = (TextView) view(words[1]);
                // typed is set so later pick and suggestions steps can use this field. With no
                // text given, the field is cleared.
                field.requestFocus();
                typed = field;
                field.setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "pick": {
                // Needs an earlier type step on an AutoCompleteTextView. setText with false sets
                // the completion without filtering again.
                AutoCompleteTextView field = (AutoCompleteTextView) typed;
                int position = Integer.parseInt(words[1]);
                field.setText(((Filterable) field.getAdapter()).getFilter().convertResultToString(field.getAdapter().getItem(position)), false);
                // As the drop-down list does: the completion first, then the field's listener
                ListView popup = new ListView(activity);
                popup.setAdapter(field.getAdapter());
                View row = field.getAdapter().getView(position, null, popup);
                field.getOnItemClickListener().onItemClick(popup, row, position, field.getAdapter().getItemId(position));
                break;
            }
            case "row": {
                AdapterView<?> list = list();
                int position = Integer.parseInt(words[1]);
                // The id passed is the position, which matches adapters whose getItemId returns
                // the position, as StationsAdapter does.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                break;
            }
            case "drawer": {
                DrawerLayout drawer = activity.findViewById(com.drarenor.transitworld.netherlands.R.id.drawerLayout);
                // Opened without animation and settled before the nav list is read. "drawer" with
                // no number only opens it.
                drawer.openDrawer(GravityCompat.START, false);
                settle();
                if (words.length > 1) {
                    AdapterView<?> list = activity.findViewById(com.drarenor.transitworld.netherlands.R.id.navList);
                    int position = Integer.parseInt(words[1]);
                    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                }
                break;
            }
            case "menu":
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                break;
            case "time": {
                // Today's date at the given time, with seconds and milliseconds zeroed. "time
                // 08:05" gives 08:05:00.000 today, set on the first picker found in the dialog or
                // activity.
                String[] parts = words[1].split(":");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                pickerIn(root()).setDefaultDate(calendar.getTime());
                break;
            }
            case "marker": {
                GoogleMap map = map();
                // N indexes the map's markers in getMarkers order.
                map.tapMarker(map.getMarkers().get(Integer.parseInt(words[1])));
                break;
            }
            case "grant":
                // The user allows location in the settings and comes back to the app a while later.
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                // Pausing, running queued work, then resuming makes the activity go through
                // onResume again, as on returning from settings.
                stack.peek().pause();
                shadowOf(Looper.getMainLooper()).idle();
                stack.peek().resume();
                break;
            case "fix": {
                LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // The fix is stamped with the current wall-clock time and elapsed-realtime, so it
                // looks fresh to the app.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(location);
                break;
            }
            case "location":
                // Any word other than "off" turns location on in high-accuracy mode.
                Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        words[1].equals("off") ? Settings.Secure.LOCATION_MODE_OFF : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                break;
            case "launch":
                start();
                break;
            case "network": {
                ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // "off" clears the active network. Anything else sets a connected Wi-Fi network.
                shadowOf(manager).setActiveNetworkInfo(words[1].equals("off") ? null
                        : org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
                break;
            }
            case "back": {
                // The Back key, down and up, goes to the dialog's window first
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    activity.onBackPressed();
                }
                break;
            }
            case "wait":
                // Seconds may be fractional: "wait 2.5" runs settle() until 2500 ms of real time
                // have passed. Each settle sleeps at least 40 × 10 ms, so the wait can overrun by
                // about that much.
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000); System.currentTimeMillis() < end; ) {
                    settle();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step ends by letting the app settle, so the next screen() sees the result.
        settle();
    }

    private static SingleDateAndTimePicker pickerIn(View view) {
        // Depth-first: the first picker in child order is returned.
        if (view instanceof SingleDateAndTimePicker) {
            return (SingleDateAndTimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                SingleDateAndTimePicker picker = pickerIn(((ViewGroup) view).getChildAt(index));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }
}
