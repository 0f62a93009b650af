/*
 * Lists the user's payment requests page by page in a RecyclerView, with two tabs that switch the
 * requestFor filter between "Recharge" and "Utility". onCreateView clears the list, resets
 * pageIndex, loads the first page for the current request_for and installs a scroll listener that
 * asks for the next page once the last item comes into view. get_request_default posts the filter
 * and page index, stores and shows both balances, appends each returned row to requestList and
 * rebuilds the adapter through runAdapter. While a page loads, the window is made untouchable and
 * a loader shows; the response and error paths lift both and set loading back to true. request_for
 * is static, so the last chosen tab carries over to new instances of this fragment.
 */
package multi.atoz_multi.recharge.fragment.common;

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
import android.util.Log;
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
import multi.atoz_multi.recharge.adapters.common.Sendpayment_request_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_sendpayment_request extends Fragment {


    Button defaultTabButton,utilityTabButton;
    RecyclerView recyclerView;
    RelativeLayout loadItemsLayout;
    View rootView;
    ImageView addRequestButton;
    /**
     * Accumulates rows across pages; each map holds eight string keys from requestId to bankName,
     * and the list is cleared on view creation and on each tab change.
     */
    ArrayList<HashMap<String, String>> requestList = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Saved on every scroll and restored in runAdapter after the new adapter is set, so appending
     * a page does not jump the list back to the top.
     */
    Parcelable recyclerState;
    SharedPreferences preferences;
    /**
     * True while another page may be requested. The scroll listener sets it false before fetching
     * and onResponse or onError sets it back, so one scroll burst starts at most one request.
     */
    private boolean loading = true;
    String userId,tokenNumber,parentId ;
    String authKey;
    /**
     * Filled by the scroll listener for its end-of-list test.
     */
    int visibleItemCount,totalItemCount,firstVisibleItem;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. It is reset
     * to 0 when the view is created and whenever a tab is chosen.
     */
    int pageIndex;
    Dashboard dashboard;
    CustomLoader loader;
    /**
     * Static, so it is shared by all instances; it stays null until a view is created with network
     * available, which sets "Recharge".
     */
    public static String request_for;



    public frag_sendpayment_request() {
        // Required empty public constructor
    }


    /**
     * Same custom snackbar as the feedback screen: the stock text is hidden and snackbar_custom is
     * inserted at index 0, so this also needs a live context.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "",  Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView mTextView = (TextView)layout.findViewById(R.id.snackbar_text);
        mTextView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater =LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView img=(ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop =  (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Sends the current pageIndex as a string, e.g. pageIndex 2 becomes "2". The index advances
     * only after a "Success" reply, so a page that fails or errors is requested again with the
     * same index on the next scroll.
     */
    private void get_request_default(boolean scroll_down) {

        String index = Integer.toString(pageIndex);

        JSONObject obj = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try{

            multiObject.put("userId", userId);
            multiObject.put("requestFor", request_for);
            multiObject.put("index", index);
            multiObject.put("tokenNumber", tokenNumber);

            obj.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins scheme, server, folder and the payment-request-list endpoint from string
        // resources.
        final String server_action = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PaymentRequestList);

        AndroidNetworking.post(server_action)
                .addJSONObjectBody(obj) // posting json
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("opppp", String.valueOf(response));
                        // Lifted first, so a reply of any shape leaves the screen usable.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            // A reply with no "Multi" key only restores the UI and the loading
                            // flag.
                            if(response.has("Multi")) {

                                JSONObject data = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = data.getString("response");
                                if (res.equals("Success")) {

                                    JSONArray dataArray =  data.getJSONArray("data");

                                    // commit() writes synchronously, so other screens that read
                                    // "currentBalance" and "utilityBalance" from preferences see
                                    // the new values at once.
                                    preferences.edit()
                                            .putString("currentBalance",data.getString("currentBalance").toString())
                                            .putString("utilityBalance",data.getString("utilityBalance").toString())
                                            .commit();

                                    // Parsed as a float and shown with two decimals, e.g. "1234.5"
                                    // is displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString())));

                                    // Each row must have all eight keys; a missing one throws a
                                    // JSONException caught below, which leaves earlier rows added
                                    // but skips runAdapter and the index increment.
                                    for (int i = 0; i < dataArray.length(); i++) {

                                        JSONObject requestObject = dataArray.getJSONObject(i);
                                        HashMap<String, String> requestData = new HashMap<>();
                                        requestData.put("requestId", requestObject.getString("requestId"));
                                        requestData.put("paymentId", requestObject.getString("paymentId"));
                                        requestData.put("addDate", requestObject.getString("addDate"));
                                        requestData.put("requestAmount", requestObject.getString("requestAmount"));
                                        requestData.put("userRemark", requestObject.getString("userRemark"));
                                        requestData.put("adminRemark", requestObject.getString("adminRemark"));
                                        requestData.put("status", requestObject.getString("status"));
                                        requestData.put("bankName", requestObject.getString("bankName"));


                                        requestList.add(requestData);

                                    }

                                    // Replaces the adapter with a new one over the whole list
                                    // instead of notifying the old one.
                                    runAdapter();

                                    pageIndex++;
                                }else  if (res.equals("Fail")) {
                                    // Shows the list as it stands, which is empty right after a
                                    // tab change, and then the server's message; pageIndex is not
                                    // advanced.
                                    runAdapter();
                                    String message = data.getString("Message");
                                    try{
                                        ShowSnackbar(message);

                                    }catch (Exception e){}
                                }
                            }

                        }catch (JSONException e)
                        {


                        }

                    // Re-armed after any reply, including one whose parsing failed, so scrolling
                    // can retry.
                    loading = true;
                    }
                    @Override
                    public void onError(ANError error) {

                        // Undoes what the caller set up: hides both loaders, makes the window
                        // touchable again and lets scrolling request the page again.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loading = true;

                    }
                });
    }

    /**
     * Reacts only to downward scrolls while the network is up. For example, 10 visible children
     * starting at position 30 in a 40-item list gives 10 + 30 >= 40, so the next page is fetched.
     */
    private void recyclerview_scroller() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved before the direction and network checks, so upward scrolls also update the
                // position that runAdapter restores.
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext()) && dy > 0){

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ( (visibleItemCount + firstVisibleItem) >= totalItemCount ) {
                            // Cleared before the request so the further onScrolled calls of the
                            // same fling cannot start another one; the callbacks set it back to
                            // true.
                            loading = false;
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_request_default(loading);
                        }
                    }
                }
            }
        });
    }

    /**
     * Also lifts the touch block and both loaders, so the "Fail" path, which calls only this,
     * leaves the screen usable too.
     */
    private void runAdapter() {
        Sendpayment_request_ adapter = new Sendpayment_request_(getContext(), requestList);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_request_, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Each new view starts from the first page, even when the instance is reused from the back
        // stack.
        pageIndex = 0;

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView)rootView.findViewById(R.id.add_request);
        defaultTabButton = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button)rootView.findViewById(R.id.utility);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey", null);
        parentId = preferences.getString("parentId", null);



        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // The field is initialised at declaration, so this clear only drops rows left from an
        // earlier view of the same instance.
        if(requestList != null) {

            requestList.clear();

        }


        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);




        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A parentId of "1" opens the new_paymentrequest form; any other value opens
                // Add_request.
                if (parentId.contentEquals("1")) {
                    dashboard.load_fragment(new new_paymentrequest());

                } else{

                    dashboard.load_fragment(new Add_request());
                }

            }
        });

        // Without network no page is loaded, and the default tab keeps the highlight set just
        // above.
        if(Utils.isNetworkConnectedAvail(getContext())) {
            if (request_for == null) {

                // default tab; the first page is loaded by the "Recharge" branch below
                request_for = "Recharge";

            }
            // Chooses the tab to load from the static filter and colours the tabs to match; a
            // value other than "Recharge" or "Utility" loads nothing.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {

            ShowSnackbar("No Internet Connection");
        }

        // Added after the first request is sent; it only fetches while loading is true, so it
        // waits until that request has been answered.
        recyclerview_scroller();

        // The tab highlight changes even when offline; with network it restarts from page 0 of the
        // "Recharge" filter.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if(Utils.isNetworkConnectedAvail(getContext())) {

                    if (requestList != null) {

                        requestList.clear();
                    }

                    // Reset together with the cleared list so the new filter's pages start at
                    // index 0 and are not mixed with the old filter's.
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_default(loading);

                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Mirrors the default tab for the "Utility" filter: the highlight always changes, and with
        // network the list is cleared and page 0 is requested.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if(requestList != null) {

                        requestList.clear();
                    }

                    pageIndex = 0;
                    request_for = "Utility";

                    get_request_default(loading);
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }else {

                    ShowSnackbar("No Internet Connection");
                }
            }
        });



        return rootView;
    }
}
