/*
 * Gives a framework PreferenceActivity AppCompat behaviour by handing content views, the menu
 * inflater, menu invalidation, title changes and lifecycle callbacks to getDelegate(), so every
 * override works on one shared delegate. The delegate has to see onCreate before the framework
 * does, while the later callbacks reach the framework first and the delegate second. Subclasses
 * keep calling the normal activity methods and never touch the delegate directly.
 */
package app.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Routes content views, the menu inflater and lifecycle events of a PreferenceActivity to a
 * delegate of type AppCompatDelegate.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    public AppCompatDelegate delegate;

    /**
     * Creates the delegate on first use with no callback and returns that same instance
     * afterwards, so an override that runs before onCreate still gets a delegate.
     */
    public final AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        this.getDelegate().invalidateOptionsMenu();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before any view is inflated, which is why both
        // delegate calls come ahead of super.onCreate.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    public void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        this.getDelegate().setTitle(title);
    }

    public void setContentView(int layoutResID) {
        this.getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }
}
