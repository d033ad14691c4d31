/*
 * Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which no registry
 * serves: a tip over the screen that dims everything but a circle or rounded rectangle around the
 * focused view, shows a custom layout, and closes on a tap. A tip with showOnce(id) shows once:
 * the ids shown are kept in SharedPreferences.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {
    private static final String PREFS = "FancyShowCaseViewPrefs";

    interface QueueListener {
        void onNext();
    }

    private final Activity activity;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View focusView;
    private int[] focusPosition;
    private FocusShape shape = FocusShape.CIRCLE;
    private int roundRectRadius;
    private double radiusFactor = 1;
    private int background = Color.argb(200, 0, 0, 0);
    private int customViewRes;
    private OnViewInflateListener inflateListener;
    private DismissListener dismissListener;
    private String showOnceId;
    private QueueListener queueListener;

    FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(v -> hide());
    }

    public static boolean isShownBefore(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(id, false);
    }

    void setQueueListener(QueueListener listener) {
        queueListener = listener;
    }

    /** Puts the tip over the activity, unless its id was shown before. */
    public void show() {
        if (showOnceId != null && isShownBefore(activity, showOnceId)) {
            if (queueListener != null) {
                queueListener.onNext();
            }
            return;
        }
        // The tip is added over the window at once and fully drawn; the library by default plays
        // an enter animation first, which this stub leaves out.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        setOnClickListener(v -> hide());
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (customViewRes != 0) {
            View custom = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(custom);
            if (inflateListener != null) {
                inflateListener.onViewInflated(custom);
            }
        }
        if (showOnceId != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(showOnceId, true).apply();
        }
    }

    /**
     * Removes the tip at once; the library by default plays an exit animation and takes the view
     * away only when it ends.
     */
    public void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(showOnceId);
        }
        if (queueListener != null) {
            queueListener.onNext();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        int[] here = new int[2];
        getLocationInWindow(here);
        float x;
        float y;
        float w;
        float h;
        if (focusView != null) {
            int[] at = new int[2];
            focusView.getLocationInWindow(at);
            x = at[0] - here[0] + focusView.getWidth() / 2f;
            y = at[1] - here[1] + focusView.getHeight() / 2f;
            w = focusView.getWidth();
            h = focusView.getHeight();
        } else if (focusPosition != null) {
            x = focusPosition[0];
            y = focusPosition[1];
            w = focusPosition[2];
            h = focusPosition[3];
        } else {
            return;
        }
        if (shape == FocusShape.CIRCLE) {
            canvas.drawCircle(x, y, (float) (Math.hypot(w, h) * radiusFactor), clear);
        } else {
            canvas.drawRoundRect(new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2), roundRectRadius, roundRectRadius, clear);
        }
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focus) {
            view.focusView = focus;
            return this;
        }

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            view.focusPosition = new int[]{x, y, radius, radius};
            view.shape = FocusShape.CIRCLE;
            return this;
        }

        public Builder focusRectAtPosition(int x, int y, int width, int height) {
            view.focusPosition = new int[]{x, y, width, height};
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.shape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            view.roundRectRadius = radius;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            view.radiusFactor = factor;
            return this;
        }

        public Builder backgroundColor(int color) {
            view.background = color;
            return this;
        }

        public Builder customView(int layout, OnViewInflateListener listener) {
            view.customViewRes = layout;
            view.inflateListener = listener;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            view.dismissListener = listener;
            return this;
        }

        public Builder showOnce(String id) {
            view.showOnceId = id;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
