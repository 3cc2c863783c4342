/*
 * Starts a new policy from the list screen. It creates two empty company rows as placeholders,
 * records their ids in the shared policy manager, and opens the edit activity. If that activity is
 * later left without saving, onPolicyDialogResult uses the -11 marker set here to delete both
 * rows.
 */
package app.insurance.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.insurance.ActInsurList;
import syveno.com.traveler.insurance.ActNewInshur;

public final class NewCompanyClickListener implements View.OnClickListener {
    
    public final ActInsurList insurList;


    public NewCompanyClickListener(ActInsurList insurList) {
        this.insurList = insurList;
    }

    @Override
    public void onClick(View v) {
        InsurPolicyManager manager = insurList.policyManager;
        CompanyRepository repo = manager.companyRepo;
        CompanyRepository.CompanyIdPair pair = repo.new CompanyIdPair();
        boolean created = true;
        ContentValues values = new ContentValues(1);
        // Both rows start with an empty name; the same values object is inserted twice.
        values.put("name", "");
        // both placeholder companies are created in one transaction
        SQLiteDatabase db = TravelerUtils.getStepsDb();
        // The two inserts commit together. An insert returns -1 on failure, and ending the
        // transaction without marking it successful rolls back both rows.
        db.beginTransactionNonExclusive();
        try {
            pair.insurerId = repo.insertCompany(values);
            pair.serviceId = repo.insertCompany(values);
            if (pair.insurerId > 0L && pair.serviceId > 0L) {
                db.setTransactionSuccessful();
            } else {
                Log.e("Traveler", "Can't create new compani pair in dbase. ind1=" + pair.insurerId + " ind2=" + pair.serviceId);
                created = false;
            }
        } finally {
            db.endTransaction();
        }
        // The manager changes and the activity starts only when both rows exist.
        if (created) {
            manager.insCompanyId = pair.insurerId;
            manager.serCompanyId = pair.serviceId;
            manager.id = -11L;    // marks a policy that is not saved yet
            // The insurer row is then rewritten on save only if a name was entered.
            manager.saveRequested = false;
            Intent add = new Intent(manager.context, ActNewInshur.class);
            manager.context.startActivity(add);
        }
    }
}
