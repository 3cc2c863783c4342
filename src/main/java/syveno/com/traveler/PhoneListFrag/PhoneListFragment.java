/*
 * Shows the phone records of one type in a list whose height is stretched to fit every row. The
 * int flag serves both as the loader id and as the record type given to the host's queryRecords.
 * The loader runs that query on a worker thread, and onLoadFinished puts the cursor into the
 * adapter and resizes the list. All storage goes through the hosting activity, which onAttach
 * requires to implement PhoneListCallback. Edits return through onPhoneEdited, which writes
 * through the host and forces a reload. The field mode switches the buttons between dialing and
 * editing and survives recreation.
 */
package syveno.com.traveler.PhoneListFrag;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.phone.PhoneAddListener;
import app.phone.PhoneDeleteListener;
import app.phone.PhoneEditDialog;
import app.phone.PhoneItemClickListener;

import syveno.com.traveler.R;

public class PhoneListFragment
        extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, PhoneEditDialog.PhoneEditListener {

    /**
     * Record type shown by this list and also the loader id, read from the "Flag" argument in
     * onCreate.
     */
    public int flag;
    /**
     * 0 is the dial mode and 1 is the edit mode; setButtonsForMode leaves the buttons untouched
     * for any other value.
     */
    public int mode;
    public SimpleCursorAdapter adapter;
    public PhoneListCallback listener;
    /**
     * Read by onPhoneEdited: a positive value updates that record, while zero or a negative value
     * adds a new one.
     */
    public long recordId;

    public PhoneListFragment() {
        // Required empty public constructor
    }

    /**
     * Flag picks which records the list shows and is read back in onCreate; Title is optional and is only
     * set on the header when non-null.
     */
    public static PhoneListFragment newInstance(int rowsFlag, String title) {
        PhoneListFragment fragment = new PhoneListFragment();
        Bundle args = new Bundle();
        args.putInt("Flag", rowsFlag);
        args.putString("Title", title);
        fragment.setArguments(args);
        // The fragment object is kept across configuration changes of the activity, so its public
        // fields keep their values then.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setCursorAndResize(Cursor cursor) {
        // The adapter is null until onCreateView runs; changeCursor closes the previous cursor.
        if (adapter != null)
            adapter.changeCursor(cursor);
        getListView();
        // Height must be recomputed after every data change because the list is sized to its rows
        // rather than scrolling.
        setListViewHeightBasedOnChildren();
    }

    /**
     * Takes an explicit view so it can be called from onCreateView before getView() returns
     * anything. Returns false only when no view is available, and true otherwise, including for
     * unknown modes.
     */
    public final boolean setButtonsForMode(int mode, View view) {

        if (view == null)
            view = getView();

        if (view == null) {
            return false;
        }

        AppCompatImageButton dial = (AppCompatImageButton) view.findViewById(R.id.ibDial);
        View add = view.findViewById(R.id.ibAdd);
        View delete = view.findViewById(R.id.ibDel);

        switch (mode) {
            case 0:
                dial.setImageResource(android.R.drawable.sym_call_outgoing);
                add.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                break;
            case 1:
                dial.setImageResource(android.R.drawable.ic_menu_edit);
                add.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Fits the list to all its rows. Each row is built and measured with an unspecified size to
     * get its natural height, and the heights are summed with the padding and the dividers between
     * rows. Example: 3 rows of 48px, 16px of total padding and a 2px divider give 16 + 144 + 2*2 =
     * 164. An empty adapter gives padding only, because max(0, -1) is 0.
     */
    private void setListViewHeightBasedOnChildren() {
        ListView listView = getListView();
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            // Only ViewGroup rows get wrap_content params; measure(0, 0) passes UNSPECIFIED specs
            // so each row reports its own height.
            if (view instanceof ViewGroup)
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes arguments were set, as newInstance does.
        flag = bundle.getInt("Flag");
        // A fresh fragment starts in mode 0; after recreation the mode saved in onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            mode = 0;
        } else {
            mode = savedInstanceState.getInt("Mode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_phone_list, container, false);

        String[] from = {"descr", "num"};
        int[] to = {R.id.tvDesc, R.id.tvPhone};
        // Starts with no cursor until the loader delivers one; descr and num fill tvDesc and
        // tvPhone. CursorAdapter also needs an _id column, and flag 0 means the adapter neither
        // requeries nor observes on its own.
        adapter = new SimpleCursorAdapter(getContext(), R.layout.fr_phone_list_item, null, from, to, 0);
        setListAdapter(adapter);
        FragmentActivity activity = getActivity();

        // The activity's LoaderManager is used with flag as the id, so lists of different types
        // get separate loaders. initLoader reuses an existing loader with that id and redelivers
        // its data.
        LoaderManager
                .getInstance(activity)
                .initLoader(
                        flag,
                        null,
                        this
                );

        view.findViewById(R.id.ibDial).setOnClickListener(new PhoneItemClickListener(this));
        view.findViewById(R.id.ibAdd).setOnClickListener(new PhoneAddListener(this));
        view.findViewById(R.id.ibDel).setOnClickListener(new PhoneDeleteListener(this));
        // The view is passed in because getView() is still null here.
        setButtonsForMode(mode, view);
        String title = getArguments().getString("Title");
        if (title != null) {
            TextView tv = view.findViewById(R.id.tvTitle);
            tv.setText(title);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A positive recordId edits that record; otherwise a new record of this list's type is added.
     * listener is non-null only between onAttach and onDetach.
     */
    @Override
    public void onPhoneEdited(String name, String phone) {
        // Both calls go through listener, so they depend on the fragment being attached.
        if (recordId > 0)
            listener.updateRecord(recordId, name, phone);
        else
            listener.addRecord(flag, name, phone);
        // The loader does not watch the data itself, so this call is what makes it query again and
        // refresh the list. It relies on the loader created in onCreateView under the same id.
        LoaderManager.getInstance(getActivity()).getLoader(flag).onContentChanged();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every finished load resets the cursor and the list height.
        setCursorAndResize((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the callback fail right away on attach instead of later on
        // first use.
        if (context instanceof PhoneListCallback)
            listener = (PhoneListCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnPhoneListFrListener");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the same "Mode" key that onCreate reads back.
        savedInstanceState.putInt("Mode", mode);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id is the flag passed to initLoader; the listener held at this moment is captured by the
        // loader.
        return new PhoneCursorLoader(getContext(), listener, id);
    }

    // Контейнеры должны реализовать возвращаемый интерфейс
    // для обеспечения коммуникации между фрагментом и активити
    public interface PhoneListCallback {
        /**
         * type is the same value as the fragment's flag.
         */
        void addRecord(int type, String desc, String num);

        void updateRecord(long id, String desc, String num);

        void deleteRecord(long id);

        /**
         * Called from the loader's worker thread, so the host must be able to query off the main
         * thread.
         */
        Cursor queryRecords(int type);
    }

    //Loader для заполнения номерами ListView
    public static class PhoneCursorLoader extends CursorLoader {

        public PhoneListCallback callback;
        public int flag;

        /**
         * Holds the callback and the record type used by each background load.
         */
        public PhoneCursorLoader(Context context, PhoneListCallback callback, int flag) {
            super(context);
            this.flag = flag;
            this.callback = callback;
        }

        @Override
        public Cursor loadInBackground() {
            // Replaces CursorLoader's ContentResolver query with the host's query, so no content
            // observer is registered and reloads happen only on request.
            return callback.queryRecords(flag);
        }
    }

}
