/*
 * BaseAdapter that shows each operator map's operatorName in operator_adapter_custom, for use in a
 * spinner. getItem returns the whole map, so the caller can read the other keys of the selected
 * operator.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.R;

/**
 * Spinner adapter for the operator rows read from the local operator table; each row shows its
 * operatorName.
 */
public class operator_adapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> operators;

    public operator_adapter(Context context, ArrayList<HashMap<String, String>> operators) {
        this.context = context;
        this.operators = operators;
    }

    @Override
    public int getCount() {
        return operators.size();
    }

    @Override
    public Object getItem(int position) {
        return operators.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an operator's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given. The name is set on every call, so a reused
        // view never keeps an earlier operator's name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.operator_adapter_custom, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.name);
        // A row missing operatorName shows blank but still counts and can still be selected.
        nameText.setText(operators.get(position).get("operatorName"));
        return convertView;
    }
}
