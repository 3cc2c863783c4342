package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for net.i2p.android.ext:floatingactionbutton's FloatingActionButton (the library is not
 * served). A plain ImageButton with the constructors that layout inflation and code use; the app
 * only calls setOnClickListener on it.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
