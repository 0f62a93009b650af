/*
 * Shows a paged list of transfer records under two tabs, "default" and "utility". Each tab fetches
 * its rows by a JSON POST to its own server endpoint, sending the user id, the token and the page
 * index. onCreateView builds the screen, requests page 0 of the default tab, and wires the two tab
 * buttons and a scroll listener that asks for the next page once the last row is on screen. Both
 * request methods share trlist, pageIndex, loading and request_for. A Success reply appends rows,
 * updates the stored and displayed balances, rebuilds the list through runAdapter and advances the
 * page.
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
import multi.atoz_multi.recharge.adapters.others.transfer_report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted in Dashboard: onCreateView casts getActivity() to it and then uses its heading,
 * balance, ubalance and cl views, so any other host throws ClassCastException on that cast.
 */
public class frag_transfer_report extends Fragment {

    View rootView;
    SharedPreferences sp;
    /**
     * Read once per view creation from the Mypreference file under the keys userId, tokenNumber
     * and authoKey; a key that is absent leaves its field null.
     */
    String userId, tokenno, authKey;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. It is reset
     * to 0 in onCreateView and on each tab click, and it goes up only after a "Success" response. A
     * "Fail" response leaves it unchanged, so the next scroll asks for the same page again.
     */
    int pageIndex;
    /**
     * Rows shown by both tabs, each map holding the transferAmount, companyName, mobileNumber and
     * addDate strings. It is cleared on each tab switch and in onCreateView, and each Success page
     * appends to it.
     */
    ArrayList<HashMap<String, String>> trlist = new ArrayList<>();
    RecyclerView rv;
    Dashboard dmActivity;
    CustomLoader customLoader;
    /**
     * Guards paging so only one next-page request is in flight. The scroll listener sets it to
     * false, and it goes back to true when a response or a network error arrives.
     */
    private boolean loading = true;
    LinearLayoutManager linearLayoutManager;
    /**
     * Scratch values for the end-of-list test, refreshed on each downward scroll.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RelativeLayout loadItemsLayout_recyclerView;
    /**
     * Either "default" or "utility". It names the tab whose replies are accepted and the request
     * the scroll listener sends, and it is set in onCreateView and in both tab click handlers.
     */
    public static String request_for;
    Button defaulttab, utility;
    /**
     * Layout manager state, saved on every scroll event and restored by runAdapter after each new
     * adapter, so appending a page does not send the list back to the top.
     */
    Parcelable recylerViewState;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        pageIndex = 0;
        request_for = "default";
        rv = rootView.findViewById(R.id.rv);
        defaulttab = rootView.findViewById(R.id.defaulttab);
        utility = rootView.findViewById(R.id.utility);
        customLoader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout_recyclerView = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        sp = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = sp.getString("userId", null);
        tokenno = sp.getString("tokenNumber", null);
        authKey = sp.getString("authoKey", null);
        // The field outlives the view, for example when the fragment comes back from the back
        // stack, so rows from an earlier view are dropped before page 0 is loaded again.
        if (trlist != null) {
            trlist.clear();
        }
        dmActivity = (Dashboard) getActivity();
        dmActivity.heading.setText("Transfer Report");
        dmActivity.heading.setTextSize(16);
        defaulttab.setBackgroundResource(R.color.active);
        defaulttab.setTextColor(getResources().getColor(R.color.white));
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // The loader shown here is dismissed by runAdapter or onError. With no connection nothing
        // is requested, and the list stays empty until a tab is clicked or a later scroll finds
        // the network.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            customLoader.show();
            get_request(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }
        // Running runAdapter on the cleared list empties the screen at once, before the page-0
        // reply arrives, and the tab colours are then swapped to mark the default tab as active.
        defaulttab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "default";
                pageIndex = 0;
                if (trlist != null) {
                    trlist.clear();
                }
                runAdapter();
                defaulttab.setBackgroundResource(R.color.active);
                defaulttab.setTextColor(getResources().getColor(R.color.white));
                utility.setBackgroundResource(R.color.white);
                utility.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    customLoader.show();
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        // Mirrors the default tab: back to page 0, the list is cleared and redrawn empty, and the
        // colours are swapped. The request then goes through get_request_utility, so only utility
        // replies pass its check.
        utility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "utility";
                pageIndex = 0;
                utility.setBackgroundResource(R.color.active);
                utility.setTextColor(getResources().getColor(R.color.white));
                defaulttab.setBackgroundResource(R.color.white);
                defaulttab.setTextColor(getResources().getColor(R.color.validity));
                if (trlist != null) {
                    trlist.clear();
                }
                runAdapter();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    customLoader.show();
                    get_request_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        recyclerview_scroller(); /* load the next page when scrolled to the end */
        return rootView;
    }

    /**
     * Builds a long snackbar on Dashboard's cl view. The stock text is hidden and a
     * snackbar_custom view, with msg centred in white, is inserted at index 0 of the snackbar
     * layout.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dmActivity.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * On a downward scroll, with network present and no request pending, a page is requested once
     * the last row is visible. For example, 5 visible rows starting at position 15 of 20 gives 5 +
     * 15 = 20 >= 20, so the next page is requested for the tab named by request_for.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Saved before any check, so upward or offline scrolls also update the position
                // runAdapter will restore.
                recylerViewState = layoutManager.onSaveInstanceState();
                boolean networkAvailable = Utils.isNetworkConnectedAvail(getContext());
                if (networkAvailable) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the call so that the many scroll events during
                                // the request do not send the same page twice.
                                loading = false;
                                // This footer is hidden again by runAdapter or by onError.
                                loadItemsLayout_recyclerView.setVisibility(View.VISIBLE);
                                if (request_for.contentEquals("default")) {
                                    get_request(loading);
                                } else if (request_for.contentEquals("utility")){
                                    get_request_utility(loading);
                                }

                            }
                        }
                    }
                }
            }
        });

    }

    private void get_request(final boolean isLoading) {
        // Captured at send time; the listener compares it with the live pageIndex to tell whether
        // the list has moved on since this request.
        String pageIndexstr = Integer.toString(pageIndex);
        JSONObject json = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("index", pageIndexstr);
            multiObject.put("tokenNumber", tokenno);
            json.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from the http, server and folder string resources plus the
        // TransferList path, and authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.TransferList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for the other tab, or for a page asked before the list was
                        // reset, is dropped: its rows belong to another list.
                        if (!request_for.contentEquals("default") || !pageIndexstr.equals(Integer.toString(pageIndex))) {
                            return;
                        }
                        try {

                            // A reply without a Multi object, or with a response other than
                            // Success or Fail, adds nothing and leaves the loader and footer as
                            // they were; only loading is reset below.
                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject multi = responseObject.getJSONObject("Multi");
                                String result = multi.getString("response");
                                if (result.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    // Both balances are written with commit(), which saves
                                    // synchronously, then shown with two decimals, so "1234.5"
                                    // becomes "1234.50". If either key is missing, getString
                                    // throws before any row is added, and the same index is asked
                                    // for again on the next scroll.
                                    sp.edit().putString("currentBalance", multi.getString("currentBalance").toString()).
                                            putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    dmActivity.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dmActivity.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // A row that lacks any of the four keys ends the loop with a
                                    // JSONException. Rows already added stay in trlist, but the
                                    // adapter is not rebuilt and pageIndex does not advance.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("transferAmount", jsonObject.getString("transferAmount"));
                                        map.put("companyName", jsonObject.getString("companyName"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        trlist.add(map);
                                    }
                                    // The adapter is rebuilt over the whole list rather than
                                    // notified of the new rows; runAdapter then restores the
                                    // scroll position saved while the user scrolled.
                                    runAdapter();
                                    pageIndex++;
                                } else if (result.equals("Fail")) {
                                    // Called on Fail too, so the loader and footer are dismissed
                                    // before the server's Message text is shown.
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    // Any exception while building the snackbar is swallowed, so
                                    // handling still reaches the reset of loading.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Reached after Success, Fail and malformed replies alike, so the scroll
                        // listener may send the next request.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Dismisses the loader and footer after a network error but leaves the
                        // rows already loaded in place; the next scroll asks for the page again.
                        dmActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        customLoader.cancel();
                        loadItemsLayout_recyclerView.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }

    /**
     * Same request body and reply handling as get_request, but posted to the UtilityTransferList
     * endpoint and accepted only while request_for is "utility". Its rows go into the same trlist,
     * which the tab switch has already cleared.
     */
    private void get_request_utility(final boolean isLoading) {
        String pageIndexstr = Integer.toString(pageIndex);
        JSONObject json = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("index", pageIndexstr);
            multiObject.put("tokenNumber", tokenno);
            json.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.UtilityTransferList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A utility reply is dropped once the user has switched to the default tab
                        // or pageIndex has moved past the page this request asked for.
                        if (!request_for.contentEquals("utility") || !pageIndexstr.equals(Integer.toString(pageIndex))) {
                            return;
                        }
                        try {

                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject multi = responseObject.getJSONObject("Multi");
                                String result = multi.getString("response");
                                if (result.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    // Utility replies also carry both balances and overwrite the
                                    // same preference keys and header views as default replies.
                                    sp.edit().putString("currentBalance", multi.getString("currentBalance").toString()).
                                            putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    dmActivity.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dmActivity.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("transferAmount", jsonObject.getString("transferAmount"));
                                        map.put("companyName", jsonObject.getString("companyName"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        trlist.add(map);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                } else if (result.equals("Fail")) {
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Like the default tab's error path, this dismisses the loader, re-enables
                        // touches and hides the footer but keeps the rows and pageIndex, so the
                        // next scroll repeats the page.
                        customLoader.cancel();
                        dmActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout_recyclerView.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }

    /**
     * Sets a fresh transfer_report adapter over trlist, then dismisses the loader, clears
     * FLAG_NOT_TOUCHABLE from the window and hides the paging footer. It serves both to show new
     * rows and, with an empty list, to blank the screen on a tab switch.
     */
    private void runAdapter() {
        transfer_report adapter = new transfer_report(getContext(), trlist);
        rv.setAdapter(adapter);
        // This class never sets the flag; clearing a flag that is not set leaves the window
        // unchanged.
        dmActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        customLoader.cancel();
        loadItemsLayout_recyclerView.setVisibility(View.INVISIBLE);
        // Must follow setAdapter, because a new adapter resets the layout; restoring the saved
        // state afterwards keeps the row the user had scrolled to.
        rv.getLayoutManager().onRestoreInstanceState(recylerViewState);
    }
}
