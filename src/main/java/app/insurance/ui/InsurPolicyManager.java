/*
 * Coordinates the insurance screens: saving a policy and its two companies, handling the edit
 * screen's toggle and back button, loading the policy list, and formatting its dates. The fields
 * id, insCompanyId, serCompanyId and saveRequested are shared state. NewCompanyClickListener sets
 * them before the edit activity opens, and savePolicy and onPolicyDialogResult read and update
 * them. context must be the list activity because onBackPressed casts it. Each PolicyHost argument
 * is cast to ActNewInshur.
 */
package app.insurance.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.Date;

import app.di.ComponentRegistry;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;
import syveno.com.traveler.insurance.ActInsurList;
import syveno.com.traveler.insurance.ActNewInshur;

public class InsurPolicyManager {
	
	public interface PolicyHost {
	}
	
	/**
	 * Row id of the policy in IIP. It is -11 for an unsaved new policy; savePolicy inserts when
	 * the value is 0 or below and updates otherwise.
	 */
	public long id;
	public Context context;
	/**
	 * When false, the insurer company is written only if its name has text; the service company is
	 * always written.
	 */
	public boolean saveRequested;
	public long insCompanyId;
	public long serCompanyId;
	
	public CompanyRepository companyRepo;

	/**
	 * Creates the list component in the registry on first use, then injects companyRepo from it.
	 */
	public InsurPolicyManager() {
		ComponentRegistry.init();
		ComponentRegistry registry = ComponentRegistry.getInstance();
		if (registry.insurListComponent == null) {
			InsurListComponentImpl.InsurListComponentBuilder builder = new InsurListComponentImpl.InsurListComponentBuilder();
			registry.insurListComponent = new InsurListComponentImpl(builder);
		}
		((InsurListComponentImpl) registry.insurListComponent).policyInjector.injectMembers(this);
	}

	/**
	 * Only request 1 with result 0 has an effect. That means the user left the edit screen without
	 * saving.
	 */
	public void onPolicyDialogResult(PolicyHost host, int requestCode, int resultCode) {
		
		if (requestCode == 1 && resultCode == 0) {
			((ActNewInshur)host).finish();
			// For a new policy still marked -11, the placeholder insurer and service companies
			// created for it are removed. savePolicy replaces the marker with a real row id, so
			// saved policies keep their companies.
			if (id == -11L) {	//if was new insurance
				long[] ids = new long[]{insCompanyId, serCompanyId};
				String query = " IN(" + Traveler.joinLongs(ids) + ")";
				SQLiteDatabase m_db = TravelerUtils.getStepsDb();
				// The phone numbers that reference these companies are deleted before the
				// companies themselves. Both deletes commit together or not at all.
				m_db.beginTransaction();
				try {
					m_db.delete("tel_num", "comp_ref"+query, null);
					m_db.delete("companies", "_id"+query, null);
					m_db.setTransactionSuccessful();
				}
				finally {
		  			m_db.endTransaction();
		  		}
			}
		}
	}

	/**
	 * Turning the switch on flips the screen mode between 1 and 0 without checks. Turning it off
	 * flips the mode back only after validation passes, then saves.
	 */
	public void onSwitchToggled(PolicyHost host, boolean isChecked) {
		ActNewInshur inshur = (ActNewInshur) host;
		if (isChecked) {
			ActNewInshur.mode = (ActNewInshur.mode != 1) ? 1 : 0;
			inshur.setMode(ActNewInshur.mode);
		}
		else {
			int errorCode = inshur.validate();
			if (errorCode != 0) {
				// A nonzero validation code indexes the error message array; for example, code 2
				// shows the third message.
				String[] errmsgs = inshur.getResources().getStringArray(R.array.validation_err_message);
				Snackbar.make(inshur.findViewById(R.id.actMain),
						errmsgs[errorCode],
						errorCode == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).
				show();
			}
			else {
				ActNewInshur.mode = (ActNewInshur.mode != 1) ? 1 : 0;
				inshur.setMode(ActNewInshur.mode);
				savePolicy(inshur.collectValues());
			}
		}

	}
	
	/**
	 * Returns false to keep the screen open while the user decides, or true after saving a valid
	 * policy.
	 */
	public boolean onBackPressed(PolicyHost host) {
		ActNewInshur inshur = (ActNewInshur) host;
		int errorCode = inshur.validate();
		
		if (errorCode > 0) {
			String exitNoSave = inshur.getResources().getString(R.string.ins_apr_exit_wo_save);
			Snackbar snb = Snackbar.make(inshur.findViewById(R.id.actMain),
					exitNoSave, Snackbar.LENGTH_LONG);
			
			// Both the action and the callback carry request 1, so onPolicyDialogResult sees the
			// choice: result 1 from "No", result 0 from any other dismissal.
			ExitCancelClickListener listener = new ExitCancelClickListener(inshur, 1);
			snb.setAction(snb.getContext().getText(android.R.string.no), listener);
			
			ExitSnackbarCallback snCb = new ExitSnackbarCallback(inshur, 1);
			snb.addCallback(snCb);
			snb.show();
			
			return false;
		}
		else {
			savePolicy(inshur.collectValues());
			ActInsurList act = (ActInsurList)context;
			// Signals the list activity's loader that its data changed, so the list reloads with
			// the saved policy.
			LoaderManager.getInstance(act).getLoader(ActInsurList.LOADER_ID).onContentChanged();
			return true;
		}
	}
	
