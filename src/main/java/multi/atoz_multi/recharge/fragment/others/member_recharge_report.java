/*
 * Shows a paged list of recharge records for one mobile number between two picked dates, fetched
 * from one of two server endpoints chosen by a tab. A search, from the keyboard action or the
 * search icon, clears the list, checks the inputs, resets the page index and posts the first page.
 * Further pages are requested by the scroll listener when the last row comes into view. Each reply
 * first checks that it still matches the current tab, page and search; it then appends rows,
 * stores and shows the balances, and rebuilds the adapter. onCreateView must run first, since it
 * binds the views, preferences and credentials the requests read.
 */
package multi.atoz_multi.recharge.fragment.others;

import android.app.DatePickerDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.others.member_recharge_report_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that casts getActivity() to Dashboard and uses its heading, cl, balance and ubalance
 * fields, so it can only be hosted by that activity.
 */
public class member_recharge_report extends Fragment {

    View rootView;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. It is reset
     * to 0 on view creation, on each new search and on each tab switch. It is raised only after a
     * "Success" response, so a failed page is requested again with the same index.
     */
    int pageIndex;
    /**
     * Tab selector holding "default" or "utility", set in onCreateView and by the tab buttons. It
     * picks the endpoint for each page and is checked again in each reply guard. Being static, it
     * is one value shared by every instance of this class.
     */
    public static String request_for;
    /**
     * Scroll position captured by the layout manager on each scroll event; runAdapter restores it
     * after swapping in a new adapter, so appending a page does not jump the list back to the top.
     */
    Parcelable savedListState;
    Dashboard dashboard;
    RecyclerView recyclerView;
    RelativeLayout loadItemsLayout;
    LinearLayoutManager layoutManager;
    /**
     * One map per record, keyed addDate, mobileNumber, rechargeAmount, status, companyName,
     * operatorName and operatorNumber. Pages are appended to it and it is never reassigned, only
     * cleared, so each adapter built in runAdapter sees the same list.
     */
    ArrayList<HashMap<String,String>> rechargeList = new ArrayList<HashMap<String, String>>();

    EditText searchInput;
    EditText fromDateInput;
    EditText toDateInput;
    ImageView searchIcon;
    Button defaultTabButton;
    Button utilityTabButton;

    /**
     * Written only by the scroll listener, from the layout manager, just before the end-of-list
     * test.
     */
    int firstVisibleItem;
    CustomLoader loader;
    /**
     * Paging gate. Cleared when a page request fires so further scrolling cannot queue duplicates.
     * It is set back in onResponse, whatever the response held, and in onError.
     */
    private boolean loading = true;
    /**
     * Raised by each search, accepted or not, so a page asked for under an earlier search (other
     * dates, or another number) is told apart when it arrives.
     */
    int searchCount;
    int visibleItemCount, totalItemCount;
    /**
     * userId, tokenNumber and authKey come from preferences in onCreateView and are null if
     * absent. mobileNumber is the search box text from the last search and is reused for every
     * later page, so editing the box alone does not change what scrolling loads.
     */
    String userId,mobileNumber,tokenNumber,authKey;
    SharedPreferences preferences;

