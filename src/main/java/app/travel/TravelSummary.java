package app.travel;

/**
 * Travel summary
 */
public class TravelSummary {
    /**
     * Each of begin and end is paired with its own timezone name.
     */
    public int index;
    public long begin;
    public long end;
    public String beginTimezone;
    public String endTimezone;
}
