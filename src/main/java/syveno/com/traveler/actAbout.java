/*
 * Runs the About screen: on creation it fills in the version name and code, hides one label and
 * turns on the Up arrow. Taps on its links and buttons all come to onClick, which builds an Intent
 * for the chosen target and asks the package manager whether some app can handle it. Cases that
 * succeed break to a shared tail that starts the Intent, while the translation dialog, a failed
 * rating lookup and the locale label return early.
 */
package syveno.com.traveler;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.travel.ActivityStartListener;
import app.travel.DismissListener;

import java.util.Locale;

/**
* Активность О программе
*/
public class actAbout extends AppCompatActivity
implements View.OnClickListener {
public static final int DEFAULT_FLAGS = 0;

@Override
public void onCreate( Bundle savedInstanceState ) {
	super.onCreate( savedInstanceState );
	setContentView(R.layout.act_about);

	// The view with this id is hidden on every creation, so it never appears on this screen.
	View viewLanguage = findViewById( R.id.tvDeVersion );
	viewLanguage.setVisibility( View.GONE );

// выставить значение номера версии
	((TextView)findViewById( R.id.Version_Number )).setText( "0.9.36" );
	((TextView)findViewById( R.id.Version_Code )).setText( Integer.valueOf( 36 ).toString() );

	getSupportActionBar().setDisplayHomeAsUpEnabled( true );
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_act_about, menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action, and every other item, including Up,
			// goes to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
// обработка нажатий управляющых кнопок
public void onClick( View viewId ) {
	// startedOk decides the shared tail: true starts openIntent, and false shows the generic
	// err_call_web toast.
	boolean startedOk = false;
	Intent openIntent = null;
	switch ( viewId.getId() ) {
		case R.id.tvLic:
			openIntent = new Intent( this, actLicense.class );
			startedOk = true;
			break;
		case R.id.tvHowToUse:
			String addr = getString( R.string.abt_how2_link );
			openIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( addr ) );
			// If no installed app resolves the link, startedOk stays false and the tail shows the
			// toast instead of starting anything.
			startedOk = openIntent.resolveActivity( Traveler.appContext.getPackageManager() ) != null;
			break;
		case R.id.tvHelpTranslate: {
			boolean targetIntentIsOk;
			Uri uri = Uri.parse( getString( R.string.translate_service ) );
			openIntent = new Intent( Intent.ACTION_VIEW );
			openIntent.setData( uri );
			targetIntentIsOk = openIntent.resolveActivity( Traveler.appContext.getPackageManager() ) != null;
			AlertDialog.Builder alertDialog;
			// Both branches show the same instructions. Only when a handler exists does OK start
			// the Intent through ActivityStartListener; otherwise OK just dismisses the dialog.
			if ( targetIntentIsOk ) {
				alertDialog = new AlertDialog.Builder( this ).setTitle( R.string.help_trans_title_dialog )
					.setMessage( R.string.help_trans_instr )
					.setPositiveButton( R.string.ok, new ActivityStartListener( this, openIntent) );
			} else {
				alertDialog = new AlertDialog.Builder( this ).setTitle( R.string.help_trans_title_dialog )
					.setMessage( R.string.help_trans_instr )
					.setPositiveButton( R.string.ok, DismissListener.instance );
			}
			alertDialog.show();
			// интент запускается из диалога
			return;
		}

		case R.id.btn_rate_pls: {
			openIntent = new Intent( Intent.ACTION_VIEW );
			// The store app URI is tried first. If nothing resolves it, the same Intent is pointed
			// at the play_site web page and checked again.
			openIntent.setData( Uri.parse("market://details?id=syveno.com.traveler") );
			boolean call_ok = openIntent.resolveActivity( Traveler.appContext.getPackageManager() ) != null;
			if ( !call_ok ) {
				openIntent.setData( Uri.parse( getString( R.string.play_site ) ) );
				call_ok = openIntent.resolveActivity( Traveler.appContext.getPackageManager() ) != null;
			}

			// When neither target resolves, a rating-specific toast appears and the e-mail view is
			// revealed. The early return keeps the generic toast from showing as well.
			if ( !call_ok ) {
				Toast callFail = Toast.makeText( this, R.string.err_taking_rating, Toast.LENGTH_LONG );
				callFail.show();
				// Show Email
				TextView tvMyEmal = (TextView) findViewById( R.id.tvMyEmail );
				tvMyEmal.setVisibility( View.VISIBLE );
				return;
			}
			startedOk = true;
		}
		break;

		// Tapping the version label replaces its text with the default locale, for example en_US,
		// and skips the tail.
		case R.id.tvLabVer:
		((TextView)findViewById(R.id.tvLabVer)).setText( Locale.getDefault().toString() );
		return;

		// Ids not listed here are ignored and show no toast.
		default:
		return;
	}
	if ( startedOk ) {
		if ( openIntent != null ) {
			startActivity( openIntent );
		}
	} else {
		Toast no_apps = Toast.makeText( this, R.string.err_call_web, Toast.LENGTH_LONG );
		no_apps.show();
	}
}
}
