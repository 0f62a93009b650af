/*
 * Runs the plan browser in two stages inside the R.id.frame container. onCreate reads the session
 * from shared preferences and the operator code and recharge type from the intent, then shows the
 * zone list. When a zone is tapped, that fragment calls getPlans, which posts the operator and
 * zone to the plans endpoint while the loader is up. A successful reply replaces Plans, addTabs
 * builds one tab per distinct recharge_short_description, and the first tab's plan list is loaded
 * at once. The plan fragment reads Plans, so Plans has to be filled before showPlans runs.
 */
package multi.atoz_multi.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.fragment.Retailer.State_code_list;
import multi.atoz_multi.recharge.fragment.Retailer.frag_browse_plans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan browser for prepaid and DTH: first the zone list, then the zone's plans with one tab per
 * plan type. The fragments read toolbar, linear_scroll and Plans.
 */
public class Browse_Plans extends AppCompatActivity {
    public Toolbar toolbar;
    public LinearLayout linear_scroll;
    /**
     * Each map holds the five keys copied in getPlans: recharge_amount, recharge_talktime,
     * recharge_validity, recharge_short_description and recharge_long_description. Each successful
     * reply replaces the whole list.
     */
    public ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    /**
     * Distinct plan types, rebuilt by every addTabs call; their order is the order of the tabs.
     */
    ArrayList<String> planTypes = new ArrayList<>();
    LinearLayout rootLayout;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * The last two come from the intent extras and the other three from "Mypreference". Any of
     * them is null when its key or extra is absent.
     */
    String planCode, rechargeType, userId, tokenNumber, authKey;

    /**
     * Builds a long snackbar and hides its own text view. It then puts the inflated
     * snackbar_custom view at index 0 of the snackbar layout, so the message shows centred in
     * white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Uses replace without addToBackStack, so whatever was in R.id.frame is dropped and Back
     * leaves the activity instead of going back to the zone list.
     */
    private void load_fragment(Fragment frag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, frag).commit();
    }

    /**
     * Shows the plans of one type; "rtype" tells the list whether the pick fills prepaid or dth.
     */
    private void showPlans(String planType) {
        // Every tap builds a new fragment instance, so the list is rebuilt from Plans each time.
        frag_browse_plans frag = new frag_browse_plans();
        Bundle bundle = new Bundle();
        bundle.putString("type", planType);
        bundle.putString("rtype", rechargeType);
        frag.setArguments(bundle);
        load_fragment(frag);
    }

    /**
     * One tab per distinct plan type, in the order the types first appear in Plans.
     */
    private void addTabs() {
        // Both are cleared so that tapping a second zone does not keep the tabs or types of the
        // first.
        planTypes.clear();
        linear_scroll.removeAllViews();
        for (int i = 0; i < Plans.size(); i++) {
            String planType = Plans.get(i).get("recharge_short_description");
            // The contains check keeps only the first occurrence of each type: types A, B, A, C
            // give the tabs A, B, C.
            if (!planTypes.contains(planType)) {
                planTypes.add(planType);
            }
        }
        for (int i = 0; i < planTypes.size(); i++) {
            // Declared final so that each listener captures its own tab's type, not the loop
            // variable.
            final String planType = planTypes.get(i);
            TextView tab = new TextView(this);
            tab.setText(planType);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(30, 20, 30, 20);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlans(planType);
                }
            });
            linear_scroll.addView(tab);
        }
        // With an empty reply no tab is added and nothing is loaded, so the zone list stays in the
        // frame.
        if (planTypes.size() > 0) {
            showPlans(planTypes.get(0));
        }
    }

    /**
     * Called by the zone list when a zone is tapped: fetches the plans of the operator in that
     * zone.
     */
    public void getPlans(String zoneCode) {
        // Returns before the loader is shown, so nothing has to be cancelled.
        if (!Utils.isNetworkConnectedAvail(this)) {
            ShowSnackbar("No Internet Connection.");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            // The operator is the PlanCode extra and the circle is the zone the list passed in.
            multiObject.put("operator", planCode);
            multiObject.put("circle", zoneCode);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown here and cancelled in both callbacks. CustomLoader cannot be dismissed by the
        // user, so every path has to reach cancel().
        loader.show();
        // The URL joins four string resources: http, server, then "/" plus folder, then "/" plus
        // BrowsePlans.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BrowsePlans))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                // The reply has to carry a "response" field. Only "Success" and
                                // "Fail" change the screen; any other value leaves it as it was.
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseStatus = multi.getString("response");

                                if (responseStatus.equals("Success")) {
                                    JSONArray data = multi.getJSONArray("data");
                                    // A plan that lacks one of the five keys throws from
                                    // getString. That ends the loop, so addTabs is not called and
                                    // Plans keeps only the plans read before it.
                                    Plans.clear();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject plan = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("recharge_amount", plan.getString("recharge_amount"));
                                        map.put("recharge_talktime", plan.getString("recharge_talktime"));
                                        map.put("recharge_validity", plan.getString("recharge_validity"));
                                        map.put("recharge_short_description", plan.getString("recharge_short_description"));
                                        map.put("recharge_long_description", plan.getString("recharge_long_description"));
                                        Plans.add(map);
                                    }
                                    // Called only after the loop, because addTabs reads Plans to
                                    // build the tabs.
                                    addTabs();
                                } else if (responseStatus.equals("Fail")) {
                                    ShowSnackbar(multi.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network error only closes the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_plans);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);
        rootLayout = (LinearLayout) findViewById(R.id.rl);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        // "authoKey" is the key name under which Login stores the key. It is sent here as the
        // Authentication header.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // PlanCode is the operator's instantPayCode; searchbar is "prepaid" or "dth".
        planCode = getIntent().getStringExtra("PlanCode");
        rechargeType = getIntent().getStringExtra("searchbar");

        // The first screen is the zone list; it comes back into this activity through getPlans.
        load_fragment(new State_code_list());
    }
}
