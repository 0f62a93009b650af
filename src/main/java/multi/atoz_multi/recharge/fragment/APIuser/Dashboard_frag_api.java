/*
 * Builds the Quick Pay dashboard screen. It sets the Dashboard heading, then reads a JSON array
 * saved under "holiday_array" in the "Mypreference" preferences. It adds one white TextView per
 * entry to a ViewFlipper, each showing the entry's formatted dateTime above its message.
 */
package multi.atoz_multi.recharge.fragment.APIuser;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_api extends Fragment {
    Dashboard dashboard;
    ViewFlipper viewFlipper;
    JSONArray holidayArray;
    SharedPreferences preferences;

    View rootView;
    /**
     * Treats s as Unix seconds and formats month-day-year plus weekday, so "0" in UTC gives
     * "Jan-01-1970, Thursday "; the month-day-year part is 11 characters when the month
     * abbreviation has three letters.
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();

        return date;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_api, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Quick Pay");
        dashboard.heading.setTextSize(14);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);

        try {
            // Any JSON error stops the loop and is logged, so entries before the bad one stay in
            // the flipper; each entry needs dateTime and message.
            holidayArray = new JSONArray(preferences.getString("holiday_array", null));
            for (int i = 0; i < holidayArray.length(); i++) {

                String date = getDate((holidayArray.getJSONObject(i).getString("dateTime").toString()));
                String message = holidayArray.getJSONObject(i).getString("message").toString();

                String str = date + "\n\n" + message;

                SpannableString ss = new SpannableString(str);
                // Enlarges the first 11 characters, the month-day-year part such as "Jan-01-1970",
                // to 1.7 times the 17sp text size set below, about 28.9sp.
                ss.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0); // set size
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(ss);
                textView.setTextSize(17);
                textView.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(textView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;


    }
}
