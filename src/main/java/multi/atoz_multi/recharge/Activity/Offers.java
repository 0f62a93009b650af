/*
 * Shows the offers for one mobile number. onCreate reads the session from "Mypreference" and the
 * number, operator and requestFrom from the intent. If a network is up, it shows the loader and
 * calls getOffers. getOffers posts the number and operator, and on "Success" turns each item into
 * a map. It then sets a browse_plans_adapter over offerList, which gets requestFrom so it knows
 * which screen to fill. Both callbacks cancel the loader that onCreate showed.
 */
package multi.atoz_multi.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import multi.atoz_multi.recharge.adapters.Retailer.browse_plans_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the operator's offers for one mobile number; picking one fills the amount of the screen
 * named by requestFrom.
 */
public class Offers extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RelativeLayout rootLayout;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * The maps use the same five keys as the plan list of Browse_Plans, so the same adapter can
     * show both.
     */
    ArrayList<HashMap<String, String>> offerList = new ArrayList<>();
    /**
     * The first three come from the extras mobile_no, operator_id and requestFrom. The last three
     * come from preferences and are null if Login never stored them.
     */
    String mobileNumber, operatorId, requestFrom, userId, tokenNumber, authKey;

    /**
     * Builds a long snackbar with its own text hidden. It puts the snackbar_custom view at index 0
     * of the layout, with the message centred in white.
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
     * The caller has to check the network and show the loader first; this method only cancels it.
     */
    private void getOffers() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("operator", operatorId);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is http, then server, then "/" plus folder, then "/" plus Offers, all taken
        // from string resources. The Authentication header carries the key that Login stored.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Offers))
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
                                // The reply has to hold a "response" field inside "Multi". A
                                // status other than "Success" or "Fail" leaves the list empty and
                                // shows nothing.
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseStatus = multi.getString("response");

                                if (responseStatus.equals("Success")) {
                                    JSONArray data = multi.getJSONArray("data");
                                    // getOffers runs only once per onCreate, so the list is empty
                                    // when this loop starts. An item that lacks one of the five
                                    // keys throws and stops the loop before the adapter is set.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject offer = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("recharge_amount", offer.getString("recharge_amount"));
                                        map.put("recharge_talktime", offer.getString("recharge_talktime"));
                                        map.put("recharge_validity", offer.getString("recharge_validity"));
                                        map.put("recharge_short_description", offer.getString("recharge_short_description"));
                                        map.put("recharge_long_description", offer.getString("recharge_long_description"));
                                        offerList.add(map);
                                    }
                                    // The adapter is built after the list is filled. requestFrom
                                    // is passed through unchanged, so the tapped offer goes to the
                                    // screen that opened this one.
                                    browse_plans_adapter adapter = new browse_plans_adapter(Offers.this, offerList, requestFrom);
                                    recyclerView.setAdapter(adapter);
                                } else if (responseStatus.equals("Fail")) {
                                    // On "Fail" the server's Message text is shown as it is.
                                    ShowSnackbar(multi.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network error only closes the loader, so the list stays empty and no
                        // message is shown.
                        loader.cancel();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // A vertical list; it is set before the adapter arrives from the reply.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        mobileNumber = getIntent().getStringExtra("mobile_no");
        operatorId = getIntent().getStringExtra("operator_id");
        requestFrom = getIntent().getStringExtra("requestFrom");

        // Without a network no request is sent and the loader is never shown, so only the snackbar
        // appears.
        if (Utils.isNetworkConnectedAvail(this)) {
            loader.show();
            getOffers();
        } else {
            ShowSnackbar("No Internet Connection.");
        }
    }
}
