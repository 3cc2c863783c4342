/*
 * Holds one shared, mutable application state object: the settings fields, two listener slots and
 * a changed flag.
 */
package app.travel;

// --------------------------------------------------------------------------------------------
public class AppState {
// --------------------------------------------------------------------------------------------

  public static AppState INSTANCE = new AppState();

  public static class Settings {
      public int year, month, day, hour, minute, kind;
  }

  public interface Listener {
  }

  public Settings settings;
  public Listener primaryListener;
  public Listener secondaryListener;

  public boolean changed;

  /**
   * Any flag other than 1 sets changed to true, while flag 1 leaves it as it was; this method
   * never resets it to false.
   */
  public void markChanged(int flag) {
      // --------------------------------------------------
      if (flag != 1) changed = true;
  }
}
