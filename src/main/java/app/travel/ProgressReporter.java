package app.travel;

import app.travel.archive.ProgressListener;

import app.travel.TravelExporter.ExportCallback;

public final class ProgressReporter implements ProgressListener {

  public final ExportCallback reporter;
  public final long totalBytes;

  /**
   * The reporter must be a SourceHolder. A zero byte count throws ArithmeticException, and the
   * quotient is truncated to int.
   */
  public final void onProgress(long processedBytes) {
    ((SourceHolder) reporter).source.scaleProgress((int) (totalBytes / processedBytes));
  }

  public ProgressReporter(ExportCallback reporter, long totalBytes) {
    this.reporter = reporter;
    this.totalBytes = totalBytes;
  }
  }
