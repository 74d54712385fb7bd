/*
 * Binds a list of TravelHistoryList rows to a ListView, one list_item_travel row each, showing
 * start and end date. The list is held by reference, so changes to it show once
 * notifyDataSetChanged is called.
 */
package co.ralvonix.rider_safety.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.ralvonix.rider_safety.R;

import java.util.ArrayList;

// Lists the rider's travels: start and end a row
public class TravelHistoryListAdapter extends BaseAdapter {

    private ArrayList<TravelHistoryList> lstTravel;
    private Context context;

    public TravelHistoryListAdapter(ArrayList<TravelHistoryList> lstTravel, Context context) {
        this.lstTravel = lstTravel;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstTravel.size();
    }

    @Override
    public Object getItem(int position) {
        return lstTravel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Long travel id is unboxed here, so it must not be null.
        return lstTravel.get(position).getTravelId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row; false leaves attaching the row to the
            // ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_travel, parent, false);
        }
        // Both dates are set on every call so a reused row never keeps another travel's dates.
        TravelHistoryList travel = lstTravel.get(position);
        ((TextView) convertView.findViewById(R.id.txtTravelStartDate)).setText(travel.getTravelStartDate());
        ((TextView) convertView.findViewById(R.id.txtTravelEndDate)).setText(travel.getTravelEndDate());
        return convertView;
    }
}