    /**
     * Builds a long snackbar on dashboard.cl, hides its standard text and inserts the custom
     * snackbar_custom view at index 0 carrying the message. Every caller wraps it in a catch-all,
     * so a failure here only means no message is shown.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar  snackbar = Snackbar.make(dashboard.cl,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView txtMessage = (TextView) snackView.findViewById(R.id.tv);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Infinite scroll. On a downward scroll with the network available, it requests the next page
     * once the last row is visible. For example, with 10 rows loaded, 6 on screen and the first
     * visible at position 4, 6 + 4 = 10 >= 10 triggers a request.
     */
    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int deltaX, int deltaY) {
                // Saved on every scroll event, upward or offline too, so the position runAdapter
                // restores is the latest one.
                savedListState = recyclerView1.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext()) && deltaY > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before sending so the many onScrolled calls while the bottom
                            // stays in view send one request, not several.
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            // The tab decides the endpoint; neither branch runs if request_for
                            // holds any other value, and then loading stays false.
                            if(request_for.contentEquals("default"))
                            {
                                search_recharge(mobileNumber);
                            }
                            else if(request_for.contentEquals("utility"))
                            {
                                search_recharge_utility(mobileNumber);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh adapter over rechargeList instead of notifying the old one. It then lifts
     * the window touch block, dismisses the full-screen loader, hides the footer spinner and
     * restores the saved scroll state. It runs after each page, after a Fail reply and whenever
     * the list is cleared, so it also returns the screen to its idle state.
     */
    private void runAdapter()
    {
        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(),rechargeList);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(savedListState);
    }

    /**
     * Posts one page request for the default tab. The body is {"Multi":{userId, mobileNumber,
     * fromDate, toDate, index, tokenNumber}}, with the dates as the dd-MM-yyyy text from the
     * inputs, and authKey goes in the Authentication header.
     */
    private void search_recharge(final String mobileNumber)
    {
        // The page index and search count are captured at send time so the reply can be matched.
        // For example, a request sent with pageIndex 2 carries "2"; if the user searches again
        // before it returns, pageIndex is back at 0 and searchCount has moved on, so the guard
        // drops the reply.
        final String indexNumber = Integer.toString(pageIndex);
        final int search = searchCount;
        final JSONObject jsonObject = new JSONObject();
        JSONObject postDetails = new JSONObject();
        try {
            postDetails.put("userId",userId);
            postDetails.put("mobileNumber",mobileNumber);
            postDetails.put("fromDate",fromDateInput.getText().toString());
            postDetails.put("toDate",toDateInput.getText().toString());
            postDetails.put("index",indexNumber);
            postDetails.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", postDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL is the http, server and folder string resources joined with slashes and followed by
        // the endpoint name; the utility variant differs only in its endpoint resource.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.MemberRechargeHistory))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for the other tab, an earlier search or a page asked before the
                        // list was reset is dropped: its rows belong to another list.
                        if (!request_for.contentEquals("default") || !indexNumber.equals(Integer.toString(pageIndex))
                                || search != searchCount) {
                            return;
                        }

                        try {
                            // A reply without a Multi key skips straight to resetting loading,
                            // leaving the list and pageIndex unchanged.
                            if(response.has("Multi"))
                            {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject multi = json.getJSONObject("Multi");
                                String result = multi.getString("response");
                                // "Success" appends the page, "Fail" shows the server's Message,
                                // and any other value only resets loading.
                                if (result.equals("Success")){

                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    // Each successful page overwrites both stored balances with a
                                    // synchronous commit and shows them on the dashboard to two
                                    // decimals, so "125.5" appears as "125.50".
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // A record missing any expected key throws JSONException,
                                    // caught below, which skips runAdapter and the index increment
                                    // for this page.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String> rc_data = new HashMap<>();
                                        rc_data.put("addDate",jsonObject.getString("addDate"));
                                        rc_data.put("mobileNumber",jsonObject.getString("mobileNumber"));
                                        rc_data.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        rc_data.put("status",jsonObject.getString("status"));
                                        rc_data.put("companyName",jsonObject.getString("companyName"));
                                        rc_data.put("operatorName",jsonObject.getString("operatorName"));
                                        rc_data.put("status",jsonObject.getString("status"));
                                        rc_data.put("operatorNumber",jsonObject.getString("operatorNumber"));
                                        rechargeList.add(rc_data);
                                    }

                                    runAdapter();
                                    // Raised only after the rows are in the list, so the next
                                    // scroll asks for the following index; an empty data array
                                    // still raises it.
                                    pageIndex++;
                                }
                                else if (result.equals("Fail")){
                                    // The list is left as it was; runAdapter is called here to
                                    // dismiss the loader and lift the touch block before the
                                    // message appears.
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }
                                    catch(Exception c)
                                    {
                                        /*Empty Block*/
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Reached for every reply that passes the guard, whatever it contained.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        // Restores the UI the same way runAdapter does, without touching the list
                        // or pageIndex, and lets the next scroll ask for the page again.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }


    /**
     * Same flow as search_recharge, but it posts to the UtilityMemberRechargeHistory endpoint and
     * its guard requires the "utility" tab.
     */
    private void search_recharge_utility(final String mobileNumber)
    {
        final String indexNumber = Integer.toString(pageIndex);
        final int search = searchCount;
        final JSONObject jsonObject = new JSONObject();
        JSONObject postDetails = new JSONObject();
        try {
            postDetails.put("userId",userId);
            postDetails.put("mobileNumber",mobileNumber);
            postDetails.put("fromDate",fromDateInput.getText().toString());
            postDetails.put("toDate",toDateInput.getText().toString());
            postDetails.put("index",indexNumber);
            postDetails.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", postDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityMemberRechargeHistory))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Same guard as the default variant, keyed to the utility tab.
                        if (!request_for.contentEquals("utility") || !indexNumber.equals(Integer.toString(pageIndex))
                                || search != searchCount) {
                            return;
                        }

                        try {
                            if(response.has("Multi"))
                            {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject multi = json.getJSONObject("Multi");
                                String result = multi.getString("response");
                                if (result.equals("Success")){

                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String> rc_data = new HashMap<>();
                                        rc_data.put("addDate",jsonObject.getString("addDate"));
                                        rc_data.put("mobileNumber",jsonObject.getString("mobileNumber"));
                                        rc_data.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        rc_data.put("status",jsonObject.getString("status"));
                                        rc_data.put("companyName",jsonObject.getString("companyName"));
                                        // Utility records carry serviceName; it is stored under
                                        // operatorName so the adapter reads one set of keys for
                                        // both tabs.
                                        rc_data.put("operatorName",jsonObject.getString("serviceName"));
                                        rc_data.put("status",jsonObject.getString("status"));
                                        rc_data.put("operatorNumber",jsonObject.getString("operatorNumber"));
                                        rechargeList.add(rc_data);
                                    }

                                    runAdapter();
                                    // Raised only after the rows are appended, as in the default
                                    // variant.
                                    pageIndex++;
                                }
                                else if (result.equals("Fail")){
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }
                                    catch(Exception c)
                                    {
                                        /*Empty Block*/
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        // Restores the idle UI and reopens the paging gate without touching the
                        // list or pageIndex.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }



    /**
     * Formats with Locale.US so the digits stay ASCII on any device locale; day 5 of Calendar
     * month index 2 becomes "05-03-" followed by the four-digit year.
     */
    private void updateFromDate(Calendar date) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(date.getTime()));
    }

    /**
     * Same format as the from-date, so both request fields share one layout.
     */
    private void updateToDate(Calendar date) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(date.getTime()));
    }

    /**
     * Binds the views, reads the credentials, resets the list and page, marks the default tab
     * active, and wires the date pickers, both search paths, the tab buttons and the scroll
     * listener. Nothing is fetched until a search is made.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_recharge_report,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        /*----------INITIALIZATION---------------*/
        pageIndex = 0;
        request_for = "default";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateInput = (EditText) rootView.findViewById(R.id.from_);
        toDateInput = (EditText) rootView.findViewById(R.id.to_);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        searchInput = (EditText) rootView.findViewById(R.id.searchview);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // Cast requires the host to be Dashboard; its fields are used by every later snackbar,
        // balance update and runAdapter call.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16);
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        // Credentials are read once per view creation from the "Mypreference" file; the auth key
        // is stored under "authoKey".
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey",null);
        // The list field outlives the view, so this drops rows kept from an earlier view of the
        // same instance.
        if(rechargeList != null)
        {
            rechargeList.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Both calendars start at the current date and keep the last pick, so reopening a picker
        // starts from the previous choice; the listeners and click handlers capture them.
        final Calendar fromDate = Calendar.getInstance();
        final Calendar toDate = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener from = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker reports months zero-based, as Calendar.MONTH expects, so the value
                // passes straight through.
                fromDate.set(Calendar.YEAR, year);
                fromDate.set(Calendar.MONTH, monthOfYear);
                fromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromDate);
            }
        };
        final DatePickerDialog.OnDateSetListener to = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                toDate.set(Calendar.YEAR, year);
                toDate.set(Calendar.MONTH, monthOfYear);
                toDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toDate);
            }
        };
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), from, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH),fromDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), to, toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Keyboard search path. It applies the same checks as the search icon below; only editor
        // action IME_ACTION_SEARCH triggers it.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if(rechargeList != null)
                    {
                        // The list is cleared before validation, so a rejected search still drops
                        // the rows already loaded, and the emptied list is shown at once.
                        rechargeList.clear();
                    }
                    runAdapter();
                    searchCount++;
                    Utils.hideSoftKeyboard(getActivity());
                    // Read before validation, so a rejected search still replaces the number that
                    // later scroll requests send.
                    mobileNumber = searchInput.getText().toString();
                    // Both dates must be non-empty, then the number must be at least 10
                    // characters; only length is checked, so a 9-character entry is rejected and
                    // any 10 characters pass.
                    if((fromDateInput.getText().toString().length() == 0) || (toDateInput.getText().toString().length() == 0))
                    {
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        }
                        catch (Exception e)
                        {
                            /*Empty Block*/
                        }
                    }
                    else if(mobileNumber.length() < 10)
                    {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        }
                        catch (Exception e)
                        {
                            /*Empty Block*/
                        }
                    }
                    else
                    {
                        // The loader is shown only for an accepted search; runAdapter in the reply
                        // or the onError handler dismisses it.
                        loader.show();
                        // Reset so the first page is requested; searchCount was already raised, so
                        // replies to earlier searches are dropped.
                        pageIndex = 0;
                        if(request_for.contentEquals("default"))
                        {
                            search_recharge(mobileNumber);
                        }
                        else if(request_for.contentEquals("utility"))
                        {
                            search_recharge_utility(mobileNumber);
                        }
                    }
                }
                // Returning false lets the editor carry on with its own handling of the action.
                return false;
            }
        });

        // Mouse/touch search path, running the same clear, count, validate and send sequence as
        // the keyboard action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rechargeList != null)
                {
                    rechargeList.clear();
                }
                runAdapter();
                searchCount++;
                Utils.hideSoftKeyboard(getActivity());

                mobileNumber = searchInput.getText().toString();
                if((fromDateInput.getText().toString().length() == 0) || (toDateInput.getText().toString().length() == 0))
                {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }
                    catch (Exception e)
                    {
                        /*Empty Block*/
                    }
                }
                else if(mobileNumber.length() < 10)
                {
                    try {
                        ShowSnackbar("Please enter a valid mobile number.");
                    }
                    catch (Exception e)
                    {
                        /*Empty Block*/
                    }
                }
                else
                {
                    loader.show();
                    pageIndex = 0;
                    if(request_for.contentEquals("default"))
                    {
                        search_recharge(mobileNumber);
                    }
                    else if(request_for.contentEquals("utility"))
                    {
                        search_recharge_utility(mobileNumber);
                    }
                }
            }
        });
        // Switching tabs resets the inputs, list and page index without sending a request or
        // raising searchCount. A late reply for the old tab is dropped by the request_for check in
        // its guard.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "default";
                pageIndex = 0;
                fromDateInput.setText("");
                toDateInput.setText("");
                searchInput.setText("");
                if(rechargeList != null)
                {
                    rechargeList.clear();
                }
                // Shows the emptied list and dismisses the loader even if a request is still
                // outstanding.
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        });
        // Mirror of the default tab button; the order of the colour changes and the list clear has
        // no effect on the result.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "utility";
                pageIndex = 0;
                fromDateInput.setText("");
                toDateInput.setText("");
                searchInput.setText("");
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if(rechargeList != null)
                {
                    rechargeList.clear();
                }
                runAdapter();
            }
        });

        // Attached after the layout manager is set, since the listener reads layoutManager for its
        // counts.
        recyclerview_scroller();
        return rootView;
    }
}
