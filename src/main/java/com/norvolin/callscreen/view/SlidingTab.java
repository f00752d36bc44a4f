/*
 * onTouchEvent turns touches into a grabbed side and a drag offset, notifies the listener and
 * invalidates. onDraw reads the same grabbed and offset fields to paint both bars, the held tab's
 * target zone, both tabs and the hint. Each side's Tab holds its four drawables and its hint,
 * filled through the resource setters; a drawable that was never set is skipped when drawing.
 * release returns the state to NONE and reports NONE; it runs on let-go and on cancel.
 */
package com.norvolin.callscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a left (answer) tab and a right (decline) tab. Pressing a tab reports grabbed state 1
 * (left) or 2 (right) and shows its hint; letting go reports 0. A tab dragged more than two thirds
 * of the way across and let go triggers 1 (left) or 2 (right).
 */
public class SlidingTab extends View {

    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    /**
     * These values double as the whichHandle and grabbedState codes passed to the listener.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Tab leftTab = new Tab();
    private final Tab rightTab = new Tab();
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener listener;
    private int grabbed = NONE;
    /**
     * downX is where the press began. offset is the held tab's clamped horizontal shift, which
     * onDraw uses.
     */
    private float downX, offset;

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
        leftTab.set(iconId, targetId, barId, tabId);
    }

    public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
        rightTab.set(iconId, targetId, barId, tabId);
    }

    public void setLeftHintText(int resId) {
        leftTab.hint = getResources().getString(resId);
    }

    public void setRightHintText(int resId) {
        rightTab.hint = getResources().getString(resId);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each tab is a third of the width. For a 300 px bar, a press below x 100 grabs the left
        // tab, above x 200 grabs the right tab, and the middle third is refused.
        int tabWidth = getWidth() / 3;
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            grabbed = x < tabWidth ? LEFT : x > getWidth() - tabWidth ? RIGHT : NONE;
            // Returning false on DOWN leaves the gesture unconsumed, so its later MOVE and UP
            // events are not delivered to this view.
            if (grabbed == NONE)
                return false;
            downX = x;
            offset = 0;
            if (listener != null)
                listener.onGrabbedStateChange(this, grabbed);
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // A MOVE or UP with nothing grabbed, such as after a cancel, is ignored.
            if (grabbed == NONE)
                return false;
            // This is how far a tab can slide before reaching the far edge: 200 px for a 300 px
            // bar.
            int travel = getWidth() - tabWidth;
            // The left tab only moves right and the right tab only moves left.
            offset = grabbed == LEFT ? Math.min(Math.max(x - downX, 0), travel)
                    : Math.max(Math.min(x - downX, 0), -travel);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The side is copied first because release resets grabbed to NONE. The listener
                // sees grabbed state 0 before onTrigger.
                int which = grabbed;
                release();
                // The check uses the raw finger travel, not the clamped offset. With travel 200,
                // the finger must move more than 133.3 px.
                if (listener != null && Math.abs(x - downX) > travel * 2 / 3f)
                    listener.onTrigger(this, which);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (grabbed != NONE)
                release();
            break;
        }
        // Every handled event redraws, so the tab follows the finger.
        invalidate();
        return true;
    }

    private void release() {
        grabbed = NONE;
        offset = 0;
        if (listener != null)
            listener.onGrabbedStateChange(this, NONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), tabWidth = w / 3;
        draw(canvas, leftTab.bar, 0, 0, w / 2, h);
        draw(canvas, rightTab.bar, w / 2, 0, w, h);
        if (grabbed == LEFT) {
            // The held tab's target zone is drawn at the opposite end, where the drag is heading.
            draw(canvas, leftTab.target, w - tabWidth, 0, w, h);
        } else if (grabbed == RIGHT) {
            draw(canvas, rightTab.target, 0, 0, tabWidth, h);
        }
        // Only the held tab is shifted. The right tab's rest position is w minus one tab width,
        // and its offset is zero or negative.
        int left = (int) (grabbed == LEFT ? offset : 0);
        int right = w - tabWidth + (int) (grabbed == RIGHT ? offset : 0);
        leftTab.drawTab(canvas, left, tabWidth, h);
        rightTab.drawTab(canvas, right, tabWidth, h);
        Tab held = grabbed == LEFT ? leftTab : grabbed == RIGHT ? rightTab : null;
        // Ascent is negative, so (h - ascent - descent) / 2 puts the baseline where the glyphs sit
        // vertically centred.
        if (held != null && held.hint != null)
            canvas.drawText(held.hint, w / 2f, (h - hintPaint.ascent() - hintPaint.descent()) / 2,
                    hintPaint);
    }

    private static void draw(Canvas canvas, Drawable drawable, int l, int t, int r, int b) {
        // A side whose resources were never set draws nothing instead of failing.
        if (drawable == null)
            return;
        drawable.setBounds(l, t, r, b);
        drawable.draw(canvas);
    }

    /**
     * Not static, so it can call the enclosing view's getResources and invalidate.
     */
    private class Tab {
        Drawable icon, target, bar, tab;
        String hint;

        void set(int iconId, int targetId, int barId, int tabId) {
            icon = getResources().getDrawable(iconId);
            target = getResources().getDrawable(targetId);
            bar = getResources().getDrawable(barId);
            tab = getResources().getDrawable(tabId);
            invalidate();
        }

        void drawTab(Canvas canvas, int left, int width, int height) {
            draw(canvas, tab, left, 0, left + width, height);
            if (icon == null)
                return;
            // The icon is centred in the tab at its intrinsic size. For a 100 px tab and a 40 px
            // icon, l = left + 30.
            int l = left + (width - icon.getIntrinsicWidth()) / 2;
            int t = (height - icon.getIntrinsicHeight()) / 2;
            draw(canvas, icon, l, t, l + icon.getIntrinsicWidth(), t + icon.getIntrinsicHeight());
        }
    }
}
