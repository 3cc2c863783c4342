/*
 * Makes a linear layout usable as a checkable list row by passing each check query, change and
 * toggle to the Checkable view with id rb inside its first child.
 */
package syveno.com.traveler.PhoneListFrag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.LinearLayoutCompat;

import syveno.com.traveler.R;

public class CheckableLL extends LinearLayoutCompat implements Checkable {
    public CheckableLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        // The row must have a first child containing a view with id rb that implements Checkable,
        // or this call throws.
        Checkable rb = (Checkable) getChildAt(0).findViewById(R.id.rb);
        return rb.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        Checkable rb = (Checkable) getChildAt(0).findViewById(R.id.rb);
        rb.setChecked(checked);
    }

    @Override
    public void toggle() {
        Checkable rb = (Checkable) getChildAt(0).findViewById(R.id.rb);
        rb.toggle();
    }
}
