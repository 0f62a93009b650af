/*
 * Shows one of two account reports in a single list: a ledger fetched once for a chosen date
 * range, and a utility report fetched page by page as the user scrolls down. onCreateView reads
 * the user id, token and auth key from shared preferences. It picks the mode from
 * Dashboard_frag_retailer.request_from and the static request_for, then wires the date pickers,
 * the search button and the two tab buttons. Each request posts a JSON body wrapped under "Multi"
 * while a loader shows. On a Success reply it appends rows to reportItems, stores and shows the
 * returned balances, and rebuilds the list through runAdapter. The shared list, request_for and
 * pageIndex together decide what runAdapter shows and which page is asked for next.
 */
package multi.atoz_multi.recharge.fragment.common;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import multi.atoz_multi.recharge.adapters.common.acc_report;
import multi.atoz_multi.recharge.adapters.common.utility_acc_report;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Dashboard: onCreateView casts getActivity() to it, and the snackbar, heading
 * and balance views all come from that activity.
 */
public class account_report_ extends Fragment {
    View rootView;
    LinearLayout tabLayout;
    RecyclerView recyclerView;
    EditText fromDateInput;
    EditText toDateInput;
    LinearLayout searchLayout;
    LinearLayout searchBarLayout;
    Button defaultTabButton;
    Button utilityTabButton;
    View viewLine;
    CustomLoader loader;
    String userId;
    SharedPreferences preferences;
    String tokenNumber;
    /**
     * Held by each instance, so a late page of a screen the user left cannot move it. It is reset
     * to 0 in onCreateView and on each utility tab tap, and it moves on only after a Success
     * response, so a failed or rejected page is requested again with the same index.
     */
    int pageIndex;
    /**
     * Layout manager state saved on each utility-mode scroll and restored after each adapter
     * rebuild in runAdapter, so loading a new page does not move the user away from where they
     * were.
     */
    Parcelable layoutState;
    RelativeLayout loadItemsLayout;
    /**
     * Filled by the scroll listener from layoutManager on each downward scroll, together with the
     * two counts below, and read only within that same callback.
     */
    int firstVisibleItem;
    /**
     * Gates scroll paging. The scroll listener sets it to false when it starts a request, and the
     * utility onResponse or onError sets it back to true, whatever the outcome.
     */
    private boolean loading = true;
    int visibleItemCount;
    int totalItemCount;
    LinearLayoutManager layoutManager;
    /**
     * Either "default" (ledger) or "utility"; runAdapter and the scroll listener branch on it.
     * Being static, it outlives this instance, and onCreateView reads the value an earlier
     * instance left when the screen is not opened from the menu.
     */
    public static String request_for;
    Dashboard dashboard;
    String authKey;
    /**
     * Rows for the current mode, one map per entry with string values. It is cleared on every mode
     * change and search, while utility pages append to it, so the utility list grows by one page
     * per successful request.
     */
    ArrayList<HashMap<String, String>> reportItems = new ArrayList<>();

