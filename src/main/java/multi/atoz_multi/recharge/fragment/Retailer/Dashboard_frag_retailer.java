/*
 * Builds the retailer home screen: a grid of tiles plus a rotating strip of holiday messages,
 * hosted by the Dashboard activity. On each view creation it sets the activity heading, sets the
 * static frag_sendpayment_request.request_for, and fills the ViewFlipper with one TextView per
 * entry of a JSON array read from shared preferences. Each tile click creates a new fragment and
 * hands it to Dashboard.load_fragment. The two report tiles first write static fields,
 * account_report_.request_for and this class's request_from, and only then create account_report_,
 * so any value set there is already in place when that fragment is built.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.fragment.common.account_report_;
import multi.atoz_multi.recharge.fragment.common.change_password;
import multi.atoz_multi.recharge.fragment.common.frag_sendpayment_request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_frag_retailer extends Fragment
{
    View rootView;
    RelativeLayout ledgerLayout,prepaidLayout,postpaidLayout,dthLayout,electricityLayout,utilityLayout,
            moneyTransferLayout,rechargeLayout,passwordLayout,manipurBillLayout,gasLayout,waterLayout,busLayout;
    ViewFlipper holidayFlipper;
    SharedPreferences preferences;
    /**
     * Parsed from the "ret_holiday_array" preference string each time the view is created; holds
     * objects that carry a "message" key.
     */
    JSONArray holidayArray;
    /**
     * Static, so the report screen opened from here can tell where it was launched from. The
     * ledger and utility tiles set it to "dashboard", the drawer's account report item to "menu".
     */
    public static String request_from;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.dashboard_retailer_new,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");


        prepaidLayout = rootView.findViewById(R.id.prepaid);
        postpaidLayout = rootView.findViewById(R.id.postpaid);
        dthLayout = rootView.findViewById(R.id.dth_);
        electricityLayout = rootView.findViewById(R.id.electricity);
        manipurBillLayout = rootView.findViewById(R.id.manipurBill);
        moneyTransferLayout = rootView.findViewById(R.id.moneytransfer);
        utilityLayout = rootView.findViewById(R.id.utility);
        ledgerLayout = rootView.findViewById(R.id.ledger);
        rechargeLayout = rootView.findViewById(R.id.recharge);
        passwordLayout = rootView.findViewById(R.id.password);
        gasLayout = rootView.findViewById(R.id.gasbill);
        waterLayout = rootView.findViewById(R.id.water);
        busLayout = rootView.findViewById(R.id.bus);
        holidayFlipper = rootView.findViewById(R.id.viewflipper);

        // The cast requires the host activity to be a Dashboard; any other host throws
        // ClassCastException here, before the tiles are wired.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Quick Pay");
        dashboard.heading.setTextSize(14);
        // Static, so it is reset to "Recharge" every time this screen's view is built, whatever
        // another screen left in it.
        frag_sendpayment_request.request_for = "Recharge";

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        try {
            // A stored value that is not a JSON array, or an entry without a "message" string,
            // throws JSONException, which ends the loop; messages already added to the flipper
            // stay there and the rest of the screen is still set up.
            holidayArray = new JSONArray(preferences.getString("ret_holiday_array",null));
            for(int i=0;i<holidayArray.length();i++)
            {

                JSONObject holidayObj = holidayArray.getJSONObject(i);
                String str = holidayObj.getString("message").toString();

                // Each message is wrapped as spannable text so that only its leading part carries
                // the size span. For "New Year holiday", the span covers indices 0 to 11, "New
                // Year ho".
                SpannableString ss = new SpannableString(str);
                // A relative size of 1f keeps the first 11 characters (or a shorter message
                // whole) at normal size.
                ss.setSpan(new RelativeSizeSpan(1f), 0,Math.min(11, str.length()) , 0); // set size
                // Make view Flipper
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setText(ss); // set holiday message on n item
                tv.setTextSize(17);
                tv.setTypeface(Typeface.DEFAULT);
                // Flipper children follow the array order, one TextView per message; an empty
                // array leaves the flipper with only what the layout already declares.
                holidayFlipper.addView(tv); // set items to view flipper
            }
        } catch (JSONException e) {
            // The failure is only logged, so the tiles below are still wired when the holiday data
            // is missing or malformed.
            e.printStackTrace();
        }


        // Every tile handler builds a fresh fragment on each click and casts getActivity() again
        // at click time rather than reusing the dashboard field.
        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prepaid frag = new prepaid();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                postpaid frag = new postpaid();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dth frag = new dth();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                electricity frag = new electricity();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        // The Manipur bill tile opens the same electricity fragment as the electricity tile; no
        // extra state is set to tell the two apart.
        manipurBillLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                electricity frag = new electricity();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        // Money transfer starts at remitter_number, which is where the remitter mobile used later
        // by the beneficiary screens is entered.
        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                remitter_number frag = new remitter_number();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gasbill frag = new gasbill();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                water frag = new water();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        busLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                bus frag = new bus();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        ledgerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The static request_for is set before the fragment is constructed; the utility
                // tile below writes the same two statics with "utility" in place of "default".
                account_report_.request_for = "default";
                request_from = "dashboard";
                account_report_ frag = new account_report_();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        utilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                request_from = "dashboard";
                account_report_.request_for = "utility";
                account_report_ frag = new account_report_();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        // The recharge tile opens the retailer's recharge history rather than a recharge form.
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                frag_recharge_history_retailer frag = new frag_recharge_history_retailer();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                change_password frag = new change_password();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        return rootView;
    }
}
