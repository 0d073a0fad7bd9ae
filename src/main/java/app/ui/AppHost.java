/*
 * Keeps global state for one hosting activity: the activity reference, screen and font metrics, a
 * shared log buffer and a stack of MenuPage forms. The activity forwards its lifecycle, menu,
 * back-key, permission and activity-result callbacks here, and each is logged and then handed to
 * the form on top of the stack. onCreate must run first, because it stores the activity and fills
 * displayMetrics, which toPixels and initFonts read. Lifecycle calls from any instance other than
 * the stored one are logged and, except in onDestroy, that instance is finished. Showing a form
 * pushes and builds it; popping one rebuilds the form beneath it, or finishes the activity when
 * the stack empties.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import java.util.Stack;

/*
* Static bridge between the hosting Android activity and the app's stack of forms.
*/

public final class AppHost {
    /**
     * Smaller of the display's width and height in pixels, so it does not change with orientation;
     * set by updateScreenMetrics.
     */
    public static int shortSide;
    public static int longSide;
    /**
     * Pixel width that initFonts fits fifty "0" characters into; updateScreenMetrics sets it to
     * shortSide.
     */
    public static int fitWidth;
    public static int maxSide;
    public static int unusedMetric;
    public static int comboBoxHeight;
    public static int listBoxHeight;
    public static int defaultFontHeight;
    public static boolean defaultBold;
    public static boolean noScaleText;
    static int smallFontSize;
    static int mediumFontSize;
    static int largeFontSize;
    static DisplayMetrics displayMetrics;
    static int padding;
    static int halfFontHeight;
    static int defaultFontSize;
    static int touchSlop;
    static Activity activity;
    /**
     * The top entry is the visible form; every event handler reaches it through currentForm.
     */
    private static final Stack<MenuPage> formStack = new Stack<>();
    private static Bitmap rightArrow;
    private static Bitmap downArrow;
    private static final LogBuffer logFile = new LogBuffer("Messages.txt", 256 * 4);
    /**
     * Starts at 100 and only nextRequestCode changes it, so the first code handed out is 101.
     */
    private static int logCounter = 100;
    public static boolean enabled = true;

    public static int fillColor = 0xFFFFFFFF;
    public static int highlightColor = 0xFFFFFFFF;
    public static int shadowColor = 0xFF000000;
    /**
     * Passed by pickFile when no activity is attached; it differs from Activity.RESULT_OK (-1), so
     * onActivityResult builds no file.
     */
    static int noResultCode = -2;
    static boolean fontsReady = false;
    /**
     * Cleared in onCreate and on a permission result, saved by onSaveInstanceState and restored
     * from the bundle in onCreate.
     */
    static boolean inPermission = false;

    private static void logLifecycle(Activity activity, String message) {
        String activityName;
        if (activity != null) {
            activityName = activity.toString();
            // Object.toString gives "Class@hash", so only the text after "@" is kept, e.g.
            // "MainActivity@1a2b" logs as "1a2b"; a string starting with "@" is kept whole because
            // position must be above 0.
            int position = activityName.indexOf("@");
            if (position > 0)
                activityName = activityName.substring(position + 1);
        } else
            activityName = "null";
        logFile.log("[" + activityName + "] " + message);
    }

    /*
     * Events
     */
    public static void onPause(Activity activity) {
        if (activity != AppHost.activity) {
            logLifecycle(activity, "onPause (finished)");
            flushLog();
            activity.finish();
        } else {
            logLifecycle(activity, "onPause");
            // The top form pauses first, then all databases are flushed, then the log is written.
            MenuPage form = currentForm();
            if (form != null)
                form.onPause();
            Database.flushAll();
            flushLog();
        }
    }

