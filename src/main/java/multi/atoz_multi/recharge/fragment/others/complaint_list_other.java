/*
 * Shows the user's complaints in a RecyclerView, fetched page by page from the server's complaint
 * list endpoint, and opens the new-complaint screen from the add button. onCreateView resets the
 * page index and the list, reads the credentials from shared preferences, requests page 0 and
 * attaches the scroll listener. Each successful reply stores and shows the balances, appends the
 * returned rows to complaintList, rebuilds the adapter and advances pageIndex. The scroll listener
 * and the response callbacks share the loading flag and the loadingLayout footer, so a
 * scroll-started request cannot begin while another scroll-started one is pending.
 */
package multi.atoz_multi.recharge.fragment.others;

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
import multi.atoz_multi.recharge.adapters.others.complain_other_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must run inside Dashboard: it uses that activity's heading, balance labels, the cl
 * view for snackbars and load_fragment.
 */
public class complaint_list_other extends Fragment {
    View rootView;
    ImageView addRequestButton;
    RelativeLayout rootLayout;
    String userId,token,authKey;
    SharedPreferences preferences;
    CustomLoader loader;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Holds the rows of every page fetched so far, each a map of the eight string fields copied in
     * onResponse; the whole list is handed to a fresh adapter after each page.
     */
    ArrayList<HashMap<String,String>> complaintList=new ArrayList<>();
    Dashboard dashboard;
    /**
     * Layout manager state saved on each scroll event and restored after every adapter rebuild, so
     * appending a page keeps the user's position.
     */
    Parcelable listState;
    int itemCount;
    // page index sent to the server, held by each instance and reset in onCreateView
    int pageIndex;
    int visibleCount,firstVisibleItem;
    /**
     * True while another page may be requested. It is cleared when a scroll starts a request and
     * set again at the end of onResponse and in onError, so the next scroll can ask again.
     */
    private boolean loading = true;
    RelativeLayout loadingLayout;

    /**
     * Same custom Snackbar as on the complaint form, but anchored to dashboard.cl, and any
     * exception while building or showing it is swallowed.
     */
    private void ShowSnackbar(String msg) {
        try {
            Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

            Snackbar.SnackbarLayout snackbar_view = (Snackbar.SnackbarLayout) snackbar.getView();

            TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);


            ImageView imageView = (ImageView)
                    snackview.findViewById(R.id.image);

            TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
            textViewTop.setText(msg);
            textViewTop.setGravity(Gravity.CENTER);
            textViewTop.setTextColor(Color.WHITE);

            snackbar_view.setPadding(10, 0, 0, 0);
            snackbar_view.addView(snackview, 0);


            snackbar.show();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends the current pageIndex and applies the reply; pageIndex grows only after a "Success"
     * reply that parses fully, so after a "Fail" reply or an error the next scroll asks for the
     * same page again.
     */
    private void get_complain(boolean isLoading)
    {
        // The index is sent as a string, e.g. pageIndex 2 becomes "2".
        String index=Integer.toString(pageIndex);
        JSONObject jsonObject=new JSONObject();
        JSONObject object=new JSONObject();
        try {
            object.put("userId",userId);
            object.put("index",index);
            object.put("tokenNumber",token);
            jsonObject.put("Multi",object);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The footer is hidden on every reply, whether or not any rows came back.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject object=new JSONObject(response.toString());
                                JSONObject multi=object.getJSONObject("Multi");

                                String res=multi.getString("response");

                                if (res.equals("Success"))
                                {
                                    preferences.edit()
                                            .putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // If "data" or any field read below is missing, getJSONArray
                                    // or getString throws JSONException, which skips the adapter
                                    // rebuild and the pageIndex increment below.
                                    JSONArray ja=multi.getJSONArray("data");

                                    for (int i=0;i<ja.length();i++)
                                    {
                                        JSONObject jobj=ja.getJSONObject(i);

                                        HashMap<String,String> hashMap=new HashMap<>();

                                        hashMap.put("complainId",jobj.getString("complainId"));
                                        hashMap.put("rechargeId",jobj.getString("rechargeId"));
                                        hashMap.put("solveBy",jobj.getString("solveBy"));
                                        hashMap.put("complain",jobj.getString("complain"));
                                        hashMap.put("status",jobj.getString("status"));
                                        hashMap.put("adminRemark",jobj.getString("adminRemark"));
                                        hashMap.put("addDate",jobj.getString("addDate"));
                                        hashMap.put("solveDate",jobj.getString("solveDate"));

                                        complaintList.add(hashMap);
                                    }
                                    // The adapter is rebuilt over the whole list; when the list is
                                    // still empty the RecyclerView keeps whatever adapter it had,
                                    // or none.
                                    if (complaintList.size()>0) {

                                        runAdapter();
                                    }
                                    // Example: after page 0 succeeds pageIndex becomes 1 and the
                                    // next scroll requests "1"; a reply with an empty data array
                                    // still moves the index on.
                                    pageIndex=pageIndex+1;
                                }
                                else if (res.equals("Fail"))
                                {
                                    String msg=multi.getString("Message");
                                    try {

                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                        // Placed after the try so the flag is set again even when parsing failed.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.complaint_list_other,container,false);

        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        // Reset together with the list cleared below, so a recreated view starts again from page
        // 0.
        pageIndex=0;
        addRequestButton=(ImageView)rootView.findViewById(R.id.add_request);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);
        dashboard=((Dashboard)getActivity());
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        loadingLayout=(RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        preferences=getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        // The list lives in the fragment instance and outlives its view; without clearing, page 0
        // fetched again would repeat rows from the earlier view.
        if(complaintList!=null)
            complaintList.clear();
        dashboard=((Dashboard)getActivity());
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16f);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext()))
        {
            loader.show();
            // The first request starts with loading still true, so a scroll during it can start a
            // second request for the same page.
            get_complain(loading);
        }
        else
        {
            ShowSnackbar("No Internet Connection");

        }
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dashboard.load_fragment(new complain_other());
            }
        });

        recyclerview_scroller();
        return rootView;
    }

    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on each scroll event, including upward ones and those made while offline.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Utils.isNetworkConnectedAvail(getContext()))
                {
                    // Only downward scrolls can trigger the next page.
                    if (dy > 0) {
                        visibleCount = layoutManager.getChildCount();
                        itemCount = layoutManager.getItemCount();
                        firstVisibleItem =layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: 10 items, 4 visible children and the first visible at
                            // position 6 give 4 + 6 = 10, which is at least 10, so the next page
                            // is requested.
                            if ((visibleCount + firstVisibleItem) >= itemCount) {
                                // Cleared before the request so later scroll events skip until
                                // onResponse or onError sets it again.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);

                            }
                        }
                    }
                }

            }
        });
    }

    private void runAdapter()
    {
        complain_other_adapter adapter=new complain_other_adapter(getContext(),complaintList);

        recyclerView.setAdapter(adapter);

        // Setting a new adapter alone would show the list from the top; restoring listState
        // returns to the position saved by the scroll listener.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }
}
