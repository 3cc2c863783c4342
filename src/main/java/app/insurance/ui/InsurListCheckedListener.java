package app.insurance.ui;

import android.widget.CompoundButton;

import syveno.com.traveler.insurance.ActInsurList;

/**
 * Forwards every checkbox change, with the button itself, to the list activity's updateShowExpired.
 */
public final class InsurListCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    public final ActInsurList insurList;


    public InsurListCheckedListener(ActInsurList insurList) {
        this.insurList = insurList;
    }

    @Override
    public void onCheckedChanged(CompoundButton cbox, boolean isChecked) {
        insurList.updateShowExpired(cbox, isChecked);
    }
}
