/*
 * Carries an export task as an export callback, so progress code can reach the task.
 */
package app.travel;

import app.travel.TravelExporter.ExportCallback;
import app.travel.TravelExporter.ExportTask;

public final class SourceHolder implements ExportCallback {

  public final ExportTask source;

  public SourceHolder(ExportTask source) {
    this.source = source;
  }

}
