/*
 * Shows a retailer's complaints as a list loaded one page at a time from the server. onCreateView
 * resets pageIndex and the complaints list, requests the first page and installs a scroll
 * listener. That listener asks for the next page when a downward scroll reaches the last item.
 * get_complain posts the user id, page index and token. On Success it appends each record as a map
 * of eight string fields, stores and shows the balances, rebuilds the adapter and advances
 * pageIndex. The loading flag is cleared by the listener and set again by both callbacks, so only
 * one scroll-triggered request is pending at a time.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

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
import multi.atoz_multi.recharge.adapters.Retailer.complain_retailer_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_retailer extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Parcelable listState;
    Dashboard dashboard;
    /**
     * Shared by every page: each Success appends to it, and runAdapter hands the whole list to a
     * new adapter.
     */
    ArrayList<HashMap<String, String>> complaints = new ArrayList<>();
    /**
     * Filled from the layout manager on each downward scroll, and used only for the end-of-list
     * test.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    /**
     * A footer shown while a scroll-triggered page loads. Both callbacks hide it again.
     */
    RelativeLayout loadItemsLayout;
    /**
     * True means a new page may be requested. The scroll listener clears it before a request, and
     * the response and error callbacks set it again.
     */
    private boolean loading = true;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. It is
     * reset to 0 each time the view is created.
     */
    int pageIndex;
    SharedPreferences prefs;
    String userId, tokenNumber, authKey;
    /**
     * The full-screen loader is shown only for the first page in onCreateView, though both
     * callbacks cancel it after every request.
     */
    CustomLoader loader;

    private void ShowSnackbar(String txt) {
        // dashboard must be set before the first call, because the snackbar anchors on its cl
        // view; onCreateView assigns it before its network check.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbar_text = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackbar_text.setVisibility(View.INVISIBLE);
        LayoutInflater li = LayoutInflater.from(getContext());
        View snackview = li.inflate(R.layout.snackbar_custom, null);
        ImageView imageview = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(txt);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }

    private void get_complain(boolean loadingState) {
        // The page index is sent as a string: "0" for the first request, "1" after one successful
        // page, and so on.
        String str_index = Integer.toString(pageIndex);
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("index", str_index);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi",multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Both the loader and the footer are closed here, because the same
                        // callback serves the first load and later scroll loads.
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try{
                            if (response.has("Multi")) {
                                JSONObject json = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status = json.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    prefs.edit()
                                            .putString("currentBalance", json.getString("currentBalance").toString())
                                            .putString("utilityBalance", json.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(json.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(json.getString("utilityBalance").toString())));
                                    // Every record must have all eight keys. If one key is
                                    // missing, getString throws and the rest of the page is
                                    // abandoned. For example, when record 3 lacks solveDate,
                                    // records 0 to 2 stay in complaints and pageIndex is not
                                    // advanced.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("complainId", jsonChildObject.getString("complainId"));
                                        map.put("rechargeId", jsonChildObject.getString("rechargeId"));
                                        map.put("solveBy", jsonChildObject.getString("solveBy"));
                                        map.put("complain", jsonChildObject.getString("complain"));
                                        map.put("status", jsonChildObject.getString("status"));
                                        map.put("adminRemark", jsonChildObject.getString("adminRemark"));
                                        map.put("addDate", jsonChildObject.getString("addDate"));
                                        map.put("solveDate", jsonChildObject.getString("solveDate"));
                                        complaints.add(map);
                                    }
                                    // While no rows have arrived yet, no adapter is set and the
                                    // list stays blank. An empty later page still rebuilds the
                                    // adapter, because earlier rows remain.
                                    if (complaints.size() > 0) {
                                        // A new adapter holding the whole list replaces the old
                                        // one, and then listState from the last scroll is restored
                                        // so the list does not jump back to the top.
                                        runAdapter();
                                    }
                                    // Advanced only on Success, even when the page was empty. A
                                    // Fail reply or an error leaves it unchanged, so the next
                                    // request asks for the same page.
                                    pageIndex++;
                                }
                                else if(status.equals("Fail")){
                                    String txt = json.getString("Message");
                                    try{
                                        ShowSnackbar(txt);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){

                        }
                        // Re-enabled after any reply that reaches onResponse, whatever the status,
                        // and after an error, so the same page can be asked for again.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    // Loads the next page once the list is scrolled down to its end.
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The position is saved on every scroll event, in either direction and offline
                // too, so runAdapter can restore the latest one.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls can trigger a load; upward scrolls and layout passes
                    // with dy of 0 never do.
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The test is whether the last visible row is the last item. For
                            // example, with 6 visible, first 14 and total 20, 6+14=20 triggers a
                            // load; with first 10, 16 is below 20 and nothing happens.
                            if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                                // Cleared before the call, so further scroll events during the
                                // request skip this block instead of sending the same page again.
                                loading = false;
                                loadItemsLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    private void runAdapter() {
        // The adapter is built over the shared complaints list itself, not a copy made here.
        complain_retailer_adapter adapter = new complain_retailer_adapter(getContext(), complaints);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complaint_list_retailer, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Starts each created view from the first page, together with clearing complaints below.
        pageIndex = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        // Cleared so that a recreated view does not show the rows of the previous one again before
        // the first page arrives.
        if (complaints != null) {
            complaints.clear();
        }
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        // The layout manager must be set before any request, because runAdapter calls
        // onRestoreInstanceState on getLayoutManager().
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The first page uses the full-screen loader rather than the footer. When offline, nothing
        // loads until an online downward scroll reaches the end.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_complain(loading);
        }
        else {
            ShowSnackbar("No Internet Connection");
        }
        // Attached after the first request has been sent, to the RecyclerView of this view.
        recyclerview_scroller();
        return rootView;
    }
}
