/*
 * Keeps the activity's content view sized to the area the soft keyboard leaves visible. attach
 * builds an instance that registers a layout listener on the first child of the content frame. On
 * every layout pass, adjustLayout compares the visible frame height with the root view height and
 * with the last recorded height and width. It then either sets an explicit content height or
 * restores MATCH_PARENT. The activity's ignoreBackKey flag, set by the keyboard tasks, decides
 * whether the keyboard is meant to be open.
 */
package com.calvitec.twonav.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the space left visible by the on-screen keyboard.
 */
public class KeyboardResizer {

    /**
     * Visible height at the last resize; it starts at 0, so the first real height always counts as
     * a change.
     */
    private int previousHeight = 0;
    /**
     * Visible width recorded at construction and after each resize; it is static, so all instances
     * share it.
     */
    private static int previousWidth;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Static and set by attach only after the constructor returns; adjustLayout dereferences it,
     * so attach must finish before any layout pass arrives.
     */
    private static TwoNavActivity activity;
    private boolean keyboardVisible = false;

    private KeyboardResizer(Activity activity) {
        // The content frame must already hold a child view, so attach has to run after the content
        // view is set.
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        previousWidth = (rect.right - rect.left);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    static void adjustLayout(KeyboardResizer instance) {
        Rect rect = new Rect();

        instance.contentView.getWindowVisibleDisplayFrame(rect);

        int currentHeight = (rect.bottom - rect.top);

        Rect screenRect = new Rect();

        instance.contentView.getWindowVisibleDisplayFrame(screenRect);

        int width = (screenRect.right - screenRect.left);

        // The root view height serves as the full height; a visible height at least this large
        // counts as no keyboard.
        int currentTotalHeight = instance.contentView.getRootView().getHeight();

        boolean ignoreBackKey = activity.ignoreBackKey;
        // The pass proceeds when the flag is set, or when the keyboard was last marked visible and
        // the flag is clear; if both are false, the pass does nothing.
        boolean couldShowKeyboard = !ignoreBackKey && instance.keyboardVisible;
        boolean canShowKeyboard = ignoreBackKey || couldShowKeyboard;
        if (currentHeight != instance.previousHeight && canShowKeyboard) {
            // While the flag is set, the keyboard counts as visible whatever the sizes say.
            if (ignoreBackKey) {
                instance.keyboardVisible = true;
            } else if (width == previousWidth && currentHeight >= currentTotalHeight) {
                // keyboard gone
                instance.keyboardVisible = false;
            }

            // When the width is unchanged and the keyboard is not visible, the view goes back to
            // filling its parent; a width change always takes the resize branch, so a rotation is
            // sized explicitly.
            if (width == previousWidth && !instance.keyboardVisible) {
                // restore the full size
                FrameLayout.LayoutParams params = instance.contentParams;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                instance.contentView.requestLayout();
            } else {
                int heightDiff = currentTotalHeight - currentHeight;
                // Example: with root 1920 and visible 1100 the difference is 820, more than 480,
                // so the height becomes 1100. A difference of 300 would set the full 1920.
                if (heightDiff > (currentTotalHeight / 4)) {
                    // keyboard shown: fit the view above it
                    instance.contentParams.height = (currentTotalHeight - heightDiff);
                } else {
                    instance.contentParams.height = currentTotalHeight;
                }
                instance.contentView.requestLayout();

                // store the current inner height for compare
                instance.previousHeight = currentHeight;
                // Only this branch records the height and width, so after a restore the next pass
                // still compares against the last resized values.
                previousWidth = width;
            }
        }
    }

    /**
     * No reference is kept here; the instance stays alive through the listener it registered.
     */
    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
        KeyboardResizer.activity = (TwoNavActivity) activity;
    }

}
