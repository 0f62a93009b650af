/*
 * Shows the signed-in user's member list inside the Dashboard activity, fetched page by page from
 * a server and widened by infinite scrolling, with a search by mobile number that replaces the
 * list. onCreateView reads the stored credentials, wires the scroll and search listeners and asks
 * for page 0; get_members and search_member post JSON to the server, fill the shared members list
 * and call runAdapter to redraw it. The fields pageIndex, loading and searchActive carry the
 * paging state between the scroll listener and the network callbacks. Each successful response
 * also refreshes the balances shown in the Dashboard header and stored in preferences.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import multi.atoz_multi.recharge.adapters.others.user_list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_user_list extends Fragment {

    View rootView;
    SharedPreferences preferences;
    /**
     * Credentials read from the "Mypreference" preferences in onCreateView; every request sends
     * userId and tokenNumber in its body and authKey as the Authentication header, so all three
     * must be loaded before get_members or search_member runs.
     */
    String userId, tokenNumber, authKey;
    RelativeLayout loadingLayout, rootLayout;
    /**
     * Starts true so the first downward scroll can request a page; the scroll listener clears it
     * and the response callbacks set it back.
     */
    private boolean loading = true;
    // Page index sent to the server; each instance holds its own
    int pageIndex;
    CustomLoader loader;
    Dashboard dashboard;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter, one map per member with the keys memberId, companyName, status,
     * currentBalance, mobileNumber and addDate. get_members appends to it, search_member empties
     * and refills it, and runAdapter hands this same list to a new adapter.
     */
    ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> cachedMembers = new ArrayList<HashMap<String, String>>();
    String searchText;
    EditText searchView;
    ImageView searchIcon;
    /**
     * Layout manager state saved on every scroll event, so runAdapter can put the list back at the
     * same position after swapping in a new adapter.
     */
    Parcelable scrollState;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Null until the first search, then true for the rest of this instance's life, since nothing
     * shown sets it back; while it is non-null the scroll listener requests no more pages.
     */
    Boolean searchActive;

    /**
     * Shows a long Snackbar on the Dashboard's cl view whose built-in text is hidden and whose
     * content is the custom snackbar_custom layout, inserted at index 0 so it sits before the
     * hidden default text view.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackbarView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackbarView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackbarView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Builds the view, loads the credentials, shows page 0 when a network is available and
     * attaches the search listeners. The members field outlives the view, so clearing it here
     * keeps rows from the last visit from being shown twice once page 0 arrives again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_list, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Each new view starts over from the first page, also when this instance builds it again
        // on return from the back stack.
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        searchView = (EditText) rootView.findViewById(R.id.searchview);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        if (members != null) {
            members.clear();
        }

        // The fragment must be hosted by Dashboard; the cast fails for any other activity, and the
        // header, balance views and Snackbar anchor all come from it.
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Member List");
        dashboard.heading.setTextSize(16f);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener is attached before the first request, so paging works as soon as the
        // first page is drawn.
        recyclerview_scroller();

        // With no connection no request is made and the list stays empty until the view is built
        // again; scrolling cannot fetch either, because the listener checks the network too.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_members(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        Utils.hideSoftKeyboard(getActivity());
                        searchText = searchView.getText().toString();
                        // Accepts 3 to 15 characters inclusive, e.g. "987" starts a search while
                        // "98" only shows the Snackbar; the same rule is repeated in the search
                        // icon handler below.
                        if ((searchText.length() >= 3) && (searchText.length() <= 15)) {
                            searchActive = true;
                            loader.show();
                            pageIndex = 0;
                            search_member(searchText);
                        } else {
                            try {
                                ShowSnackbar("Please enter more than three chracters.");
                            } catch (Exception E) {
                            }
                        }
                        // Returning false leaves the event unconsumed, so the keyboard's own
                        // handling of the action still runs; other action ids also fall through to
                        // false.
                        return false;
                }
                return false;
            }
        });

        // Same flow as the keyboard search action, for a tap on the icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                searchText = searchView.getText().toString();
                if ((searchText.length() >= 3) && (searchText.length() <= 15)) {
                    searchActive = true;
                    loader.show();
                    pageIndex = 0;
                    search_member(searchText);
                } else {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    } catch (Exception E) {
                    }
                }
            }
        });


        return rootView;

    }

    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} for the current pageIndex and, on success,
     * appends the returned members to the list and moves pageIndex on by one. Every path through
     * the callbacks sets loading back to true, so the scroll gate reopens even after a parse
     * failure or a network error.
     */
    private void get_members(boolean isLoading) {
        String index = Integer.toString(pageIndex);
        JSONObject json = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("index", index);
            multiObject.put("tokenNumber", tokenNumber);
            json.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is joined from string resources: scheme, server, folder and the
        // MemberList path.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the full-screen loader from the first load and the bottom loading
                        // row from scroll paging are hidden, whichever of them started this
                        // request.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                // Only the inner "Multi" object is read; a reply without it
                                // changes nothing but still reopens the paging gate below.
                                JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");
                                String result = obj.getString("response");
                                if (result.equals("Success")) {
                                    // Balances are saved before they are shown, so other screens
                                    // reading these preference keys see the latest values.
                                    preferences.edit().putString("currentBalance", obj.getString("currentBalance").toString())
                                            .putString("utilityBalance", obj.getString("utilityBalance").toString()).commit();
                                    // Shown with two decimals, e.g. "1234.5" becomes "1234.50"; a
                                    // value that is not a number makes parseFloat throw, which the
                                    // JSONException handler does not catch.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(obj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(obj.getString("utilityBalance").toString())));

                                    JSONArray arr = obj.getJSONArray("data");

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject jsonObject = arr.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("memberId", jsonObject.getString("memberId"));
                                        hashMap.put("companyName", jsonObject.getString("companyName"));
                                        hashMap.put("status", jsonObject.getString("status"));
                                        hashMap.put("currentBalance", jsonObject.getString("currentBalance"));
                                        hashMap.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        hashMap.put("addDate", jsonObject.getString("addDate"));
                                        members.add(hashMap);
                                    }
                                    // An empty page leaves the current adapter in place, so the
                                    // scroll position is not reset when the server has no more
                                    // members.
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    // pageIndex moves on only after a success, so a "Fail" reply
                                    // or an error makes the next scroll ask for the same page
                                    // again.
                                    pageIndex++;
                                } else if (result.equals("Fail")) {
                                    String message = obj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error reopens the gate without moving pageIndex, so the next
                        // downward scroll retries the same page.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved before the network check, so the position is kept even when no page is
                // requested.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                boolean isInternetConnected = Utils.isNetworkConnectedAvail(getContext());

                if (isInternetConnected) {
                    // Only downward scrolls (positive dy) can fetch more; scrolling up never
                    // triggers a request.
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // loading acts as a one-request gate. It is cleared just before a page
                        // request and set back to true when a response or a network error
                        // arrives, so further scroll events cannot ask for the same page twice.
                        if (loading && searchActive == null) {
                            // Fires when the last item is on screen: e.g. 10 visible children
                            // starting at position 40 of 50 items gives 10 + 40 = 50, which is >=
                            // 50, so the next page is requested.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_members(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter is created over the shared members list on each call, then the saved scroll
     * state is restored, so appending a page keeps the user at the rows they were reading.
     */
    private void runAdapter() {
        user_list adapter = new user_list(getContext(), members, userId, tokenNumber, authKey);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    /**
     * Posts the typed text as "mobileNumber" with the user's credentials to the SearchMember
     * endpoint and shows only the matching members; the search ignores pageIndex and sends no
     * index.
     */
    private void search_member(String mobileNumber) {
        JSONObject json = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("tokenNumber", tokenNumber);
            json.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchMember))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            // Search results replace the list rather than being appended to it,
                            // unlike get_members. The emptied list is shown at once, so a failed
                            // search leaves no rows of the old list on screen.
                            if (members != null) {
                                members.clear();
                            }
                            // Redrawing before the parse means a reply with no "Multi" object, a
                            // "Fail" or an empty result all leave an empty list on screen.
                            runAdapter();
                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");
                                String result = obj.getString("response");
                                if (result.equals("Success")) {
                                    preferences.edit().putString("currentBalance", obj.getString("currentBalance").toString())
                                            .putString("utilityBalance", obj.getString("utilityBalance").toString()).commit();
                                    // Unlike get_members, the balances here are shown as the raw
                                    // server string after a rupee sign, without formatting to two
                                    // decimals.
                                    dashboard.balance.setText("\u20B9" + " " + obj.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("\u20B9" + " " + obj.getString("utilityBalance").toString());
                                    JSONArray arr = obj.getJSONArray("data");

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject jsonObject = arr.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("memberId", jsonObject.getString("memberId"));
                                        hashMap.put("companyName", jsonObject.getString("companyName"));
                                        hashMap.put("status", jsonObject.getString("status"));
                                        hashMap.put("currentBalance", jsonObject.getString("currentBalance"));
                                        hashMap.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        hashMap.put("addDate", jsonObject.getString("addDate"));
                                        members.add(hashMap);
                                    }
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    // The counter still moves on after a search, but paging stays
                                    // off once searchActive is set, so the scroll listener never
                                    // sends this value.
                                    pageIndex++;
                                } else if (result.equals("Fail")) {
                                    String message = obj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the full-screen loader is hidden here; the paging flag and the
                        // bottom loading row are left as they were.
                        loader.cancel();
                    }
                });


    }
}
