/*
 * Runs on the worker thread started by DateTimeFragment.scrollIntoView and passes the smooth
 * scroll to scrollY back to the ScrollView's thread through post; the fragment argument is not
 * kept.
 */
package app.travel;

import android.widget.ScrollView;

public class ScrollRunnable implements Runnable{
    public final ScrollView scrollView;
    public final int scrollY;

    public ScrollRunnable(DateTimeFragment fragment, ScrollView scrollView, int scrollY){
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }
    @Override
    public void run() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollY);
            }
        });
    }
}
