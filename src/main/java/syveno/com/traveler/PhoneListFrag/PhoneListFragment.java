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

import c.b.i.l_2;
import c.l.a.e0;
import c.l.a.e_2;
import c.o.a.a_2;
import c.o.b.b_2;
import c.o.b.c_2;

import app.phone.PhoneAddListener;
import app.phone.PhoneDeleteListener;
import app.phone.PhoneEditDialog;
import app.phone.PhoneItemClickListener;

import syveno.com.traveler.R;

public class PhoneListFragment
        extends e0
        implements a_2.a_3, PhoneEditDialog.PhoneEditListener {

    public int flag;
    public int mode;
    public SimpleCursorAdapter adapter;
    public PhoneListCallback listener;
    public long recordId;

    public PhoneListFragment() {
        // Required empty public constructor
    }

    /**
     * Flag picks which records the list shows and is read back in N; Title is optional and is only
     * set on the header when non-null.
     */
    public static PhoneListFragment newInstance(int rowsFlag, String title) {
        PhoneListFragment fragment = new PhoneListFragment();
        Bundle args = new Bundle();
        args.putInt("Flag", rowsFlag);
        args.putString("Title", title);
        fragment.v0(args);
        fragment.B0(true);
        return fragment;
    }

    /**
     * The adapter is null until the view is created; the height is recomputed after every cursor
     * change so the list shows all rows.
     */
    public void setCursorAndResize(Cursor cursor) {
        if (adapter != null)
            adapter.changeCursor(cursor);
        E0();
        setListViewHeightBasedOnChildren();
    }

    /**
     * Mode 0 shows a call icon and hides add and delete; mode 1 shows an edit icon with both
     * visible; other modes change nothing. Returns false only when there is no view.
     */
    public final boolean setButtonsForMode(int mode, View view) {

        if (view == null)
            view = I;

        if (view == null) {
            return false;
        }

        l_2 dial = (l_2) view.findViewById(R.id.ibDial);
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
     * Sets the list height to fit every row: padding plus each row's measured height plus one
     * divider between each pair. Example: 3 rows of 48px with 1px dividers and no padding give
     * 146px.
     */
    private void setListViewHeightBasedOnChildren() {
        ListView listView = b0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            if (view instanceof ViewGroup)
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero specs are UNSPECIFIED, so each row reports its natural height regardless of the
            // list's width.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void N(Bundle savedInstanceState) {
        super.N(savedInstanceState);
        Bundle bundle = h;
        flag = bundle.getInt("Flag");
        // A fresh fragment starts in mode 0; after recreation the mode saved in i0 is restored.
        if (savedInstanceState == null) {
            mode = 0;
        } else {
            mode = savedInstanceState.getInt("Mode", 0);
        }
    }

    @Override
    public View R(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_phone_list, container, false);

        String[] from = {"descr", "num"};
        int[] to = {R.id.tvDesc, R.id.tvPhone};
        adapter = new SimpleCursorAdapter(k(), R.layout.fr_phone_list_item, null, from, to, flag);
        G0(adapter);
        e_2 activity = d();

        a_2
                .b(activity)
                .d(
                        flag,
                        null,
                        this
                );

        view.findViewById(R.id.ibDial).setOnClickListener(new PhoneItemClickListener(this));
        view.findViewById(R.id.ibAdd).setOnClickListener(new PhoneAddListener(this));
        view.findViewById(R.id.ibDel).setOnClickListener(new PhoneDeleteListener(this));
        setButtonsForMode(mode, view);
        String title = h.getString("Title");
        if (title != null) {
            TextView tv = view.findViewById(R.id.tvTitle);
            tv.setText(title);
        }
        return view;
    }

    @Override
    public void U() {
        super.U();
        listener = null;
    }

    /**
     * A positive recordId edits that record; otherwise a new record of this list's type is added.
     * listener is non-null only between K and U.
     */
    @Override
    public void onPhoneEdited(String name, String phone) {
        if (recordId > 0)
            listener.updateRecord(recordId, name, phone);
        else
            listener.addRecord(flag, name, phone);
        a_2.b(d()).c(flag).d();

    }

    @Override
    public void m(c_2 loader, Object data) {
        setCursorAndResize((Cursor) data);
    }

    @Override
    public void C(c_2 loader) {
    }

    /**
     * The host must implement PhoneListCallback; any other host fails on attach.
     */
    @Override
    public void K(Context context) {
        super.K(context);
        if (context instanceof PhoneListCallback)
            listener = (PhoneListCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnPhoneListFrListener");
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        savedInstanceState.putInt("Mode", mode);
    }

    /**
     * The id given here becomes the record type the loader queries.
     */
    @Override
    public c_2<Cursor> s(int id, Bundle args) {
        return new PhoneCursorLoader(k(), listener, id);
    }

    // Контейнеры должны реализовать возвращаемый интерфейс
    // для обеспечения коммуникации между фрагментом и активити
    public interface PhoneListCallback {
        void addRecord(int type, String num, String desc);

        void updateRecord(long id, String num, String desc);

        void deleteRecord(long id);

        Cursor queryRecords(int type);
    }

    //Loader для заполнения номерами ListView
    public static class PhoneCursorLoader extends b_2 {

        public PhoneListCallback callback;
        public int flag;

        public PhoneCursorLoader(Context context, PhoneListCallback callback, int flag) {
            super(context);
            this.flag = flag;
            this.callback = callback;
        }

        @Override
        public Object l() {
            return callback.queryRecords(flag);
        }
    }

}