	/**
	 * Loads rows of Policy_List on a background thread.
	 */
	public static class PolicyListLoader extends CursorLoader {

		public boolean includeExpired = true;
		
		public PolicyListLoader(Context context, boolean includeExpired) {
			super(context);
			this.includeExpired = includeExpired;
		}

		@Override
		public Cursor loadInBackground() {
			// With includeExpired false, only rows whose dto is later than the current time in
			// milliseconds are returned.
			String query = includeExpired ? "SELECT * FROM Policy_List"
					: "SELECT * FROM Policy_List WHERE dto > " + System.currentTimeMillis();
			SQLiteDatabase m_db = TravelerUtils.getStepsDb();
			Cursor cursor = m_db.rawQuery(query, null);
			return cursor;
		}
		
	}

	/**
	 * ViewBinder that formats the policy date columns.
	 */
	public class PolicyDateViewBinder implements SimpleCursorAdapter.ViewBinder {
		public final int dateFromColumn;
		public final int dateToColumn;
		public final DateFormat dateFormat;

		/**
		 * Column indexes are looked up once from the first cursor and reused for every row. The
		 * date format follows the locale of the manager's context.
		 */
		public PolicyDateViewBinder(Cursor cursor) {
			dateFromColumn = cursor.getColumnIndex("dfrom");
			dateToColumn = cursor.getColumnIndex("dto");
			dateFormat = android.text.format.DateFormat.getDateFormat(context);
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor,
				int columnIndex) {
			// The dfrom and dto columns hold epoch milliseconds and are shown as locale dates.
			// Returning false lets the adapter bind every other column as usual.
			if (columnIndex == dateFromColumn || columnIndex == dateToColumn) {
				((TextView) view).setText(dateFormat.format(new Date(cursor.getLong(columnIndex))));
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Updates company row compid when it is positive; otherwise inserts and returns the new id,
	 * which is -1 on failure. A null compVal returns compid unchanged.
	 */
	public final long upsertCompany(ContentValues compVal, long compid) {
		if (compVal != null) {
			if (compid > 0L) {
				SQLiteDatabase m_db = TravelerUtils.getStepsDb();
				m_db.update("companies", compVal, "_id=" + compid, null);
			}
			else {
				compid = companyRepo.insertCompany(compVal);
			}
		}
		
		return compid;
	}
	
	public final void savePolicy(ContentValues polVal) {
		// With saveRequested false and an empty insurer name, no values are built, so insCompanyId
		// keeps its placeholder id.
		insCompanyId = upsertCompany(buildCompanyValues(1, polVal, saveRequested), insCompanyId);
		serCompanyId = upsertCompany(buildCompanyValues(2, polVal, true), serCompanyId);
		long out_insCompanyId = insCompanyId;
		long out_serCompanyId = serCompanyId;
		// The name fields are removed because IIP stores company ids instead; an id of 0 or less
		// is left out.
		polVal.remove("insCoName");
		polVal.remove("serCoName");
		if (out_insCompanyId > 0L) {
			polVal.put("iCompany", out_insCompanyId);
		}
		if (out_serCompanyId > 0L) {
			polVal.put("serviceComp", out_serCompanyId);
		}
		// Storing the inserted id makes the next save an update and clears the -11 marker.
		if (id <= 0L) {
			SQLiteDatabase m_db = TravelerUtils.getStepsDb();
			id = m_db.insert("IIP", null, polVal);
		}
		else {
			SQLiteDatabase m_db = TravelerUtils.getStepsDb();
			m_db.update("IIP", polVal, "_id=" + id, null);
		}
	}
	
	/**
	 * company 1 reads insCoName and any other value reads serCoName. Returns null when nothing
	 * should be written, which upsertCompany treats as no change.
	 */
	public final ContentValues buildCompanyValues(int company, ContentValues polVal, boolean saveRequested) {
		ContentValues is = null;
		Object coObj = polVal.get(company == 1 ? "insCoName" : "serCoName");
		String coName = coObj != null ? coObj.toString() : null;
		if (saveRequested || Traveler.hasText(coName)) {
			is = new ContentValues();
			is.put("name", coName);
			is.put("type", 1);
		}
		return is;
	}
}
