/*
 * Holds a step's id together with its begin and end times and time zones.
 */
package app.travel;

/**
 * Travel summary
 */
public class TravelSummary {
    /**
     * Neither constructor sets index, so it stays 0 until assigned.
     */
    public int index;
    public long begin;
    public long end;
    public String beginTimezone;
    public String endTimezone;
    public long stepId;

    public TravelSummary() {
    }

    public TravelSummary(long stepId, long begin, String beginTimezone, long end, String endTimezone) {
        this.stepId = stepId;
        this.begin = begin;
        this.beginTimezone = beginTimezone;
        this.end = end;
        this.endTimezone = endTimezone;
    }
}
