/*
 * Forwards each checked-state change of a compound button to actMaps.updateShowAllPoints, passing
 * the button and its new state unchanged.
 */
package app.map;

import android.widget.CompoundButton;

import syveno.com.traveler.gmap.actMaps;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    public final actMaps  activity;

    public CheckChangeListener(actMaps activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        activity.updateShowAllPoints(compoundButton, b);
    }
}
