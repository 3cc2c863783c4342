/*
 * A RelativeLayout that keeps its own checked flag, exposes it as the state_checked drawable
 * state, and passes each change on to its first direct child that implements Checkable. toggle and
 * setChecked do nothing visible unless the state actually changes.
 */
package syveno.com.customLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    public boolean checked;
    public Checkable checkableChild;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checked = false;
    }

    private Checkable getCheckableDirectChildView() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                return (Checkable)v;
            }
        }
        return null;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    public static final int[] checkedStateSet = { android.R.attr.state_checked };
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean check) {
        if (check != this.checked) {
            this.checked = check;
            // The child is looked up on the first real state change and then reused.
            if (checkableChild == null) {
                checkableChild = getCheckableDirectChildView();
            }
            if (checkableChild != null) {
                checkableChild.setChecked(check);
            }
            // Makes onCreateDrawableState run again, so drawables show the new checked state.
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
