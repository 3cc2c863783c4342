package app.travel;

import app.travel.archive.ProgressListener;

import app.travel.TravelExporter.ExportCallback;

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
