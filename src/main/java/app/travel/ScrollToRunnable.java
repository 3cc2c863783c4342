package app.travel;

import android.widget.ScrollView;

/**
 * Smoothly scrolls the scroll view to the given vertical position
 */
public final class ScrollToRunnable implements Runnable {

  public final ScrollView scrollView;
  public final int scrollY;

  @Override
  public final void run() {
    // The horizontal position stays 0, and scrollY is an absolute target, not an offset.
    scrollView.smoothScrollTo(0, scrollY);
  }

  public ScrollToRunnable(ScrollView scrollView, int scrollY) {
    this.scrollView = scrollView;
    this.scrollY = scrollY;
  }
}
