package app.travel;

import android.content.Context;

/**
 * Text field usable as a ValueProvider.
 */
public class ValueEditText extends c.b.i.k_2 implements ValueProvider {
    public ValueEditText(Context ctx) {
        super(ctx, null);
    }

    @Override
    public Object getVal() {
        return super.getText();
    }
}
