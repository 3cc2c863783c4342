/*
 * Main screen: a drawer-navigated list of travel cards, one TravelCardFragment per travel, shown
 * in cardPark. addTravelCards queries either all travels or the current and later ones, puts each
 * card in a TableRow whose id is the travel id plus 498176, and returns those row ids. The ids are
 * saved in the Bundle and the StepData array is retained, so a recreated activity rebuilds empty
 * rows for the restored fragments. Changes arrive by broadcast and by activity results; those that
 * can't be applied at once are kept in pending fields and applied in onResume. Cards are tagged
 * with their travel id, which is how addTravelCard and onResume find them.
 */
package syveno.com.traveler;

import zenvivik.IAlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.AlarmRecord;

import app.travel.StepData;
import app.travel.StepTypeDialog;
import app.travel.TravelCardFragment;

import com.google.android.material.navigation.NavigationView;

import syveno.com.traveler.gmap.actMaps;

@SuppressWarnings("unused")
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener,
    TravelCardFragment.TravelSelectListener,
    StepTypeDialog.OnStepTypeListener {

    /**
     * Listens for "com.syveno.traveler.change": flag 55 carries a travel to show as a card, and
     * flag 999 asks for a full reload. It is registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver changeReceiver;

    /**
     * Row ids returned by addTravelCards (travel id + 498176), saved across recreation; null when
     * no travel matched.
     */
    public long[] travelIds;
    public StepData[] travels;

    /**
     * Nonzero when a broadcast card arrived after state was saved, or when result code 55 came
     * back; onResume then calls addTravelCard with pendingTravel and clears it.
     */
    public long pendingCardTravelId;

    public StepData pendingTravel;

    /**
     * True between onSaveInstanceState and the next onResume; while it is set, broadcast cards are
     * deferred.
     */
    public boolean stateSaved;

    /**
     * Static, so the value is shared with later instances. True lists all travels, false only
     * current or later ones; it is read from "ShowOldTravels" in onCreate and changed from the
     * drawer.
     */
    public static boolean showOldTravels;

    /**
     * Set by broadcast flag 999; onResume then rebuilds the whole card list and clears the other
     * pending ids without applying them.
     */
    public boolean needsReload;

    /**
     * Set when result 77 reports a new travel; onResume adds its card straight into cardPark.
     */
    public long newTravelId;

    public boolean pickingForMap;

    /**
     * Travel deleted after result -111; onResume removes its card by tag.
     */
    public long pendingRemoveId;

    public final void openMap(long travelId, String name) {
        startActivity(new Intent(this, actMaps.class)
            .putExtra("TravelID", travelId)
            .putExtra("TrvName",name));
    }


    public final void addTravelCard(StepData trv) {
        TravelCardFragment travelCard =
            TravelCardFragment.newInstance(trv.name,
                trv.start, trv.startZone,
                trv.end, trv.endZone,
                trv.rowId);
        // The listener routes taps on the card to onTravelSelected.
        travelCard.listener = this;
        FragmentManager mgr = getSupportFragmentManager();
        // The card is looked up by its tag (the travel id), wherever it sits: a TableRow of
        // addTravelCards or cardPark itself. If a card exists it is replaced in its container.
        // Otherwise the card is added by tag only, with no container.
        Fragment oldCard = mgr.findFragmentByTag(Long.toString(trv.rowId));
        boolean alreadyExists = (oldCard != null);
        FragmentTransaction trn = mgr.beginTransaction();
        if (alreadyExists) {
            trn.remove(oldCard);
            // The new card takes the old card's container id, so it appears where the old one was.
            trn.add(oldCard.getId(),travelCard,Long.toString(trv.rowId));
        } else {
            trn.add(travelCard, Long.toString(trv.rowId));
        }
        trn.commit();
    }

    /**
     * Fills cardPark with one TableRow and one card per travel, and returns the row ids. It
     * returns null, with travels set to null, when no current or later travel exists.
     */
    public final long[] addTravelCards(LinearLayout cardPark) {
        if (showOldTravels) {
            travels = TravelerUtils.getTravels(-1);
        } else {
            long[] ids = TravelerUtils.findCurrentOrLaterTravelIds(System.currentTimeMillis());
            // A single id is fetched directly; several are read in one IN query sorted by start.
            switch (ids.length) {
                case 0:
                    travels = null;
                    break;
                case 1:
                    travels = TravelerUtils.getTravels(ids[0]);
                    break;
                default:
                    String sel = "SELECT * FROM travels WHERE _id IN (" + Traveler.joinLongs(ids) +
                        ") ORDER BY " + "start";
                    // Called before the static TravelerUtils.stepsDb is read directly; its return
                    // value is not used.
                    TravelerUtils.getStepsDb();
                    Cursor c = TravelerUtils.stepsDb.rawQuery(sel, null);
                    travels = TravelerUtils.readTravels(c);
                    c.close();
            }
        }
        long[] cardIds = null;
        if (travels == null) return null;
        // Each card sits in a TableRow whose id is the travel id plus 498176
        cardIds = new long[travels.length];
        for (int i = 0; i < travels.length; ++i) {
            // For example, travel 12 gets row id 498188.
            cardIds[i] = 498176 + travels[i].rowId;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        for (StepData trv : travels) {
            TableRow row = new TableRow(this);
            // Same offset as cardIds, so the ids saved in onCreate's Bundle recreate matching
            // rows.
            row.setId((int) trv.rowId + 498176);
            cardPark.addView(row);
            TravelCardFragment travelCard =
                TravelCardFragment.newInstance(trv.name,
                    trv.start, trv.startZone,
                    trv.end, trv.endZone,
                    trv.rowId);
            // Each card is placed in its new row and tagged with the plain travel id. All cards go
            // into one transaction, committed after every row is in cardPark.
            fragmentTransaction.replace((int) trv.rowId + 498176, travelCard, Long.toString(trv.rowId));
        }
        fragmentTransaction.commit();
        return cardIds;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        stateSaved = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The picture name comes from the stored path via Traveler.getNameFromPath and is resolved
        // as a drawable of this package; an empty preference keeps the layout's background.
        String curPicPath = sharedPref.getString("pref_background", "/sum_trv.");
        if (!curPicPath.equals("")) {
            int id = getResources().getIdentifier(Traveler.getNameFromPath(curPicPath),
                "drawable", this.getPackageName());
            findViewById(R.id.RL_one).setBackgroundResource(id);
        }

        showOldTravels = sharedPref.getBoolean("ShowOldTravels", true);

        LinearLayout cardPark = (LinearLayout) findViewById(R.id.cardPark);
        // On recreation only empty TableRows with the saved ids are added, so the restored card
        // fragments find their containers. travels comes back from the retained instance.
        if ((savedInstanceState != null) && (!needsReload)) {
            travelIds = savedInstanceState.getLongArray("TravelsIDs");
            if (travelIds != null) {
                for (long cardRowId : travelIds) {
                    TableRow row = new TableRow(this);
                    row.setId((int) cardRowId);
                    cardPark.addView(row);
                }
            }
            travels = (StepData[]) getLastCustomNonConfigurationInstance();
        } else {
            travelIds = addTravelCards(cardPark);
        }
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int kind = intent.getIntExtra("Flag", -1);
                if (kind == 55) {
                    MainActivity.this.pendingTravel = new StepData();
                    MainActivity.this.pendingTravel.rowId = intent.getLongExtra("TravelID",-1);
                    MainActivity.this.pendingTravel.start = intent.getLongExtra("Start",-1);
                    MainActivity.this.pendingTravel.end = intent.getLongExtra("End",-1);
                    MainActivity.this.pendingTravel.startZone = intent.getStringExtra("TzS");
                    MainActivity.this.pendingTravel.endZone = intent.getStringExtra("TzE");
                    MainActivity.this.pendingTravel.name =  intent.getStringExtra("Name");
                    // A fragment commit after onSaveInstanceState throws, so the card is deferred
                    // to onResume.
                    if (stateSaved) {
                        MainActivity.this.pendingCardTravelId =
                            MainActivity.this.pendingTravel.rowId;
                    } else {
                        MainActivity.this.addTravelCard(MainActivity.this.pendingTravel);
                    }
                }
                if (kind == 999) MainActivity.this.needsReload = true;
            }
        };
        IntentFilter filter = new IntentFilter("com.syveno.traveler.change");
        // Not exported: only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, changeReceiver, filter,
            ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.Add) {
            StepTypeDialog dlg = new StepTypeDialog();
            dlg.listener = this;
            dlg.show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        // A reload rebuilds cardPark from scratch and skips the remove and add steps below.
        if (needsReload) {
            LinearLayout cardPark = (LinearLayout) findViewById(R.id.cardPark);
            cardPark.removeAllViewsInLayout();
            travelIds = addTravelCards(cardPark);
            needsReload = false;
            pendingCardTravelId = 0;
            newTravelId = 0;
            pendingRemoveId = 0;
            return;
        }
        if (pendingRemoveId > 0) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tn = fm.beginTransaction();
            Fragment fg = fm.findFragmentByTag(Long.toString(pendingRemoveId));
            if (fg != null) tn.remove(fg);
            tn.commit();
            pendingRemoveId = 0;
        }
        if (newTravelId > 0) {
            FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
            StepData[] trv = TravelerUtils.getTravels(newTravelId);
            TravelCardFragment travelCard =
                TravelCardFragment.newInstance(trv[0].name,
                    trv[0].start, trv[0].startZone,
                    trv[0].end, trv[0].endZone, trv[0].rowId);
            travelCard.listener = this;
            // This card goes directly into cardPark, not inside a TableRow, tagged by travel id.
            trn.add(R.id.cardPark, travelCard, Long.toString(trv[0].rowId));
            trn.commit();
            newTravelId = 0;
        }
        if (pendingCardTravelId > 0) {
            // Uses the travel from the last flag-55 broadcast.
            addTravelCard(pendingTravel);
            pendingCardTravelId = 0;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Lets onCreate after a configuration change get travels without a query.
        return travels;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on, broadcast cards must wait for onResume.
        stateSaved = true;
        outState.putLongArray("TravelsIDs", travelIds);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(changeReceiver);
        TravelerUtils.closeDatabases();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // Dispatches on the result code set by the child activity rather than on the request code.
        switch (result) {
            case 77:
                if (data.getBooleanExtra("NewTravel", false)) {
                    newTravelId = data.getLongExtra("TravelID", -1);
                    // Start ActListSteps and show new travel
                    Intent intent = new Intent(MainActivity.this, ActListSteps.class);
                    intent.putExtra("TravelID", newTravelId);
                    startActivity(intent);
                }
                break;
            case 55:
                pendingCardTravelId = data.getLongExtra("TravelID", -1);
                break;
            case -111:
                long travelID = data.getLongExtra("TravelID", -1);
                // Alarms tied to the travel are deleted before the travel row; the id check guards
                // only the database delete.
                IAlService.deleteAlarms(this, AlarmRecord.getIdsByTravel(IAlService.getAllAlarms(this),
                    travelID, null));
                if (travelID > 0) {
                    TravelerUtils.deleteTravel(travelID);
                    pendingRemoveId = travelID;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTravelSelected(long travelID) {
        // After the drawer's maps entry, exactly one card tap opens the map instead of the step
        // list.
        if (pickingForMap) {
            pickingForMap = false;
            openMap(travelID, TravelerUtils.getTravels(travelID)[0].name);
            return;
        }
        Intent intent = new Intent(this, ActListSteps.class);
        intent.putExtra("TravelID", travelID);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onStepTypeSelected(int stepType) {
        Intent intent = new Intent(this, NewStep.class);
        intent.putExtra("sType", stepType);
        intent.putExtra("sID", -1l);
        startActivityForResult(intent, 77);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Both list entries rebuild cardPark in place with the new showOldTravels value.
        if (id == R.id.nav_all_travels) {
            showOldTravels = true;
            LinearLayout cardPark = (LinearLayout) findViewById(R.id.cardPark);
            cardPark.removeAllViewsInLayout();
            travelIds = addTravelCards(cardPark);
        } else if (id == R.id.nav_week_travels) {
            showOldTravels = false;
            LinearLayout cardPark = (LinearLayout) findViewById(R.id.cardPark);
            cardPark.removeAllViewsInLayout();
            travelIds = addTravelCards(cardPark);
        } else if (id == R.id.nav_maps) {
            // The next tap on a card opens that travel on the map.
            pickingForMap = true;
        } else if (id == R.id.nav_locations) {
            startActivity(
            (new Intent(this,
                    syveno.com.traveler.LocationManangerAct.class))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) );

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
