package app.insurance.ui;

/**
 * Marker for the component implemented by {@link NewInshurComponentImpl}.
 */
public interface InsurComponent {
}
