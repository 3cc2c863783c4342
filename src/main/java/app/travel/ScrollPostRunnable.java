package app.travel;

import android.widget.ScrollView;

/**
 * Posts the scrolling to the scroll view's message queue
 */
public final class ScrollPostRunnable implements Runnable {

  public final ScrollView scrollView;
  public final int scrollY;

  @Override
  public final void run() {
    // The scroll is queued behind messages already pending on the view's thread.
    scrollView.post(new ScrollToRunnable(scrollView, scrollY));
  }

  public ScrollPostRunnable(ScrollView scrollView, int scrollY) {
    this.scrollView = scrollView;
    this.scrollY = scrollY;
  }
}