    public static boolean onPrepareOptionsMenu(android.view.Menu menu) {
        log("onPrepareOptionsMenu");
        MenuPage form = currentForm();
        // With no form this returns false, so no options menu is shown.
        return form != null && form.populateMenu(menu);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isGranted;

        // Cleared before dispatch so the form may start another permission request from its
        // handler.
        inPermission = false;
        log("onRequestPermissionsResult");
        MenuPage form = currentForm();
        if (form != null) {
            // Only the first result decides; a null or empty array counts as denied.
            isGranted = grantResults != null && (grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            form.onPermissionResult(requestCode, permissions, isGranted);
        }
    }

    public static void onResume(Activity activity) {
        if (activity != AppHost.activity) {
            logLifecycle(activity, "onResume (finished)");
            flushLog();
            activity.finish();
        } else {
            logLifecycle(activity, "onResume");
            MenuPage form = currentForm();
            if (form != null) {
                // The form is built again on every resume because onStop released it.
                form.build();
                form.onResume();
            } else {
                // With an empty stack there is nothing to show, so the activity is finished.
                logLifecycle(activity, "Aborting because there is no form available");
                flushLog();
                if (AppHost.activity != null)
                    activity.finish();
            }
        }
    }

    public static void onSaveInstanceState(Bundle state) {
        log("onSaveInstanceState");
        // Stored so onCreate can restore it when the activity is recreated.
        state.putBoolean("isInPermission", inPermission);
    }

    public static void onStart(Activity activity) {
        if (activity != AppHost.activity) {
            logLifecycle(activity, "onStart (finished)");
            flushLog();
            activity.finish();
        } else
            logLifecycle(activity, "onStart");
    }

    public static void onStop(Activity activity) {
        if (activity != AppHost.activity) {
            logLifecycle(activity, "onStop (finished)");
            flushLog();
            activity.finish();
        } else {
            logLifecycle(activity, "onStop");
            License.cleanUp();
            MenuPage form = currentForm();
            // Pairs with the build call in onResume.
            if (form != null)
                form.release();
            flushLog();
        }
    }

    public static void openPlayStore() {
        if (AppHost.activity != null) {
            log("Calling the Google Play intent");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppHost.activity.getPackageName()));
            AppHost.activity.startActivity(intent);
            // Popping every form ends in popForm finishing the activity once the last one closes.
            popAllForms();
        }
    }

    static boolean pushForm(MenuPage menuPage) {
        // Without an activity the stack is cleared and false is returned, so showForm builds
        // nothing.
        if (activity == null) {
            popAllForms();
            return false;
        }
        MenuPage form = currentForm();
        // The outgoing form is released, so only the top form is built at any time.
        if (form != null)
            form.release();
        formStack.push(menuPage);
        return true;
    }

    public static String[] resizeStrings(String[] strings, int size) {
        String[] newList;
        // Null input yields an array of nulls; an equal size returns the same array, not a copy.
        if (strings == null)
            return new String[size];
        else if (size == strings.length)
            return strings;
        else {
            newList = new String[size];
            // Copies as many entries as fit: growing length 3 to 5 keeps three and adds two nulls.
            System.arraycopy(strings, 0, newList, 0, Math.min(size, strings.length));
            return newList;
        }
    }

    /**
     * Reverses the first size entries, e.g. {1,2,3} with size 2 gives {2,1}; size must not exceed
     * the array length.
     */
    public static long[] reverseLongs(long[] longs, int size) {
        long[] newList = new long[size];
        for (int i = 0; i < size; i++)
            newList[size - i - 1] = longs[i];
        return newList;
    }

    public static String[] reverseStrings(String[] strings, int size) {
        String[] newList = new String[size];
        for (int i = 0; i < size; i++)
            newList[size - i - 1] = strings[i];
        return newList;
    }

    public static void flushLog() {
        if (activity != null)
            logFile.save();
    }

    public static void appendLog(FileSource file) {
        if (activity != null)
            logFile.saveTo(file);
    }

    public static int toPixelsFloat(float points) {
        // Truncates toward zero, e.g. 10 points at scaledDensity 2.5 gives 25 pixels;
        // displayMetrics must already be set.
        return (int) (points * displayMetrics.scaledDensity);
    }

    public static int toPixels(int points) {
        return (int) (points * displayMetrics.scaledDensity);
    }

    static void showForm(MenuPage form) {
        // Building and resuming happen only if the push succeeded.
        if (pushForm(form)) {
            form.build();
            form.onResume();
        }
    }

    public static void sleep(long millis) {
        try {
            // An interrupt or a negative time ends the wait early; the exception is swallowed.
            Thread.sleep(millis, 0);
        } catch (Exception ignored) {
        }
    }

    public static void logError(String message, Exception error) {
        logFile.logException(message, error);
    }

    public static void log(String message) {
        logLifecycle(activity, message);
    }

    static void popForm(MenuPage form, int resultCode) {
        form.release();
        // A form below the top is simply removed; the others stay as they are and no result is
        // delivered.
        if (currentForm() != form)
            formStack.removeElement(form);
        else {
            Stack<MenuPage> stack = formStack;
            stack.pop();
            // Once the last form closes it receives onLastFormClosed, and the activity finishes if
            // one is attached.
            if (stack.isEmpty()) {
                form.onLastFormClosed();
                if (activity != null)
                    activity.finish();
            } else {
                // The newly exposed form is rebuilt, since pushForm released it, and then receives
                // the result code.
                form = stack.peek();
                form.build();
                form.onFormResult(resultCode);
            }
        }
    }

    static Bitmap makeDownArrow(int size) {
        // The bitmap is cached, so later calls ignore size until initFonts clears the cache.
        if (downArrow == null) {
            // The side is three fifths of size: 50 gives 30, so half=15, fifth=6 and third=10, and
            // the triangle runs (6,12), (15,22), (24,12).
            size = (size / 5) * 3;
            Bitmap arrow = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            Path path = new Path();
            Paint paint = new Paint();
            Canvas canvas = new Canvas(arrow);
            int half = size / 2;
            int fifth = size / 5;
            int third = size / 3;
            path.moveTo(fifth, third + 2);
            path.lineTo(half, size - third + 2);
            path.lineTo(size - fifth, third + 2);
            path.lineTo(fifth, third + 2);
            // Transparent background; ARGB_4444 keeps an alpha channel.
            canvas.drawColor(0x00000000);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(0xFF888888);
            canvas.drawPath(path, paint);
            downArrow = arrow;
        }
        return downArrow;
    }

    static Bitmap makeRightArrow(int size) {
        if (rightArrow == null) {
            // With size 50 the side is 30, giving the triangle (12,6), (12,24), (22,15).
            size = (size / 5) * 3;
            Bitmap arrow = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(arrow);
            int half = size / 2;
            int last = size / 3;
            int first = size / 5;
            Path path = new Path();
            path.moveTo(last + 2, first);
            path.lineTo(last + 2, size - first);
            path.lineTo(size - last + 2, half);
            path.lineTo(last + 2, first);
            canvas.drawColor(0x00000000);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(0xFF888888);
            canvas.drawPath(path, paint);
            rightArrow = arrow;
        }
        return rightArrow;
    }

    public static void popAllForms() {
        Stack<MenuPage> stack = formStack;
        // Each pass pops the top with result 0, so every form beneath is rebuilt and told the
        // result before it is popped in turn.
        while (!stack.isEmpty()) {
            MenuPage form = currentForm();
            popForm(form, 0);
        }
    }

    public static boolean hasForms() {
        return !formStack.isEmpty();
    }

    static MenuPage currentForm() {
        Stack<MenuPage> stack = formStack;
        if (!stack.empty())
            return stack.peek();
        else
            return null;
    }

    static void initFonts(Paint paint) {
        // Cached arrows are dropped so they are redrawn at the new size.
        downArrow = null;
        rightArrow = null;
        float textSize = paint.getTextSize();
        log("Default pixel=" + textSize);
        if (!noScaleText) {
            // Grows the text until fifty "0" widths, scaled to pixels, reach fitWidth, then
            // shrinks until they are below it, so fifty digits just fit.
            while (toPixelsFloat(paint.measureText("0") * 50) < fitWidth)
                paint.setTextSize(paint.getTextSize() + 1);
            while (toPixelsFloat(paint.measureText("0") * 50) >= fitWidth)
                paint.setTextSize(paint.getTextSize() - 1);
            // Text is only ever reduced: the smaller of the starting and fitted sizes is kept.
            if (textSize > paint.getTextSize())
                textSize = paint.getTextSize();
        }
        // Sizes derive from the base, e.g. base 12 gives small 12, default 16, medium 19, large
        // 21.
        smallFontSize = (int) textSize;
        defaultFontSize = (int) (textSize * 1.4f);
        mediumFontSize = (int) (textSize * 1.6f);
        largeFontSize = (int) (textSize * 1.8f);
        // The paint is set to the default size in pixels so its ascent, which is negative, and its
        // descent give the line height.
        paint.setTextSize(toPixels(defaultFontSize));
        defaultFontHeight = (int) (-paint.ascent() + paint.descent());
        Typeface typeface = paint.getTypeface();
        defaultBold = typeface != null && typeface.isBold();
        fontsReady = true;
        padding = 10;
        halfFontHeight = AppHost.defaultFontHeight / 2;
        AppHost.listBoxHeight = AppHost.defaultFontHeight * 2;
        // For a font height of 30, halfFontHeight is 15, listBoxHeight 60 and comboBoxHeight 90.
        AppHost.comboBoxHeight = AppHost.defaultFontHeight * 2 + AppHost.halfFontHeight * 2;
        log("Font sizes: small=" + smallFontSize + ", default=" + defaultFontSize + ", medium=" + mediumFontSize + ", large=" + largeFontSize);
        log("Font heights: default=" + AppHost.defaultFontHeight + ", listBox=" + AppHost.listBoxHeight + ", comboBox=" + AppHost.comboBoxHeight);
    }

    public static void pickFile(int requestCode, boolean isSaving, String fileName) {
        // Without an activity the current form is told at once, through onActivityResult, with a
        // null file.
        if (activity == null)
            onActivityResult(requestCode, noResultCode, null);
        else {
            Intent intent = new Intent(isSaving ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(FileAccess.mimeTypeOf(fileName));
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // The picked document returns later through onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    static int nextRequestCode() {
        return ++logCounter;
    }

    public static void updateScreenMetrics() {
        if (activity != null) {
            displayMetrics = activity.getResources().getDisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point metrics = new Point();
            display.getSize(metrics);
            AppHost.shortSide = metrics.x;
            AppHost.longSide = metrics.y;
            // Sides are sorted, so a 1920x1080 landscape display gives shortSide 1080 and longSide
            // 1920.
            if (AppHost.shortSide > AppHost.longSide) {
                int temp = AppHost.shortSide;
                AppHost.shortSide = AppHost.longSide;
                AppHost.longSide = temp;
            }
            AppHost.fitWidth = AppHost.shortSide;
            AppHost.maxSide = AppHost.longSide;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            log("Screen Metrics: screen=" + AppHost.shortSide + "x" + AppHost.longSide + ", slop=" + touchSlop + ", density=" + displayMetrics.scaledDensity);
            // Font sizes depend on fitWidth and the density, so they are recomputed whenever the
            // metrics are.
            initFonts(new Paint());
        }
    }

    public static int deviceId() {
        String androidId;

        if (activity == null)
            androidId = "BADBADBADBADBAD0";
        else {
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                androidId = "DEADBEEF0BADF00D";
            else {
                // The ID is padded with "A5" pairs until it has at least 16 characters.
                while (androidId.length() < 16)
                    androidId += "A5";
            }
        }
        // The first 16 characters are read as two 8-digit hexadecimal numbers and XORed, e.g.
        // "0000000100000003" gives 1 ^ 3 = 2.
        long x = Long.valueOf(androidId.substring(0, 8), 16);
        long y = Long.valueOf(androidId.substring(8, 16), 16);
        return (int) (x ^ y);
    }

    public static String deviceModel() {
        return Build.MODEL;
    }

    public static String appVersion() {
        // Returns "0.0" with no activity or when the package lookup fails.
        if (activity != null) {
            try {
                return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception exception) {
                return "0.0";
            }
        }
        return "0.0";
    }

    public static int[] getIntArray2(int resId) {
        if (activity != null)
            return activity.getResources().getIntArray(resId);
        return null;
    }

    public static String getString2(int resId) {
        if (activity != null)
            return activity.getResources().getString(resId);
        return "";
    }

    public static void attachLogFile(LogBuffer buffer) {
        logFile.addAll(buffer);
    }

    /*
     * Events
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileSource file;

        log("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // A file is built only for RESULT_OK, so the form gets null on cancel or for noResultCode.
        file = resultCode == Activity.RESULT_OK ? new FileSource(data.getData()) : null;
        MenuPage form = currentForm();
        if (form != null)
            form.onFilePicked(requestCode, file);
    }

    public static boolean onBackPressed() {
        log("onBackPressed");
        MenuPage form = currentForm();
        if (form != null)
            form.onBackKey();

        // True while a form remains after the top form handled the back key.
        return currentForm() != null;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        updateScreenMetrics();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void onCreate(Activity activity, Bundle state) {
        // Stored first because logging and appVersion read the activity.
        AppHost.activity = activity;
        logFile.load();
        logLifecycle(AppHost.activity, "----- onCreate -----------------------------------");
        logLifecycle(AppHost.activity, DateField.currentDateString() + " v" + appVersion() + " SDK " + Build.VERSION.SDK_INT);
        // The orientation is locked to portrait.
        AppHost.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        inPermission = false;
        if (state != null)
            inPermission = state.getBoolean("isInPermission", false);
        // Computes display metrics and font sizes before any form is built.
        updateScreenMetrics();
    }

    public static boolean onCreateOptionsMenu(android.view.Menu menu) {
        log("onCreateOptionsMenu");
        MenuPage form = currentForm();
        return form != null && form.onCreateMenu(menu);
    }

    public static void onDestroy(Activity activity) {
        if (activity != AppHost.activity) {
            logLifecycle(activity, "onDestroy (ignored)");
            flushLog();
        } else {
            logLifecycle(activity, "onDestroy");
            flushLog();
            AppHost.activity = null;
        }
    }

    public static boolean onOptionsItemSelected(MenuItem item) {
        log("onOptionItemSelected");
        MenuPage form = currentForm();
        return form != null && form.onMenuItemSelected(item);
    }
}
