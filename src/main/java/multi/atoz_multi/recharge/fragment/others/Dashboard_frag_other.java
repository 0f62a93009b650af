/*
 * Builds the "Quick Pay" home screen: four tiles, each opening a new instance of another fragment
 * through Dashboard.load_fragment. A ViewFlipper is filled with one TextView per entry of the
 * "holiday_array" JSON kept in shared preferences. Each entry shows a formatted date, a blank line
 * and its message. The tiles are wired after the list is built, so a bad stored list does not stop
 * navigation.
 */
package multi.atoz_multi.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment {

    View rootView;
    RelativeLayout revertLayout,transferReportLayout,sendBalanceLayout,userListLayout;
    Dashboard dashboard;
    SharedPreferences preferences;
    JSONArray holidayArray;
    /**
     * Takes a count of seconds since the epoch, which must be a String because of the cast, and
     * multiplies it by 1000 for Calendar. For example, "86400" becomes 86400000 ms, shown as
     * "Jan-02-1970, Friday " when the device time zone is UTC.
     */
    public String getDate(CharSequence s) {

        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
        return date;
    }
    ViewFlipper viewFlipper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_new,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        viewFlipper = (ViewFlipper)rootView.findViewById(R.id.viewflipper);
        revertLayout = (RelativeLayout)rootView.findViewById(R.id.revert);
        transferReportLayout = (RelativeLayout)rootView.findViewById(R.id.transfer_report);
        sendBalanceLayout = (RelativeLayout)rootView.findViewById(R.id.send_balance);
        userListLayout = (RelativeLayout)rootView.findViewById(R.id.user_list);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Quick Pay");
        dashboard.heading.setTextSize(14);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // Each element must be an object with "dateTime" and "message". A parse error or a
            // missing key prints a stack trace, and any later entries are not added.
            holidayArray = new JSONArray(preferences.getString("holiday_array", null));
            for(int i = 0; i < holidayArray.length(); i++){
                String dateString = getDate(holidayArray.getJSONObject(i).getString("dateTime").toString()) + "\n\n" + holidayArray.getJSONObject(i).getString("message").toString();
                Spannable spannable = new SpannableString(dateString);
                // Enlarges the first 11 characters, which is the length of an "MMM-dd-yyyy" date
                // such as "Jan-02-1970"; the weekday and the message keep the normal size.
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0,11, 0);
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(spannable);
                textView.setTextSize(17f);
                textView.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(textView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tap creates a fresh fragment, so the next screen starts from empty state.
        revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revert_balance revert = new revert_balance();
                ((Dashboard) getActivity()).load_fragment(revert);
            }
        });
        transferReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_transfer_report transferreport = new frag_transfer_report();
                ((Dashboard) getActivity()).load_fragment(transferreport);
            }
        });

        sendBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Balance_transfer balanceTransfer = new Balance_transfer();
                ((Dashboard) getActivity()).load_fragment(balanceTransfer);
            }
        });
        userListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_user_list userList = new frag_user_list();
                ((Dashboard) getActivity()).load_fragment(userList);
            }
        });
        return rootView;
    }
}
