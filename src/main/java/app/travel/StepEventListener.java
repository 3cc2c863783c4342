/*
 * Callbacks for selection being enabled or disabled, the selected index changing, and dismissal.
 */
package app.travel;

// -------------------------------------------------------------------------
public interface StepEventListener {

    void onSelectionChanged(Boolean enable);

    void onIndexChanged(Integer selected);

    void onDismissed();
}
