/*
 * EditText whose getVal returns its current editable text, read through ValueProvider.
 */
package app.travel;

import android.content.Context;

public class ValueEditText extends androidx.appcompat.widget.AppCompatEditText implements ValueProvider {
    public ValueEditText(Context ctx) {
        super(ctx, null);
    }

    @Override
    public Object getVal() {
        return super.getText();
    }
}
