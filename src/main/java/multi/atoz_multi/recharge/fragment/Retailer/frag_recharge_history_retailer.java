/*
 * Shows a retailer's recharge history as a list that pages through one of two report endpoints,
 * default or utility, or shows the results of a search by number. onCreateView binds the views,
 * reads the user id, token and auth key from shared preferences, and starts the first request for
 * the tab held in the static request_for. After that, the tab buttons, swipe-to-refresh and a
 * scroll listener call get_Report or get_report_utility, which post the page index and append the
 * returned rows to rechargeList. search_recharge replaces the list with the matches for one number
 * and stops paging through isSearching. Each successful reply also stores and shows both balances
 * on the hosting Dashboard, then runAdapter builds a new adapter over rechargeList and restores
 * the saved scroll position.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import multi.atoz_multi.recharge.adapters.Retailer.recharge_history_retailer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Dashboard, because onCreateView casts getActivity() to it. Replies write to
 * its heading, balance views and window, and ShowSnackbar anchors on its cl view.
 */
public class frag_recharge_history_retailer extends Fragment
{
    EditText searchEditText;
    /**
     * The two tab buttons are styled by hand: the active one gets R.color.active with white text,
     * and the other gets a white background with R.color.validity text.
     */
    Button defaultTabButton,utilityTabButton;
    RecyclerView recyclerView;
    /**
     * loadItemsLayout is the footer shown while a load-more page is fetched; runAdapter and both
     * report onError handlers hide it. searchBar is shown only on the default tab.
     */
    RelativeLayout loadItemsLayout,searchBar;
    CustomLoader loader;
    /**
     * One map per row, with the keys rechargeId, userRcId, addDate, mobileNumber, rechargeAmount,
     * operatorNumber, status and operatorName. This same list object is passed to every new
     * adapter that runAdapter builds.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();
    SharedPreferences preferences;
    /**
     * userId, tokenNumber and authKey are read once in onCreateView and sent with every request.
     * searchNumber holds the last text taken from the search box.
     */
    String userId,tokenNumber,authKey,searchNumber;
    View rootView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    /**
     * isRefresh is set by swipe-to-refresh so that the next report request asks for page 0 and
     * replaces the list when its reply comes. isSearching is set by a valid search and stops
     * load-more paging.
     */
    Boolean isRefresh,isSearching;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. onCreateView
     * resets it to 0, and each successful page reply adds one to it.
     */
    int pageIndex;
    /**
     * Guards load-more so that only one page request runs at a time. The scroll listener sets it
     * false before a request, and onResponse sets it back to true even when parsing fails, as
     * onError does.
     */
    private boolean loading = true;
    /**
     * Written and read only inside the scroll listener, for the end-of-list check.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RelativeLayout rootLayout;
    ImageView searchIcon;
    Parcelable layoutState; // saved scroll position of the list, restored after the adapter is replaced
    /**
     * Static, so every instance shares it and it outlives the fragment; a new instance reopens the
     * tab picked last. It holds "default", "utility", or null before any request has been made.
     */
    public static String request_for;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is not attached to container here; the fragment manager attaches it after it is
        // returned.
        rootView =  inflater.inflate(R.layout.recharge_history, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Starts paging from the first page each time the view is built, also when this instance
        // builds it again on return from the back stack.
        pageIndex = 0;

        // The views below are looked up in the inflated layout, so the IDs must exist in
        // R.layout.recharge_history, or the later calls on them throw.
        searchEditText = (EditText)rootView.findViewById(R.id.searchview);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar) ;

        loadItemsLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl) ;

        searchBar = (RelativeLayout)rootView.findViewById(R.id.search_bar);

        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);

        defaultTabButton = (Button)rootView.findViewById(R.id.defaulttab);

        utilityTabButton = (Button)rootView.findViewById(R.id.utility);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Turns load-more paging back on. Once a search sets this to true, the scroll listener
        // fetches no more pages until a tab is picked, a refresh starts or onCreateView runs again.
        isSearching = false;

        // The cast throws ClassCastException if the fragment is added to any activity other than
        // Dashboard.
        dashboard = (Dashboard) getActivity() ;

        defaultTabButton.setBackgroundResource(R.color.active);

        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // getString returns null for a missing key. JSONObject.put with a null value leaves that
        // key out, so a missing id or token is simply absent from each request body.
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);

        userId = preferences.getString("userId",null);

        tokenNumber = preferences.getString("tokenNumber",null);

        authKey = preferences.getString("authoKey",null);

        isRefresh = false;

        // Needed because the field keeps its rows when the same instance builds its view again
        // from the back stack; without this, old rows would be shown next to the new first page.
        if (rechargeList != null)
        {
            rechargeList.clear();
        }

        dashboard.heading.setText("Recharge History");

        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // With no network, no request is made and no loader is shown; the list stays empty until a
        // tab or refresh is tried again.
        if (Utils.isNetworkConnectedAvail(getContext()))
        {

            // On the first visit request_for is null. It becomes "default" here and then also
            // matches the default branch below, so one get_Report request is sent for page 0.
            if (request_for == null)
            {
                request_for = "default";

                loader.show();

                // FLAG_NOT_TOUCHABLE blocks every touch on the activity window. It is cleared when
                // any reply or error arrives, and again in runAdapter.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // When the instance is created again after the utility tab was picked, the static
            // value sends it to the utility branch instead, and the utility button is styled as
            // active.
            if (request_for.contentEquals("default"))
            {
                request_for="default";

                loader.show();

                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                get_Report(loading);

                defaultTabButton.setBackgroundResource(R.color.active);

                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);

                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

            }
            else if (request_for.contentEquals("utility"))
            {
                request_for="utility";

                loader.show();

                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                get_report_utility(loading);

                utilityTabButton.setBackgroundResource(R.color.active);

                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);

                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

            }
        }
        else
        {

            ShowSnackbar("No Internet Connection");

        }


        // Picking the default tab clears the rows, restarts at page 0 and turns paging back on. No
        // adapter is built until the reply arrives, and then runAdapter shows only the new page.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                searchBar.setVisibility(View.VISIBLE);

                defaultTabButton.setBackgroundResource(R.color.active);

                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);

                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext()))
                {

                    if (rechargeList != null)
                    {
                        rechargeList.clear();
                    }

                    pageIndex = 0;

                    isSearching = false;

                    request_for="default";

                    loader.show();

                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    get_Report(loading) ;


                }
                else
                {

                    ShowSnackbar("No Internet Connection");

                }

            }
        });

        // The utility tab hides the search bar, so a search can only start from the default tab.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                searchBar.setVisibility(View.GONE);

                utilityTabButton.setBackgroundResource(R.color.active);

                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);

                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext()))
                {

                    if (rechargeList != null)
                    {
                        rechargeList.clear();

                        // Builds an adapter over the now-empty list, so the old rows disappear at
                        // once instead of staying up until the utility reply arrives.
                        runAdapter();
                    }

                    pageIndex = 0;

                    isSearching = false;

                    request_for = "utility";

                    loader.show();

                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    get_report_utility(loading) ;

                }
                else
                {

                    ShowSnackbar("No Internet Connection");

                }

            }
        });

        // Runs only for the keyboard's search action. It returns false, so the event still goes on
        // to the default editor handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Utils.hideSoftKeyboard(getActivity());

                    searchNumber = searchEditText.getText().toString();

                    // A number is sent only when it has 6 to 18 characters, both ends included.
                    // For example, "98765" has 5 and gets the snackbar, while a 10-digit mobile
                    // number is searched.
                    if (searchNumber.length() >= 6 && searchNumber.length() <= 18)
                    {

                        // Set before the request, so the scroll listener stops paging as soon as
                        // the search starts and before its results replace the list.
                        isSearching = true;

                        loader.show();

                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // Restarts the page count, so once a tab or refresh returns to paging, it
                        // begins again from the first page.
                        pageIndex = 0;

                        search_recharge(searchNumber);

                    }
                    else
                    {
                        try {

                            ShowSnackbar("Please enter a valid number.");

                        } catch (Exception ex) {

                        }

                    }

                }

                return false;
            }
        });

        // Does the same as the keyboard search action, for a tap on the icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());

                searchNumber = searchEditText.getText().toString();

                if (searchNumber.length() >= 6 && searchNumber.length() <= 18)
                {

                    isSearching = true;

                    loader.show();

                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    pageIndex = 0;

                    search_recharge(searchNumber);

                }
                else
                {
                    try {

                        ShowSnackbar("Please enter a valid number.");

                    } catch (Exception ex) {

                    }

                }

            }

        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color_app);

        swipeRefreshLayout.setOnRefreshListener
                (
                        new SwipeRefreshLayout.OnRefreshListener()
                        {

                            @Override
                            public void onRefresh()
                            {

                                // Makes the next get_Report or get_report_utility ask for page 0.
                                // Its reply then clears the old rows before adding the new ones,
                                // so they stay on screen until that reply arrives.
                                isRefresh = true;

                                // Drops any search term and turns paging back on, so the
                                // refresh shows the plain tab history again.
                                searchEditText.setText("");

                                isSearching = false;

                                if (Utils.isNetworkConnectedAvail(getContext()))
                                {

                                    // Reached when no tab has been loaded yet, for example because
                                    // onCreateView ran without a network. The refresh then starts
                                    // the default tab.
                                    if (request_for == null)
                                    {

                                        loader.show();

                                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                        request_for = "default";

                                        get_Report(loading);

                                        // The pull spinner is stopped right away, and the blocking
                                        // loader shows progress instead.
                                        swipeRefreshLayout.setRefreshing(false);

                                    }
                                    else if (request_for.contentEquals("default"))
                                    {

                                        request_for="default";

                                        loader.show();

                                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                        get_Report(loading);

                                    }
                                    else if (request_for.contentEquals("utility"))
                                    {

                                        request_for="utility";

                                        loader.show();

                                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                        get_report_utility(loading);

                                    }
                                    else
                                    {
                                        // Leaves onRefresh early, so the setRefreshing(false) call
                                        // below is skipped for any request_for value other than
                                        // the two tabs.
                                        return;
                                    }

                                }
                                else
                                {

                                    ShowSnackbar("No Internet Connection");

                                }

                                swipeRefreshLayout.setRefreshing(false);

                            }

                        }

                );

        recyclerview_scroller();
        return rootView;

    }

    /**
     * Adds the load-more listener. It is called once per onCreateView, after the adapter setup
     * above, and works on the layoutManager built there.
     */
    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {

                // While a search is shown, no page is fetched and the scroll position is not
                // saved.
                if (!isSearching)
                {

                    // Saved on every scroll, so runAdapter can put the list back where the user
                    // was after it swaps in a new adapter with the grown list.
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState() ;

                    if(Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // Only downward scrolls can trigger a page. Upward scrolls and dy == 0
                        // layout passes do nothing.
                        if (dy > 0)
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            // Fires when the last row comes into view. For example, with 20 rows,
                            // the first visible at position 12 and 8 visible, 12 + 8 = 20 >= 20,
                            // so page pageIndex is requested. The loading guard stops further
                            // requests while that page is in flight.
                            if (loading && ((visibleItemCount + firstVisibleItem) >= totalItemCount))
                            {
                                // Cleared before the request starts; the reply or error sets it
                                // back to true.
                                loading = false;

                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                loadItemsLayout.setVisibility(View.VISIBLE);

                                // Any value other than "utility" uses the default endpoint.
                                if (request_for.contentEquals("utility"))
                                {
                                    get_report_utility(loading);
                                }
                                else
                                {
                                    get_Report(loading);
                                }
                            }
                        }
                    }


                }

            }
        });
    }

    /**
     * Posts {"Multi": {userId, index, tokenNumber}} with the auth key in the Authentication
     * header. On "Success" it appends the page's rows and moves pageIndex on by one. On "Fail" it
     * shows the server's message.
     */
    private void get_Report(final boolean isLoadMore)
    {

        // A pending swipe refresh overrides the current page, so the request asks for page 0.
        if (isRefresh)
        {

            pageIndex = 0;
        }

        // The server receives the page index as a string, for example "0" for the first page, "1"
        // for the second.
        String spageIndex = Integer.toString(pageIndex);

        JSONObject credentials = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try
        {
            multiObject.put("userId", userId);
            multiObject.put("index",spageIndex);
            multiObject.put("tokenNumber",tokenNumber);
            credentials.put("Multi", multiObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The URL is built from string resources: the scheme and server, then the folder and
        // endpoint, separated by "/".
        String urlPath = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RechargeHistory); ;

        // All three requests share the tag "test" and MEDIUM priority. The listener callbacks run
        // on the main thread, as they touch views directly.
        AndroidNetworking.post(urlPath)
                .addJSONObjectBody(credentials)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Lifted first, so a reply that fails to parse does not leave them up.
                        loader.cancel();

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // The list is cleared only now that the refresh reply has arrived.
                        // isRefresh is reset only here, so after a refresh fails, the next report
                        // request again asks for page 0 and replaces the list.
                        if (isRefresh)
                        {

                            isRefresh = false;

                            if (rechargeList != null)
                            {
                                rechargeList.clear();
                            }
                        }

                        try
                        {
                            // A reply without a "Multi" object is ignored: no rows are added and
                            // no adapter is built.
                            if (response.has("Multi"))
                            {
                                // Parses a fresh JSONObject from the reply's text and reads the
                                // fields from that.
                                JSONObject responseObject = new JSONObject(response.toString());

                                JSONObject multi = responseObject.getJSONObject("Multi");

                                String status = multi.getString("response");

                                if (status.equals("Success"))
                                {

                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    // commit() writes the balances to preferences synchronously,
                                    // so other screens reading "currentBalance" and
                                    // "utilityBalance" see the new values at once.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();

                                    // The balance strings are shown with two decimals; for
                                    // example, "1234.5" is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // getString throws JSONException if a row lacks any of these
                                    // keys. Then the rows added so far stay in rechargeList, but
                                    // no adapter is built for this reply.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject json = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hashMap = new HashMap<String, String>();

                                        hashMap.put("rechargeId", json.getString("rechargeId"));

                                        hashMap.put("userRcId", json.getString("userRcId"));

                                        hashMap.put("addDate", json.getString("addDate"));

                                        hashMap.put("mobileNumber", json.getString("mobileNumber"));

                                        hashMap.put("rechargeAmount", json.getString("rechargeAmount"));

                                        hashMap.put("operatorNumber", json.getString("operatorNumber"));

                                        hashMap.put("status", json.getString("status"));

                                        hashMap.put("operatorName", json.getString("operatorName"));

                                        rechargeList.add(hashMap);

                                    }

                                    // Builds a new adapter over the whole list, not only this
                                    // page, and restores the saved scroll position so the view
                                    // does not jump to the top.
                                    runAdapter();

                                    // Moves on only after a successful parse. A failed page keeps
                                    // the same index, and the next load-more asks for it again. A
                                    // "Success" reply with an empty data array still adds one.
                                    pageIndex = pageIndex+1;

                                }
                                else  if (status.equals("Fail"))
                                {
                                    runAdapter();

                                    String Msg = multi.getString("Message");

                                    try
                                    {

                                        ShowSnackbar(Msg);

                                    }
                                    catch (Exception ex)
                                    { }

                                }

                            }

                        }
                        catch (JSONException e)
                        {

                        }

                        // Runs after either branch, so the scroll listener can ask for the next
                        // page.
                        loading = true;

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        // Clears the loader and the touch block, so the screen stays usable after
                        // a network failure, and lets the next load-more ask for the page again.
                        // The list keeps its current rows.
                        loader.cancel();

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        loadItemsLayout.setVisibility(View.INVISIBLE);

                        loading = true;



                    }
                });

    }

    /**
     * Works the same way as get_Report against the utility endpoint, with the same body, header
     * and paging rules, and it shares pageIndex and rechargeList with it.
     */
    private void get_report_utility(final boolean isLoadMore)
    {
        if (isRefresh)
        {

            pageIndex = 0;
        }

        String spageIndex = Integer.toString(pageIndex);

        JSONObject credentials = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try
        {
            multiObject.put("userId", userId);
            multiObject.put("index",spageIndex);
            multiObject.put("tokenNumber",tokenNumber);
            credentials.put("Multi", multiObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        String urlPath = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityRechargeHistory); ;

        AndroidNetworking.post(urlPath)
                .addJSONObjectBody(credentials)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (isRefresh)
                        {

                            isRefresh = false;

                            if (rechargeList != null)
                            {
                                rechargeList.clear();
                            }
                        }

                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject responseObject = new JSONObject(response.toString());

                                JSONObject multi = responseObject.getJSONObject("Multi");

                                String status = multi.getString("response");

                                if (status.equals("Success"))
                                {

                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject json = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hashMap = new HashMap<String, String>();

                                        hashMap.put("rechargeId", json.getString("rechargeId"));

                                        hashMap.put("userRcId", json.getString("userRcId"));

                                        hashMap.put("addDate", json.getString("addDate"));

                                        hashMap.put("mobileNumber", json.getString("mobileNumber"));

                                        hashMap.put("rechargeAmount", json.getString("rechargeAmount"));

                                        hashMap.put("operatorNumber", json.getString("operatorNumber"));

                                        hashMap.put("status", json.getString("status"));

                                        // Utility rows carry "serviceName", which is stored under
                                        // the "operatorName" key, so the same adapter can show
                                        // both kinds of history.
                                        hashMap.put("operatorName", json.getString("serviceName"));

                                        rechargeList.add(hashMap);

                                    }

                                    runAdapter();

                                    pageIndex = pageIndex+1;

                                }
                                else  if (status.equals("Fail"))
                                {
                                    runAdapter();

                                    String Msg = multi.getString("Message");

                                    try
                                    {

                                        ShowSnackbar(Msg);

                                    }
                                    catch (Exception ex)
                                    { }

                                }

                            }

                        }
                        catch (JSONException e)
                        {

                        }

                        loading = true;

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        loadItemsLayout.setVisibility(View.INVISIBLE);

                        loading = true;

                    }
                });
    }

    /**
     * Called for every reply that is shown. Each call builds a new adapter, so the list is shown
     * from rechargeList as it is now.
     */
    private void runAdapter()
    {

        recharge_history_retailer adapter = new recharge_history_retailer(getContext(),rechargeList);

        recyclerView.setAdapter(adapter);

        // Lifts the touch block and the loader here as well, so any path that shows the list also
        // frees the screen.
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        loader.cancel();

        loadItemsLayout.setVisibility(View.INVISIBLE);

        // layoutState is the state last saved by the scroll listener. After a search it is the
        // position from before the search, because saving stops while isSearching is true.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Posts {"Multi": {userId, mobileNumber, tokenNumber}} to the search endpoint. It replaces
     * rechargeList with the matching rows, and pageIndex and the loading guard are left as they
     * are.
     */
    private void search_recharge(String number)
    {

        JSONObject credentials = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try
        {
            multiObject.put("userId", userId);
            multiObject.put("mobileNumber", number);
            multiObject.put("tokenNumber",tokenNumber);
            credentials.put("Multi", multiObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        String urlPath = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.SearchRecharge); ;

        AndroidNetworking.post(urlPath)
                .addJSONObjectBody(credentials)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {

                        loader.cancel();

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // The list is cleared before parsing, so a "Fail" reply shows an empty
                        // list with the message, unlike the report requests.
                        if (rechargeList != null)
                        {
                            rechargeList.clear();
                        }

                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject responseObject = new JSONObject(response.toString());

                                JSONObject multi = responseObject.getJSONObject("Multi");

                                String status = multi.getString("response");

                                if (status.equals("Success"))
                                {

                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();

                                    // The search reply's balances are shown as the raw strings
                                    // with a "₹ " prefix, not rounded to two decimals as the
                                    // report replies do.
                                    dashboard.balance.setText("₹ "+multi.getString("currentBalance").toString());

                                    dashboard.ubalance.setText("₹ "+multi.getString("utilityBalance").toString());

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject json = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hashMap = new HashMap<String, String>();

                                        hashMap.put("rechargeId", json.getString("rechargeId"));

                                        hashMap.put("userRcId", json.getString("userRcId"));

                                        hashMap.put("addDate", json.getString("addDate"));

                                        hashMap.put("mobileNumber", json.getString("mobileNumber"));

                                        hashMap.put("rechargeAmount", json.getString("rechargeAmount"));

                                        hashMap.put("operatorNumber", json.getString("operatorNumber"));

                                        hashMap.put("status", json.getString("status"));

                                        hashMap.put("operatorName", json.getString("operatorName"));

                                        rechargeList.add(hashMap);

                                    }

                                    // No page index is moved on, because search results come as
                                    // one set and the scroll listener does not page while
                                    // isSearching is true.
                                    runAdapter();

                                }
                                else  if (status.equals("Fail"))
                                {
                                    runAdapter();

                                    String Msg = multi.getString("Message");

                                    try
                                    {

                                        ShowSnackbar(Msg);

                                    }
                                    catch (Exception ex)
                                    { }

                                }

                            }

                        }
                        catch (JSONException e)
                        {

                        }

                    }
                    // A failed search only clears the loader and the touch block; the rows shown
                    // before the search stay on screen.
                    @Override
                    public void onError(ANError anError)
                    {

                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }

    /**
     * Shows Msg for LENGTH_LONG in a custom snackbar layout anchored on the Dashboard's cl view.
     */
    private void ShowSnackbar(String Msg)
    {
        // The snackbar is made with empty text, because the message goes into the custom view
        // added below.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textViewsnack = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // The built-in text view is only made invisible, not removed, so it still takes its space
        // in the snackbar layout.
        textViewsnack.setVisibility(View.INVISIBLE);

        // Inflated with a null parent because it is added to the snackbar layout by hand below.
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textView = (TextView) snackview.findViewById(R.id.tv);
        textView.setText(Msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        // Index 0 puts the custom view before the snackbar's own children in the layout.
        snackbarLayout.addView(snackview, 0);


        snackbar.show();
    }
}
