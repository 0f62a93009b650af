/*
 * Shows a paged list of received payment requests for the signed-in user, split into a Recharge
 * tab and a Utility tab. onCreateView reads the credentials from shared preferences, picks the tab
 * held in the static request_for and calls get_request for page 0. Each tab click clears items,
 * resets pageIndex and asks again. get_request posts the page, stores and shows both balances on
 * the Dashboard host, appends the returned rows to items and calls runAdapter to rebind the list.
 * A scroll listener asks for the next page when the last row comes into view, and the loading flag
 * lets only one scroll-triggered request run at a time; while a request runs, touches on the
 * window are blocked until runAdapter or onError lifts the block.
 */
package multi.atoz_multi.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.others.Receivedpayment_request_other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a Dashboard host, since onCreateView casts getActivity() to it and the class reads that
 * activity's cl, heading, balance and ubalance views.
 */
public class frag_receivedpayment_request_other extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    ImageView addRequestImage;
    RelativeLayout rootLayout;
    Button defaultTabButton, utilityButton;

    private void ShowSnackbar(String msg) {
        // The message is anchored to the Dashboard's cl view rather than this fragment's layout;
        // the empty text is replaced below by a custom view.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        // To manage and change design of Snackbar
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvMessage = (TextView) layout.findViewById(R.id.snackbar_text);
        // The built-in text view is hidden so only the custom view's text is seen.
        tvMessage.setVisibility(View.INVISIBLE);
        //Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        // Customize TextView
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        //Set padding for snackbar and add view at 0th index which is our custom layout->snackView
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the Snackbar layout's existing children.
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Gate for scroll paging: the scroll listener sets it false just before asking for the next
     * page, and both callbacks of get_request set it true again, so fast scrolling cannot start a
     * second page request while one is pending.
     */
    private boolean loading = true;
    /**
     * Filled from the layout manager on each downward scroll and only read there.
     */
    int visibleItemCount, totalItemCount;
    /**
     * Bottom bar shown while a scroll-triggered page loads; runAdapter and onError hide it.
     */
    RelativeLayout loadItemsLayout;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it; onCreateView
     * and both tab clicks reset it to 0 before the first request.
     */
    int pageIndex;
    /**
     * Read from shared preferences in onCreateView and sent with every list request; each is null
     * if its key was never stored.
     */
    String userId, tokenNumber, authKey;
    SharedPreferences preferences;
    /**
     * Static, so the chosen tab outlives this fragment and the next instance opens on it;
     * get_request sends it as requestFor.
     */
    public static String request_for;
    CustomLoader loader;
    /**
     * Rows gathered over all pages loaded so far for the current tab, one map of string fields per
     * request.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Layout manager state taken on each scroll and given back after runAdapter sets a fresh
     * adapter, so the view returns to where the last scroll left it.
     */
    Parcelable scrollState;
    Dashboard dashboard;
    LinearLayoutManager layoutManager;

    /**
     * isLoading is not read; the page sent is pageIndex, which grows by one only on a Success
     * reply.
     */
    private void get_request(final boolean isLoading) {
        String index = Integer.toString(pageIndex);
        JSONObject userDetail = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("requestFor", request_for);
            jsonObject.put("index", index);
            jsonObject.put("tokenNumber", tokenNumber);
            // Body sent is {"Multi": {userId, requestFor, index, tokenNumber}}, with index as a
            // string, e.g. "2" for the third page.
            userDetail.put("Multi", jsonObject);

        } catch (JSONException e) {
            // If building the body fails, the request is still sent with whatever fields were put
            // so far.
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // ReceivedPaymentList, and authKey goes in an Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentList)).addJSONObjectBody(userDetail).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("Multi")) {

                        JSONObject responseObject = new JSONObject(response.toString());
                        JSONObject multi = responseObject.getJSONObject("Multi");
                        String result = multi.getString("response");

                        // Only Success and Fail are handled; any other response value leaves items
                        // and pageIndex unchanged.
                        if (result.equals("Success")) {

                            // Both balances are saved with commit, which writes synchronously
                            // before the labels are updated.
                            preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString()).putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                            // Shown with two decimals, e.g. a currentBalance of "1250.5" prints as
                            // 1250.50.
                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                            // Each entry must carry all eleven keys read below; a missing one
                            // throws JSONException, which the outer catch swallows, so rows added
                            // before it stay in items and pageIndex is not advanced.
                            JSONArray jsonArray = multi.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("requestId", obj.getString("requestId"));
                                hashMap.put("paymentId", obj.getString("paymentId"));
                                hashMap.put("addDate", obj.getString("addDate"));

                                hashMap.put("requestAmount", obj.getString("requestAmount"));
                                hashMap.put("userRemark", obj.getString("userRemark"));
                                hashMap.put("adminRemark", obj.getString("adminRemark"));
                                hashMap.put("status", obj.getString("status"));
                                hashMap.put("bankName", obj.getString("bankName"));
                                hashMap.put("senderName", obj.getString("senderName"));
                                hashMap.put("userId", obj.getString("userId"));
                                hashMap.put("mobileNumber", obj.getString("mobileNumber"));
                                // Rows are appended, not replaced, so page N+1 follows page N in
                                // items.
                                items.add(hashMap);
                            }
                            try {
                                // Rebinds the list and lifts the loader and touch block; a failure
                                // here is ignored so pageIndex still advances.
                                runAdapter();
                            } catch (Exception ex) {
                            }
                            // Advance only after a page arrived, e.g. after page 0 the next scroll
                            // asks for index 1.
                            pageIndex++;
                        } else if (result.equals("Fail")) {
                            // On Fail the current rows are rebound unchanged, which also hides the
                            // loader and re-enables touch, before the server's Message is read and
                            // shown.
                            runAdapter();
                            String message = multi.getString("Message");
                            try {
                                ShowSnackbar(message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                // Runs after the try block whichever branch was taken, including a caught
                // JSONException, so the next downward scroll can request again.
                loading = true;
            }

            @Override
            public void onError(ANError anError) {
                // On a network error the loader and touch block are cleared without changing items
                // or pageIndex, and the next scroll may ask for the page again.
                loader.cancel();
                loadItemsLayout.setVisibility(View.INVISIBLE);
                dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loading = true;
            }
        });
    }

    int firstVisibleItem;

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // State is saved on every scroll event, before the network and direction checks,
                // so runAdapter restores the latest position even when no page is fetched.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls page; upward scrolls are skipped.
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Fires when the last row is in view: with 5 rows visible, the first
                            // visible at 15 and 20 items, 5 + 15 >= 20 so the next page is asked
                            // for.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                loading = false;
                                loadItemsLayout.setVisibility(View.VISIBLE);
                                // Touches on the window are ignored until runAdapter or onError
                                // clears the flag, which also stops scrolling during the load.
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                get_request(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter over the shared items list on each call instead of notifying the old
     * one, then clears the touch block, loader and bottom bar and restores scrollState.
     */
    private void runAdapter() {
        Receivedpayment_request_other adapter = new Receivedpayment_request_other(getContext(), items);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestImage = (ImageView) rootView.findViewById(R.id.add_request);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityButton = (Button) rootView.findViewById(R.id.utility);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);


        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Request");
        dashboard.heading.setTextSize(16);
        // Clears rows kept by this instance from an earlier view, so a recreated view starts from
        // page 0 without duplicates.
        if (items != null) {
            items.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());
        // The same layoutManager is read by the scroll listener for its counts.
        recyclerView.setLayoutManager(layoutManager);

        // Offline, no request is made, touches stay enabled and the list stays empty with only a
        // snackbar.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            // Default to the recharge tab; the branch below loads it
            if (request_for == null) {
                request_for = "Recharge";
            }
            // Any value other than Recharge or Utility matches neither branch and loads nothing.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                // The first page shows the full-screen loader instead of the bottom bar;
                // runAdapter cancels both.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request(loading);
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityButton.setBackgroundResource(R.color.white);
                utilityButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request(loading);
                utilityButton.setBackgroundResource(R.color.active);
                utilityButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // Tab colours change even when offline, but items, pageIndex and request_for are only
        // reset when a request can be sent.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityButton.setBackgroundResource(R.color.white);
                utilityButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (items != null) {
                        items.clear();
                    }
                    // Reset before the call so the Recharge list starts at index 0, whatever page
                    // the other tab reached.
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The touch block set just above keeps the user from scrolling into a second
                    // request while this first page loads.
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        utilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityButton.setBackgroundResource(R.color.active);
                utilityButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (items != null) {
                        items.clear();
                    }
                    pageIndex = 0;
                    // The static value changes too, so the next instance of this screen opens on
                    // the Utility tab.
                    request_for = "Utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // The listener is added once per created view, after the first request has started.
        recyclerview_scroller();
        return rootView;
    }
}
