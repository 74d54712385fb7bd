/*
 * Binds a list of ImpactAlertsList rows to a ListView, one list_item_alert row each, showing
 * customer name and impact time. The list is held by reference, so changes to it show once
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

// Lists the rider's impact alerts: name and impact date and time a row
public class ImpactAlertsListAdapter extends BaseAdapter {

    private ArrayList<ImpactAlertsList> lstAlerts;
    private Context context;

    public ImpactAlertsListAdapter(ArrayList<ImpactAlertsList> lstAlerts, Context context) {
        this.lstAlerts = lstAlerts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstAlerts.size();
    }

    @Override
    public Object getItem(int position) {
        return lstAlerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Long alert id is unboxed here, so it must not be null.
        return lstAlerts.get(position).getIssueAlertId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the ListView has no recycled row; false leaves attaching the row
            // to the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_alert, parent, false);
        }
        // Both texts are set on every call so a recycled row never keeps another alert's values.
        ImpactAlertsList alert = lstAlerts.get(position);
        ((TextView) convertView.findViewById(R.id.txtAlertCustomerName)).setText(alert.getCustomerName());
        ((TextView) convertView.findViewById(R.id.txtAlertImpactDateTime)).setText(alert.getImpactDateTime());
        return convertView;
    }
}
