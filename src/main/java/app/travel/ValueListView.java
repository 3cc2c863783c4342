/*
 * ListView whose getVal returns the view itself, so callers read the list directly.
 */
package app.travel;

import android.content.Context;
import android.widget.ListView;

public class ValueListView extends ListView implements ValueProvider {
    public ValueListView(Context ctx) {
        super(ctx);
    }

    @Override
    public Object getVal() {
        getAdapter();
        return this;
    }
}
