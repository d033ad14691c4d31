/*
 * Static helpers for the app's MainActivity: alert dialogs, opening the store page, dp and
 * screen-size arithmetic, in-place bitmap scaling, soft keyboard control, toolbar and status bar
 * styling, display cutout handling and the storage permission request. Several take their context
 * from Scar.getInstance(), the MainActivity last passed to Scar.setInstance, so one must have been
 * set before they run.
 */
package com.elvinor.scar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.elvinor.scar.Constants;
import com.elvinor.scar.MainActivity;
import com.elvinor.scar.R;

public class ElvinorUtils {

    static String TAG = "ElvinorUtils";

    /**
     * reason is a string resource id shown as the message; only R.string.AlertOldVersion makes OK
     * open the store page, and any other reason just closes the dialog.
     */
    public static void showAlertNewVersion(final Context context, final int reason) {
        new AlertDialog.Builder(context)
                .setTitle(Constants.APP_NAME)
                .setMessage(reason)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> {
                    if (reason == R.string.AlertOldVersion) {
                        openOnPlayStore();
                    }
                })
                .show();
    }

    public static void openOnPlayStore() {
        String MARKET_START = "market://";
        String url = "https://play.google.com/store/apps/details?id=" + "com.elvinor.scar";

        try {
            // getPackageInfo throws when the store app package is not installed, so the catch
            // keeps the https URL; otherwise the market scheme URL replaces it.
            Scar.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
            url = MARKET_START + "details?id=" + "com.elvinor.scar";
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        Scar.getInstance().startActivity(intent);
    }

    /**
     * The dialog is posted to the UI thread, so this can be called from any thread; Yes calls exit
     * on the current MainActivity and No only cancels.
     */
    public static void showAlertExit(final int msg) {

        Scar.getInstance().runOnUiThread(new Runnable() {
            final int message = msg;

            @Override
            public void run() {

                new AlertDialog.Builder(Scar.getInstance())
                        .setTitle(Constants.APP_NAME)
                        .setMessage(message)
                        .setNegativeButton(R.string.No, (dialog, which) -> dialog.cancel())
                        .setPositiveButton(R.string.Yes, (dialog, id) -> Scar.getInstance().exit())
                        .show();

            }
        });

    }

    /**
     * applyDimension returns a float that the cast truncates, whereas dpToPx rounds; with density
     * 2.625, 1 dp gives 2 here but 3 from dpToPx, while 10 dp gives 26 from both.
     */
    public static int getDp(Context context, int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.density));
    }

    /**
     * Returns the shorter side of the display whatever the orientation, e.g. 1080 for both
     * 1080x2340 and 2340x1080.
     */
    public static int getScreenWidth(Activity act) {

        int width = 0;
        Point size = new Point();
        act.getWindowManager().getDefaultDisplay().getSize(size);

        if (size.y > size.x)
            width = size.x;
        else
            width = size.y;

        return width;
    }

    /**
     * Returns the longer side of the display, plus Utils.GetNavigationBarSize when Utils.hasNavBar
     * is true; e.g. a 2340 side with a 126 bar gives 2466.
     */
    public static int getScreenHeight(Activity act) {

        int height = 0;
        Point size = new Point();
        act.getWindowManager().getDefaultDisplay().getSize(size);

        int navigationBarHeight = 0;
        if (Utils.hasNavBar(act))
            navigationBarHeight = Utils.GetNavigationBarSize(act);

        if (size.y > size.x)
            height = size.y;
        else
            height = size.x;

        height += navigationBarHeight;
        return height;
    }


    /**
     * Spaces around the number are trimmed, so " 42 " gives true, while "4.2", "" and values
     * outside the int range give false; only NumberFormatException is caught, so str must not be
     * null.
     */
    private static boolean isInteger(String str) {
        try {
            Integer.valueOf(str.trim());
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    //Scale the view so that content of the given size fills it from the center, like a center crop
    public static void applyCenterCrop(View placeholderImage, float width, float height) {
        float sX = placeholderImage.getWidth() / width;
        float sY = placeholderImage.getHeight() / height;
        // With a 200x100 view and 100x100 content, sX is 2, sY is 1 and s is 2, so scaleX stays 1
        // and scaleY becomes 2.
        float s = Math.max(sX, sY);
        placeholderImage.setScaleX(s / sX);
        placeholderImage.setScaleY(s / sY);
    }

    //Redraw the bitmap onto itself over a black background; when isSmooth is set the content is scaled and centered
    public static void applyBitmapFitCenter(Bitmap originalBitmap, float width, float height, boolean isSmooth) {


        float sX = originalBitmap.getWidth() / width;
        float sY = originalBitmap.getHeight() / height;
        // The smaller ratio wins: a 200x100 bitmap with a 100x100 target gives sX 2, sY 1 and s 1,
        // so scaleX is 0.5 and scaleY 1; with isSmooth the copy is 100x100, drawn at x 50, y 0.
        float s = Math.min(sX, sY);
        float scaleX = s / sX;
        float scaleY = s / sY;


        // Without isSmooth the copy keeps the bitmap's own size and is drawn at 0,0, so the
        // picture comes back unchanged over the black fill.
        float scaledWidth = originalBitmap.getWidth();
        float scaledHeight = originalBitmap.getHeight();

        float x = 0;
        float y = 0;

        if (isSmooth) {
            scaledWidth = scaleX * originalBitmap.getWidth();
            scaledHeight = scaleY * originalBitmap.getHeight();
            x = (originalBitmap.getWidth() - scaledWidth) / 2;
            y = (originalBitmap.getHeight() - scaledHeight) / 2;
        }


        // The Canvas draws into originalBitmap itself, so that bitmap must be mutable.
        Canvas canvas = new Canvas(originalBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // The scaled copy is taken before the black fill, so it still holds the original pixels
        // that the fill then covers.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
                (int) scaledWidth,
                (int) scaledHeight,
                true);

        //fill with black before drawing the scaled copy
        canvas.drawRect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), paint);
        canvas.drawBitmap(scaledBitmap, x, y, new Paint());
    }

    /**
     * Only ASCII 0 to 9 count, so signs, spaces or digits from other scripts give false; an empty
     * string has no failing character and gives true.
     */
    public static boolean isAllDigits(String s) {
        if (s == null)
            return false;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }

        return true;
    }

    public static void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) Scar.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = Scar.getInstance().getCurrentFocus();
        // With no focused view, a fresh View stands in so that getWindowToken has a receiver.
        view = view == null ? new View(Scar.getInstance()) : view;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(View target) {
        InputMethodManager inputMethodManager = (InputMethodManager) Scar.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = target;
        view = view == null ? new View(Scar.getInstance()) : view;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is shown can
     * hide it.
     */
    public static void showKeyboard() {
        ((InputMethodManager) Scar.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * color is a color resource id, resolved with ContextCompat.getColor against activity; the
     * work runs later through toolbar.post rather than at once.
     */
    public static void setMenuTextColor(final Activity activity, final Toolbar toolbar, final int id, final int color) {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //Get the view
                    View buyNowView = toolbar.findViewById(id);

                    if (buyNowView instanceof TextView) {
                        //It is a TextView so we can set color
                        ((TextView) buyNowView).setTextColor(ContextCompat.getColor(activity, color));
                    } else {
                        //Not a TextView so we should be able to get the menu item
                        MenuItem item = toolbar.getMenu().findItem(id);
                        // An item with an empty title is logged as not found, the same as a
                        // missing item.
                        if (item != null && item.getTitle().length() != 0) {
                            //Get the menu item
                            final SpannableString s = new SpannableString(item.getTitle());
                            //Update the span with the color
                            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, color)), 0, s.length(), 0);
                            //Update the menu item
                            item.setTitle(s);
                        } else {
                            Log.e(TAG, "Menu Item not found ");
                        }

                    }
                } catch (Exception e) {
                    // Any failure inside, such as a null title, is only logged.
                    Log.e(TAG, "Menu Item not found ");
                }

            }
        });
    }


    /**
     * Below API 28 the answer is false; on newer versions any exception, for instance when the
     * decor view has no window insets yet, is logged and also leaves false.
     */
    public static boolean hasNotchInScreen(Activity activity) {

        boolean hasNotch = false;

        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null)
                    hasNotch = true;
            }

        } catch (Exception x) {
            Log.e("Has notch check error:", "Error");
        }

        return hasNotch;
    }

    /**
     * activityMode becomes the window's layoutInDisplayCutoutMode only from API 28 on; below that
     * the attributes are written back unchanged.
     */
    public static void setNotchStatus(int activityMode, Activity activity) {
        WindowManager.LayoutParams myLayoutParams = activity.getWindow().getAttributes();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            myLayoutParams.layoutInDisplayCutoutMode = activityMode;
        }

        activity.getWindow().setAttributes(myLayoutParams);
    }

    public static void changeStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                // setSystemUiVisibility replaces all flags: true clears them, keeping light icons,
                // while false sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons, matching the
                // title colour chosen below.
                decorView.setSystemUiVisibility(lightStatusBar ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // activity must be a MainActivity, or this cast throws.
            if(lightStatusBar)
                ((MainActivity)activity).getToolbar().setTitleTextColor(Color.WHITE);
            else
                ((MainActivity)activity).getToolbar().setTitleTextColor(Color.BLACK);

        }
    }

    public static void requestWriteExternalStorage(final Fragment listenerFragment, View v, String motivation) {
        // When the rationale should be shown, a dialog explains the reason first; on either path
        // the permission is requested only after the user taps the button.
        if (listenerFragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            //show alert about why you need the WRITE_EXTERNAL_STORAGE permission
            AlertDialog.Builder builder = new AlertDialog.Builder(listenerFragment.getActivity());
            builder.setCancelable(true);
            builder.setTitle("");
            builder.setMessage(motivation);

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // The result comes back to listenerFragment's onRequestPermissionsResult with
                    // the request code Constants.PERMISSION_WRITE_EXTERNAL_STORAGE.
                    listenerFragment.requestPermissions(permissions, Constants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            //permission is not granted yet, so request the permission
            Snackbar.make(v, motivation, Snackbar.LENGTH_INDEFINITE).setAction(R.string.Ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    listenerFragment.requestPermissions(permissions, Constants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            }).show();

        }
    }


}
