/*
 * Reads and writes rows of the companies table through the database returned by
 * TravelerUtils.getStepsDb(). Each method fetches that database on its own call, so the repository
 * itself holds no state.
 */
package app.insurance.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import syveno.com.traveler.TravelerUtils;

/**
 * Insurance companies repository.
 */
public class CompanyRepository {
	
	/**
	 * Holds the ids of an insurer row and a service-company row created as a pair. Being an inner
	 * class, it is built through an existing repository, as in repo.new CompanyIdPair().
	 */
	public class CompanyIdPair {
		public long insurerId;
		public long serviceId;
	}

	public CompanyRepository() {
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertCompany(ContentValues insVals) {
		SQLiteDatabase db = TravelerUtils.getStepsDb();
		return db.insert("companies", null, insVals);
	}
	
	static final private String SQL_COMPANY_NAME_BY_ID = "SELECT name FROM companies WHERE _id=";
	
	
	
	/**
	 * Get company name by id, or an empty string if there is none.
	 */
	public String getCompanyName(long idCompany) {
		String company;
		// The numeric id is appended straight into the SQL, so an id of 7 gives "... WHERE _id=7".
		String query = SQL_COMPANY_NAME_BY_ID + idCompany;
		SQLiteDatabase db = TravelerUtils.getStepsDb();
		Cursor dataCursor = db.rawQuery(query, null);
		if (dataCursor.moveToFirst()) {
			int colIdx = dataCursor.getColumnIndex("name");
			// An absent name column yields "" rather than an exception.
			company = colIdx > -1? dataCursor.getString(colIdx): "";
		}
		else {
			company = "";
		}
		// The cursor is closed on both branches before returning.
		dataCursor.close();
		return company; 
	}
}
