package app.travel;

/**
 * Marker interface without members.
 */
public interface Marker
// ----------------------------------------------------------------------------
{
}