    /**
     * Hides the stock snackbar text and inserts a custom layout at index 0, with the message
     * centred in white. It anchors on dashboard.cl, so dashboard must be set first; onCreateView
     * sets it before any path that can reach here.
     */
    private void ShowSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Ledger request: posts userId, the two date field texts as typed (dd-MM-yyyy from the
     * pickers) and tokenNumber under "Multi", with authKey in the Authentication header. The URL
     * is the string resources http + server + "/" + folder + "/" + AccountReport. Rows are
     * appended to reportItems, which the search click clears beforehand.
     */
    private void acc_report() {
        //==============Post Data======================
        JSONObject jsonObject = new JSONObject();
        JSONObject postData = new JSONObject();
        try {
            postData.put("userId", userId);
            postData.put("fromDate", fromDateInput.getText().toString());
            postData.put("toDate", toDateInput.getText().toString());
            postData.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
//==============Post Data======================
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok--", String.valueOf(response));
                        // Lifted first, so a reply of any shape leaves the screen usable.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String res = multi.getString("response");
                                // Only "Success" and "Fail" are handled; any other response value
                                // leaves the list and balances as they were and shows nothing.
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("result");
                                    // Balances are stored and shown only when the result has rows.
                                    // An empty Success still calls runAdapter, so the ledger
                                    // adapter is rebuilt over the list the search cleared.
                                    if (jsonArray.length() > 0) {
                                        // Stores both balances as strings, then shows each with
                                        // two decimals, so "1234.5" is displayed as 1234.50.
                                        preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString()).
                                                putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                        for (int item = 0; item < jsonArray.length(); item++) {
                                            JSONObject object = jsonArray.getJSONObject(item);
                                            HashMap<String, String> categoryList = new HashMap<>();
                                            // Ledger rows copy the eight reply fields under the
                                            // same key names.
                                            categoryList.put("PAYMENT_TO", object.getString("PAYMENT_TO"));
                                            categoryList.put("STATUS", object.getString("STATUS"));
                                            categoryList.put("DATE_TIME", object.getString("DATE_TIME"));
                                            categoryList.put("FINAL_AMOUNT", object.getString("FINAL_AMOUNT"));
                                            categoryList.put("DEBIT", object.getString("DEBIT"));
                                            categoryList.put("CREDIT", object.getString("CREDIT"));
                                            categoryList.put("TRANSFERTYPE", object.getString("TRANSFERTYPE"));
                                            categoryList.put("PAYMENT_ID", object.getString("PAYMENT_ID"));
                                            reportItems.add(categoryList);
                                        }
                                        if (reportItems.size() > 0) {
                                            // we have json data
                                            // adding json data to adapter
                                            runAdapter();
                                        }

                                    } else {
                                        runAdapter();
                                    }
                                } else if (res.equals("Fail")) {
                                    runAdapter();
                                    // The message is read after runAdapter has already run. A
                                    // reply without "Message" therefore throws a JSONException,
                                    // which the outer catch takes, but the list has still been
                                    // rebuilt and no snackbar appears.
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {

                                    }

                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("jhjhjh", String.valueOf(error));
                        // No message is shown on a network error; the list stays as it was.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);

                    }
                });
    }

    // Requests the next page of the utility report
    private void get_report_utility(boolean show) {
        // The page index goes out as a decimal string, so page 0 is sent as "0".
        String pageNumber = Integer.toString(pageIndex);
        //==============Post Data======================
        JSONObject jsonObject = new JSONObject();
        JSONObject postData = new JSONObject();
        try {
            postData.put("userId", userId);
            postData.put("index", pageNumber);
            postData.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
//==============Post Data======================
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok--", String.valueOf(response));
                        // Lifted first, so a reply of any shape leaves the screen usable.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String res = multi.getString("response");
                                if (res.equals("Success")) {
                                    // Unlike the ledger path, the balances are updated and
                                    // runAdapter runs even when the result array is empty.
                                    JSONArray jsonArray = multi.getJSONArray("result");
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString()).
                                            putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    for (int item = 0; item < jsonArray.length(); item++) {
                                        JSONObject object = jsonArray.getJSONObject(item);
                                        HashMap<String, String> categoryList = new HashMap<>();
                                        categoryList.put("PAYMENT_TO", object.getString("PAYMENT_TO"));
                                        categoryList.put("STATUS", object.getString("STATUS"));
                                        categoryList.put("DATE_TIME", object.getString("DATE_TIME"));
                                        // Utility fields are stored under ledger key names:
                                        // USERBALANCE becomes FINAL_AMOUNT and AMOUNT becomes
                                        // DEBIT. MOBILENUMBER is added as MOBILE_NUMBER, and there
                                        // is no CREDIT or PAYMENT_ID entry.
                                        categoryList.put("FINAL_AMOUNT", object.getString("USERBALANCE"));
                                        categoryList.put("DEBIT", object.getString("AMOUNT"));
                                        categoryList.put("TRANSFERTYPE", object.getString("TRANSFERTYPE"));
                                        categoryList.put("MOBILE_NUMBER", object.getString("MOBILENUMBER"));
                                        reportItems.add(categoryList);
                                    }
                                    runAdapter();
                                    // Advanced only after the rows are shown. A first page fetched
                                    // with index 0 leaves pageIndex at 1, so the next scroll to
                                    // the bottom sends "1".
                                    pageIndex++;
                                } else if (res.equals("Fail")) {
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
                        // Placed after the try block, so paging is re-enabled after a Fail, an
                        // unknown response value or a JSONException as well.
                        loading = true;
                    }


                    @Override
                    public void onError(ANError error) {
                        // Lifts the loader and the touch block, and re-enables paging with
                        // pageIndex unchanged, so the next scroll to the bottom asks for the same
                        // page again.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;

                    }
                });
    }

    /**
     * Adds one scroll listener to the list this view built. It acts only in utility mode, because
     * the ledger arrives whole in one request.
     */
    private void recyclerview_scroller() {
        //========================RecyclerView on Scroll===================================================
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (request_for.contentEquals("utility")) {
                    // Saved on every scroll event in utility mode, upward ones included, so
                    // runAdapter restores the latest position.
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                    boolean network = Utils.isNetworkConnectedAvail(getContext());
                    if (network) {
                        // A next page is asked for only on a downward scroll. When the rows do not
                        // fill the screen, no scroll event occurs and no further page is
                        // requested.
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // Fires when the last row is on screen. For example, 10 visible
                                // rows starting at position 40 with 50 items gives 10 + 40 >= 50,
                                // so a request goes out.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    // Cleared before the request starts, so further scroll events
                                    // during the request cannot send the same page twice.
                                    loading = false;
                                    // Blocks touches on the whole window until the utility
                                    // onResponse or onError clears the flag.
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loadItemsLayout.setVisibility(View.VISIBLE);
                                    get_report_utility(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
        //=======================================================================
    }

    /**
     * Builds a new adapter over the shared reportItems each time instead of notifying the old one.
     * It also hides the loader and lifts the touch block. If request_for is neither value, nothing
     * happens.
     */
    private void runAdapter() {
        if (request_for.contentEquals("default")) {
            acc_report rpt = new acc_report(getContext(), reportItems);
            recyclerView.setAdapter(rpt);
            // hide the loading UI
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadItemsLayout.setVisibility(View.INVISIBLE);
        } else if (request_for.contentEquals("utility")) {
            utility_acc_report rpt = new utility_acc_report(getContext(), reportItems);
            recyclerView.setAdapter(rpt);
            // hide the loading UI
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadItemsLayout.setVisibility(View.INVISIBLE);
            // Before the first scroll, layoutState is still null, and LinearLayoutManager ignores
            // a state that is not its own SavedState, so the first page opens at the top.
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

        }

    }


    /**
     * Writes the picked date as two-digit day, two-digit month and four-digit year, separated by
     * dashes. Locale.US keeps the digits ASCII, and this text is what acc_report sends as
     * fromDate.
     */
    private void updateFromDate(Calendar cal) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        fromDateInput.setText(sdf.format(cal.getTime()));
    }

    private void updateToDate(Calendar cal) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        toDateInput.setText(sdf.format(cal.getTime()));
    }

    /**
     * Builds the view, loads the session values, picks the starting mode and wires all listeners.
     * In utility mode it starts the first page request before returning. The touch block and
     * loader set here are lifted only by the request callbacks or by runAdapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        tabLayout = rootView.findViewById(R.id.tab);
        recyclerView = rootView.findViewById(R.id.rv);
        fromDateInput = rootView.findViewById(R.id.from_);
        toDateInput = rootView.findViewById(R.id.to_);
        searchLayout = rootView.findViewById(R.id.search);
        searchBarLayout = rootView.findViewById(R.id.searchbar);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        viewLine = rootView.findViewById(R.id.viewline);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        // Reset here, or a view that this instance builds again on return from the back stack would
        // continue from its earlier page.
        pageIndex = 0;
        // Cast once and kept; the snackbar, heading and balance views are all reached through this
        // field.
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setTextSize(16);
        // Drops rows kept from an earlier view built by this same instance, so a returning screen
        // starts empty.
        if (reportItems != null) {
            reportItems.clear();
        }
        // Both calendars start at the current date and keep the last pick, so reopening a picker
        // shows the date chosen before.
        final Calendar myCalendarfrom = Calendar.getInstance();
        final Calendar myCalendarto = Calendar.getInstance();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
//--------------Preference Data---------------------
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value defaults to null when the key is missing. JSONObject.put with a null value
        // removes the key, so a missing userId or tokenNumber is left out of the request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
//--------------------------------------------------------

        if (Dashboard_frag_retailer.request_from.contentEquals("menu")) {
            // Opened from the menu, the screen starts in ledger mode with the default tab
            // highlighted and no adapter set; nothing is requested until Search is tapped.
            dashboard.heading.setText("Ledger Report");
            request_for = "default";
            defaultTabButton.setBackgroundResource(R.color.active);
            defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        } else {
            // Any other entry hides the tab bar. The mode then follows the request_for value left
            // by earlier code: "utility" loads page 0 at once, and anything else shows the empty
            // ledger with its search bar.
            dashboard.heading.setText("Utility Report");
            tabLayout.setVisibility(View.GONE);
            if (request_for.contentEquals("utility")) {
                searchBarLayout.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                if (reportItems != null) {
                    reportItems.clear();
                }
                boolean network = Utils.isNetworkConnectedAvail(getContext());
                if (network) {
                    pageIndex = 0;
                    request_for = "utility";
                    // The loader and touch block set here are lifted by the utility callbacks.
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            } else {
                dashboard.heading.setText("Ledger Report");
                searchBarLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                request_for = "default";
                // Empty date fields mean Search shows the date prompt until both dates are picked
                // again.
                fromDateInput.setText("");
                toDateInput.setText("");
                if (reportItems != null) {
                    reportItems.clear();
                }
                runAdapter();
            }

        }


        //========================Date Picker===================================
        DatePickerDialog.OnDateSetListener datefrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear uses the same zero-based numbering as Calendar.MONTH, so it is
                // stored unchanged.
                myCalendarfrom.set(Calendar.YEAR, year);
                myCalendarfrom.set(Calendar.MONTH, monthOfYear);
                myCalendarfrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendarfrom);
            }

        };
        DatePickerDialog.OnDateSetListener dateto = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarto.set(Calendar.YEAR, year);
                myCalendarto.set(Calendar.MONTH, monthOfYear);
                myCalendarto.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendarto);
            }

        };

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // The picker opens on the calendar's current value: today at first, the last
                // picked date afterwards.
                new DatePickerDialog(getContext(), datefrom, myCalendarfrom
                        .get(Calendar.YEAR), myCalendarfrom.get(Calendar.MONTH),
                        myCalendarfrom.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), dateto, myCalendarto
                        .get(Calendar.YEAR), myCalendarto.get(Calendar.MONTH),
                        myCalendarto.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Clears the rows first, so each search replaces the ledger rather than adding to it. Only
        // emptiness of the fields is checked, not the order of the two dates.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportItems != null) {
                    reportItems.clear();
                }
                if (fromDateInput.getText().toString().length() == 0 || toDateInput.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                } else {

                    boolean network = Utils.isNetworkConnectedAvail(getContext());
                    if (network) {
                        // Only the loader is shown here, with no touch block; acc_report's
                        // callbacks cancel it.
                        loader.show();
                        acc_report();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        //====================Visibility=========================================
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the ledger tab empties the dates and shows the ledger adapter over
                // an empty list; nothing is fetched until Search.
                searchBarLayout.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                request_for = "default";
                fromDateInput.setText("");
                toDateInput.setText("");
                if (reportItems != null) {
                    reportItems.clear();
                }
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the utility report from page 0 and replaces the list, whatever
                // page was loaded before.
                searchBarLayout.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                request_for = "utility";
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (reportItems != null) {
                    reportItems.clear();
                }
                boolean network = Utils.isNetworkConnectedAvail(getContext());
                if (network) {
                    pageIndex = 0;
                    request_for = "utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Added last, after mode setup. Each new view gets its own listener because recyclerView
        // is the one this call inflated.
        recyclerview_scroller();
        return rootView;
    }
}
