package app.insurance.ui;

/**
 * Marker for the component implemented by {@link InsurListComponentImpl}.
 */
public interface InsurListComponent {
}
