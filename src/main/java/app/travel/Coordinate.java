package app.travel;

/**
 * Plain holder; latitude and longitude are stored as float, not double.
 */
public class Coordinate {
    public long id; public String timezone; public float latitude; public float longitude;
    // id of the point's alarm in alclock.db (0: none)
    public long alarm;
}
