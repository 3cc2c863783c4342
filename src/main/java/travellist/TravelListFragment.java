package travellist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import syveno.com.traveler.R;

/**
 * Shows the travels of an import file with a check box each and one to check them all. The
 * hosting activity is the TravelListAdapter.Listener.
 */
public class TravelListFragment extends Fragment {

    public ArrayList items;
    public TravelListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keeps the list over a configuration change
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_travel_list, container, false);
        final TravelListAdapter.Listener listener = getActivity() instanceof TravelListAdapter.Listener
                ? (TravelListAdapter.Listener) getActivity() : null;
        adapter = new TravelListAdapter(listener, items);
        ((ListView) view.findViewById(R.id.lvTravels)).setAdapter(adapter);
        CheckBox cbAll = view.findViewById(R.id.cbAllTravels);
        cbAll.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onAllChecked(checked);
            }
            adapter.notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }
}
