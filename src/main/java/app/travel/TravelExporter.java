/*
 * Builds an export archive of chosen travels in a background AsyncTask. exportTravels joins the
 * ids into strings and starts ExportTask. In turn, ExportTask attaches the steps, alarm and
 * location databases to a temporary SQLite database held by dbHelper, copies the matching rows
 * with INSERT OR REPLACE, and detaches each one. With attachments on, it gives colliding file
 * names unique ones, rewrites their uri in the copy and gathers the readable files. It then closes
 * the temporary database, writes it first and the files after it through TravelerUtils.exportZip
 * to uri, deletes the temporary file, and reports progress and the result to the listener.
 */
package app.travel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.attachment.AttachmentLoader;
import app.travel.archive.ImportFile;
import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.Traveler;

/**
 * Exports travels in a background task: copies the selected travels with their steps,
 * coordinates and alarms, cities without a geonameid and optionally attachments into a
 * temporary database, then writes it together with the attachment files to the target uri.
 */
public class TravelExporter
{
	public interface ExportCallback
	{
	}

	public Uri uri;
	public ContentResolver resolver;
	public Exporter.DbHelper dbHelper;
	public StepEventListener listener;

	public TravelExporter(Uri uri, ContentResolver resolver)
	{
		this.uri = uri;
		this.resolver = resolver;
		// This database name must match the one looked up through getDatabasePath near the end of
		// the export, since that file is the one archived and deleted.
		dbHelper = new Exporter.DbHelper(Traveler.appContext,
				"exp_tmp.db", 2);
	}

	/**
	 * The joined ids are spliced into SQL IN lists; a null locations array exports every city
	 * without a geonameid. The flag is passed as "1" or "0" because the task takes only String
	 * parameters.
	 */
	public void exportTravels(long[] travels, long[] locations, boolean attachments)
	{
		String t_sub = null, l_sub = null;
		t_sub = Traveler.joinLongs(travels);
		if (locations != null) l_sub = Traveler.joinLongs(locations);
		new ExportTask().execute(t_sub, l_sub, attachments ? "1" : "0");
	}

	/**
	 * Runs the export in the background and reports its progress to the listener.
	 */
	public class ExportTask extends AsyncTask<String, Integer, Boolean>
	{
		public ExportTask()
		{
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// The listener gets onDismissed before the background work, onIndexChanged for each
			// published progress value and onSelectionChanged with the result, all on the UI
			// thread.
			if (listener != null) listener.onDismissed();
		}

		public void scaleProgress(int amount)
		{
			// Integer division: amount 7 gives 35 / 7 + 60 = 65, amount 1 gives 95, and amount 0
			// throws ArithmeticException.
			publishProgress(35 / amount + 60);
		}

		@Override
		public void onProgressUpdate(Integer[] values)
		{
			super.onProgressUpdate(values);
			if (listener != null) listener.onIndexChanged(values[0]);
		}

		@Override
		public void onPostExecute(Boolean aBoolean)
		{
			super.onPostExecute(aBoolean);
			if (listener != null) listener.onSelectionChanged(aBoolean);
		}

