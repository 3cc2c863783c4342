package app.travel;

import app.progress.ProgressListener;

import app.travel.ExportCallback;

public final class ProgressReporter implements ProgressListener {

  public final ExportCallback reporter;
  public final long totalDuration;

  /**
   * The reporter must be a SourceHolder. A zero timestamp throws ArithmeticException, and the
   * quotient is truncated to int.
   */
  public final void onProgress(long coordTimestamp) {
    ((SourceHolder) reporter).source.scaleProgress((int) (totalDuration / coordTimestamp));
  }

  public ProgressReporter(ExportCallback reporter, long totalDuration) {
    this.reporter = reporter;
    this.totalDuration = totalDuration;
  }
  }
