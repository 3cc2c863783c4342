package app.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import c.b.c.n;
import c.b.c.o;

/**
 * Routes content views, the menu inflater and lifecycle events of a PreferenceActivity to a
 * delegate of type n.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    public n delegate;

    /**
     * The delegate is created on first use and reused afterwards. All overrides must go through
     * this getter, never through the field.
     */
    public final n getDelegate() {
        if (this.delegate == null) {
            this.delegate = new o(this, null, null, this);
        }

        return this.delegate;
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().c(view, params);
    }

    public MenuInflater getMenuInflater() {
        return this.getDelegate().g();
    }

    public void invalidateOptionsMenu() {
        this.getDelegate().j();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().k(newConfig);
    }

    /**
     * Both delegate calls run before super.onCreate, in this order. Moving them after super would
     * change when the delegate sees the saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.getDelegate().i();
        this.getDelegate().l(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        // Teardown runs in the opposite order: the framework goes first, then the delegate.
        super.onDestroy();
        this.getDelegate().m();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().n(savedInstanceState);
    }

    public void onPostResume() {
        super.onPostResume();
        this.getDelegate().o();
    }

    public void onStop() {
        super.onStop();
        this.getDelegate().r();
    }

    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        this.getDelegate().z(title);
    }

    /**
     * All setContentView overloads and addContentView go to the delegate, so every way of setting
     * content stays consistent.
     */
    public void setContentView(int layoutResID) {
        this.getDelegate().u(layoutResID);
    }

    public void setContentView(View view) {
        this.getDelegate().v(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().w(view, params);
    }
}