		@Override
		public Boolean doInBackground(String[] params)
		{
			// params holds the joined travel ids, the joined location ids or null, and the
			// attachment flag. Without travel ids the travel, step, coordinate and alarm copies
			// are skipped, but cities are still exported. The result is true only when the archive
			// was written.
			boolean b = false;
			if (params != null)
			{
				if (params[0] != null)
				{
					String sub = params[0];
					String copyTravelsSql, copyStepsSql, copyCoordsSql;

					copyTravelsSql = "INSERT OR REPLACE INTO " + "travels SELECT *"
							+

							" FROM " + "cSteps" + ".travels" +
							" WHERE " + "cSteps" + "." + "travels" + "."
							+
							BaseColumns._ID + " IN (" +
							sub + ")";
					// steps.db is reachable under the alias cSteps until detached
					TravelerUtils.attachDatabase(dbHelper.getDb(), "steps.db",
							"cSteps");
					// Each copy reads through an alias, so it must run between its attach and
					// detach; INSERT OR REPLACE overwrites rows with an existing key instead of
					// failing.
					dbHelper.getDb().execSQL(copyTravelsSql);
					//Copy to export db the steps of the selected travels
					copyStepsSql = "INSERT OR REPLACE INTO " + "steps SELECT *"
							+
							" FROM cSteps.steps" +
							" WHERE " + "cSteps.steps" + "." +
							"travel_id" + " IN (" +
							sub + ")";
					dbHelper.getDb().execSQL(copyStepsSql);
					// coordinates referenced as start or end of those steps
					copyCoordsSql = "INSERT OR REPLACE INTO " + "d4Coord SELECT *"
							+
							" FROM cSteps.d4Coord" +
							" WHERE " + "cSteps.d4Coord" + "." +
							BaseColumns._ID +
							" IN (SELECT cSteps.steps." + "d4Coord_out" +
							" FROM cSteps.steps WHERE cSteps.steps." +
							"travel_id" + " IN (" +
							sub + ")" +
							" UNION SELECT " +
							"cSteps.steps." +
							"d4Coord_in" +
							" FROM cSteps.steps WHERE cSteps.steps." +
							"travel_id" + " IN (" +
							sub + "))";
					// The UNION gathers both start and end coordinate ids of the chosen steps,
					// with no duplicates.
					dbHelper.getDb().execSQL(copyCoordsSql);
					TravelerUtils.detachDatabase(dbHelper.getDb(), "cSteps");

					//Copy to export db the alarms of the selected travels
					String copyAlarmsSql;
					copyAlarmsSql = "INSERT OR REPLACE INTO " + "alcl SELECT *"
							+
							" FROM cAlarm.alcl" +
							" WHERE " + "cAlarm.alcl" + "." + "travelID" +
							" IN (" +
							sub + ")";
					TravelerUtils.attachDatabase(dbHelper.getDb(), "alclock.db",
							"cAlarm");
					// A failed alarm copy is only printed and the export goes on without alarms;
					// SQLExceptions from the other copies leave doInBackground.
					try
					{
						dbHelper.getDb().execSQL(copyAlarmsSql);
					}
					catch(SQLException sE)
					{
						sE.printStackTrace();
					}
					TravelerUtils.detachDatabase(dbHelper.getDb(), "cAlarm");

				}
				// Progress goes to 33 after travel data, 50 after cities, 60 after attachment rows
				// and 100 only on success.
				publishProgress(33);
				String locations = params[1];

				// Only cities whose geonameid is NULL are copied, narrowed to the given location
				// ids when there are any.
				String citiesSql = "INSERT OR REPLACE INTO cities SELECT * FROM " +
						"cLoc" + ".cities " +
						"WHERE " + "cLoc" + ".cities.geonameid IS NULL" +
						(locations != null ?
								" AND " + "cLoc" + ".cities." + BaseColumns._ID + " IN (" + locations + ")" :
								"");
				TravelerUtils.attachDatabase(dbHelper.getDb(), "locations.db", "cLoc");
				dbHelper.getDb().execSQL(citiesSql);
				TravelerUtils.detachDatabase(dbHelper.getDb(), "cLoc");
				publishProgress(50);
				String attachments_str = params[2];
				boolean attachments = false;
				try
				{
					// "1" enables attachments; "0" or a string that is not a number leaves them
					// off.
					if(Integer.parseInt(attachments_str) > 0)
						attachments = true;
				}
				catch(NumberFormatException nfE)
				{
					// not a number: export without attachments
				}
				if(attachments)
				{
					String attachment_sql = "INSERT OR REPLACE INTO attachments SELECT * FROM cSteps.attachments" +
							" WHERE cSteps.attachments.travel_id IN (" +
							params[0] + ")";

					TravelerUtils.attachDatabase(dbHelper.getDb(), "steps.db", "cSteps");
					dbHelper.getDb().execSQL(attachment_sql);
					TravelerUtils.detachDatabase(dbHelper.getDb(), "cSteps");
				}
				publishProgress(60);

				// The path is taken while the database is still open, for the delete after the
				// archive is written.
				File dbFile = new File(dbHelper.getDb().getPath());
				SourceHolder holder = new SourceHolder(this);

				ArrayList<ImportFile> files = null;
				if(attachments)
				{

					Cursor c_att;
					// GROUP BY uri yields one Attachment per distinct uri, so each file is named
					// and archived once.
					c_att = dbHelper.getDb().rawQuery("SELECT * FROM attachments GROUP BY uri", null);
					AttachmentLoader.Attachment attachment;
					ArrayList<AttachmentLoader.Attachment> attachmentList = new AttachmentLoader().loadAttachments(c_att);
					HashMap<Long, String> newNameById = new HashMap<Long, String>(0);
					HashSet<String> map = new HashSet<String>();
					Iterator<AttachmentLoader.Attachment> it = attachmentList.iterator();

					// give every attachment a file name that is unique ignoring case
					while(it.hasNext())
					{
						attachment = it.next();
						String last = attachment.uri.getLastPathSegment();
						if(last != null)
						{
							// Names are compared in lower case, so "photo.jpg" and "Photo.JPG"
							// collide.
							if(map.contains(last.toLowerCase()) == false)
							{
								//ok
								map.add(last.toLowerCase());
							}
							else
							{
								int extensionDot = last.lastIndexOf('.');
								// A name with no dot gets an empty extension, so "notes" becomes
								// "notes-1".
								if(extensionDot < 0) extensionDot = last.length();
								String baseName = last.substring(0, extensionDot);
								String dotExtension = last.substring(extensionDot);
								String name = null;
								int i = 0;
								// A base name longer than 248 characters is cut to its last three
								// characters before numbering.
								if(baseName.length() > 248)
								{
									baseName = baseName.substring(baseName.length() - 3);
								}
								// The counter rises until the lower-cased candidate is free: after
								// "photo.jpg" and a renamed "Photo-1.JPG", a third "photo.jpg"
								// becomes "photo-2.jpg".
								do
								{
									name = baseName + "-" + ++i + dotExtension;
								} while(map.contains(name.toLowerCase()));
								if(name != null)
								{
									newNameById.put(attachment.id, name);
									map.add(name.toLowerCase());
								}
								else
								{
									new FileNotFoundException("Can't create valid name for uri");
									Log.e("Traveler", "Can't create valid name for uri: " + attachment.uri);
								}
							}
						}
						else
						{
							new FileNotFoundException("Can't create valid name for uri");
							Log.e("Traveler", "Can't create valid name for uri: " + attachment.uri);
						}
					}
					ContentValues cv=new ContentValues(1);
					// The export database stores the new name in uri, so it matches the file name
					// written next to it.
					// Every row sharing a renamed file takes the new name.
					for(long id:newNameById.keySet())
					{
						cv.put("uri", newNameById.get(id));
						// The id is bound as a string argument to the subquery, which resolves it
						// to that row's current uri.
						dbHelper.getDb().update("attachments", cv, "uri=(SELECT uri FROM attachments WHERE " + BaseColumns._ID + "=?)", new String[] {Long.toString(id)});
					}
					files = new ArrayList<ImportFile>(attachmentList.size());
					for(AttachmentLoader.Attachment a : attachmentList)
					{
						// Renamed attachments use their new name as entry name; the others keep
						// the last path segment of their uri.
						files.add(a.toUploadItem(newNameById.containsKey(a.id)?newNameById.get(a.id):a.uri.getLastPathSegment(),null,0));
					}
					// drop attachment files that can't be read
					ArrayList<ImportFile> skippedFiles = new ArrayList<ImportFile>(0);
					Iterator<ImportFile> fileIterator = files.listIterator();
					while(fileIterator.hasNext())
					{
						ImportFile f = fileIterator.next();
						File test = new File(f.path);
						// A readable regular file gets its byte length as size; anything else goes
						// to skippedFiles and is removed through the iterator, which avoids a
						// ConcurrentModificationException.
						if((test.exists() && test.isFile() && test.canRead()))
						{
							f.size = test.length();
						}
						else
						{
							skippedFiles.add(f);
							fileIterator.remove();
						}
					}
				}else{files=new ArrayList<ImportFile>(1);}
				// The database is closed before its file is measured and archived.
				if(dbHelper.getDb().isOpen())
					dbHelper.getDb().close();
				Context ctx = Traveler.appContext;
				File f = ctx.getDatabasePath("exp_tmp.db");
				String tmpName = f.getAbsolutePath();
				ImportFile dbEntry = new ImportFile(
						tmpName,
						"mp7x5j9q.hht",
						true, "HH.Traveler", "HH.Traveler".getBytes(), 0, 0);
				// A missing or unreadable database file is recorded in dbEntry.error rather than
				// thrown, and size is set only when the file can be read.
				if((dbEntry.path != null) && (dbEntry.path.isEmpty() == false))
				{
					File dbEntryFile = new File(dbEntry.path);
					if(dbEntryFile.exists() == false)
					{
						dbEntry.error = new FileNotFoundException();
					}
					else if(dbEntryFile.canRead())
					{
						dbEntry.size = dbEntryFile.length();
					}
					else
					{
						dbEntry.error = new IOException("Can't read.");
					}
				}
				else
				{
					dbEntry.error = new FileNotFoundException();
				}
				// the temporary database goes first
				files.add(0, dbEntry);
				// The summed size of all entries goes to ProgressReporter along with holder, which
				// wraps this task.
				long size = TravelerUtils.totalSize(files);
				ProgressReporter prog = new ProgressReporter(holder, size);
				try
				{
					TravelerUtils.exportZip(files, resolver, uri, prog);
					b = true;
				}
				catch(IOException e)
				{
					Log.e("Traveler", "createExportFile() error. With Att=" + attachments, e);
					b = false;
				}
				// The temporary file is deleted whether or not writing succeeded, since
				// IOException is caught above.
				dbFile.delete();
				if(b)
				{
					publishProgress(100);
				}
			}

			return b;
		}
	}
}
