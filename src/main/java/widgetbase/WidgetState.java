package widgetbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import syveno.com.traveler.TravelerUtils;

import java.util.ArrayList;

import app.travel.StepData;
import app.travel.TravelSummary;

/**
 * What the widgets show at currentTime, read from steps.db:
 * 0 - no current or coming travel;
 * 1 - the next travel has not begun (getStepData() is that travel);
 * 2 - a travel is running, no step is in progress, a step is coming (summaries[1]);
 * 3 - a step is in progress (summaries[0]) and another one follows (summaries[1]);
 * 4 - the last step of the travel is in progress (summaries[0], summaries[1] is null).
 * getSummaries() always holds two elements (either may be null); index is the step type.
 */
public class WidgetState {

    public final long currentTime;
    private int state;
    private StepData stepData;
    private final ArrayList<TravelSummary> summaries = new ArrayList<>(2);

    public WidgetState(long currentTime) {
        this.currentTime = currentTime;
        summaries.add(null);
        summaries.add(null);
        load();
    }

    public int getState() {
        return state;
    }

    public StepData getStepData() {
        return stepData;
    }

    public ArrayList<TravelSummary> getSummaries() {
        return summaries;
    }

    private void load() {
        SQLiteDatabase db = TravelerUtils.getStepsDb();
        String now = String.valueOf(currentTime);
        Cursor cr = db.rawQuery("SELECT * FROM travels WHERE \"end\">? OR start>? ORDER BY start", new String[]{now, now});
        StepData[] travels = TravelerUtils.readTravels(cr);
        cr.close();
        if (travels == null) {
            state = 0;
            return;
        }
        for (StepData travel : travels) {
            stepData = travel;
            if (travel.start > currentTime) {
                state = 1;
                return;
            }
            if (loadSteps(db, travel.rowId)) {
                return;
            }
        }
        stepData = null;
        state = 0;
    }

    /**
     * Finds the step in progress and the next step of a running travel; false when it has none.
     */
    private boolean loadSteps(SQLiteDatabase db, long travelId) {
        TravelSummary current = null, next = null;
        Cursor cr = db.rawQuery("SELECT steps._id AS sid, steps.typ AS typ, o.DateTime AS outTime, o.TZ AS outTz,"
                + " i.DateTime AS inTime, i.TZ AS inTz FROM steps"
                + " LEFT JOIN d4Coord o ON steps.d4Coord_out=o._id LEFT JOIN d4Coord i ON steps.d4Coord_in=i._id"
                + " WHERE steps.travel_id=? ORDER BY o.DateTime", new String[]{String.valueOf(travelId)});
        while (cr.moveToNext()) {
            TravelSummary s = new TravelSummary(cr.getLong(0), cr.getLong(2), cr.getString(3),
                    cr.getLong(4), cr.isNull(5) ? cr.getString(3) : cr.getString(5));
            s.index = cr.getInt(1);
            if (s.begin <= currentTime && s.end > currentTime) {
                if (current == null) {
                    current = s;
                }
            } else if (s.begin > currentTime && next == null) {
                next = s;
            }
        }
        cr.close();
        summaries.set(0, current);
        summaries.set(1, next);
        if (current != null) {
            state = next != null ? 3 : 4;
        } else if (next != null) {
            state = 2;
        } else {
            return false;
        }
        return true;
    }
}
