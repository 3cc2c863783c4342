package app.travel.archive;

/**
 * Receives the number of bytes processed so far while a package is written or read.
 */
public interface ProgressListener {
    void onProgress(long processed);
}
