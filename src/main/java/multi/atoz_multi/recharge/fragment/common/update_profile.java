/*
 * Shows and edits the signed-in user's profile inside the Dashboard activity. On creation it reads
 * session values from shared preferences and, if a network is available, posts them to the
 * profile-details endpoint. The response fills the text fields, the state spinner and three
 * parallel city lists, and refreshes the dashboard balances. Picking a state rebuilds the city
 * spinner from those lists and tries to reselect the saved city, while the two spinner listeners
 * keep stateId and cityId current. Submitting checks the fields in a fixed order, posts them with
 * those ids to the update endpoint and, on success, returns to the dashboard for the user type.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class update_profile extends Fragment {

    String emailPattern;
    CustomLoader loader;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText mobileInput;
    EditText addressInput;
    EditText pinInput;
    Button submitButton;
    EditText emailInput;
    EditText panInput;
    Spinner stateSpinner;
    Spinner citySpinner;
    ArrayAdapter stateAdapter;
    ArrayAdapter cityAdapter;
    /**
     * Preference file "Mypreference". Session values are read from it once in onCreateView, and
     * both server responses write balances back into it.
     */
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    String authKey;
    String userType;
    RelativeLayout rootLayout;
    LinearLayout formLayout;
    View contentView;
    Dashboard dashboard;
    /**
     * 1-based position of the saved city within the current state's city list, or 0 when that list
     * has no match. It is reset after each state selection.
     */
    int selectedCityPosition;
    /**
     * Running count of cities matched to the selected state. It gives each match its 1-based
     * position and is reset after each state selection.
     */
    int cityMatchCount = 0;

    // post data variables.
    String companyName;
    String lastName;
    String mobileNumber;
    String address;
    String pincode;
    String emailId;
    String panNumber;

    /**
     * Set only by the spinner listeners and stays null until one fires. update_profile sends
     * cityId and stateId as they stand.
     */
    String cityId;
    String stateId;

    // get data variables.
    String savedStateId;
    /**
     * Ids from the loaded profile. The state id picks the initial state position, and the city id
     * is matched in the state listener to reselect the city.
     */
    String savedCityId;
    List<State> states;
    List<City> cities;
    /**
     * cityNames, cityIds and cityStateIds are parallel: index i in each describes the same city
     * from the response's "city" array.
     */
    List<String> cityNames;
    List<String> cityIds;
    List<String> cityStateIds;

    /**
     * Scratch fields that hold one array entry at a time while the response is parsed.
     */
    String stateIdTemp;
    String stateName;

    String cityNameTemp;
    String cityIdTemp;
    String cityStateIdTemp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.edit_profile, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // input fields in XML
        firstNameInput = (EditText) contentView.findViewById(R.id.fname);
        lastNameInput = (EditText) contentView.findViewById(R.id.lname);
        mobileInput = (EditText) contentView.findViewById(R.id.mobile);
        addressInput = (EditText) contentView.findViewById(R.id.address);
        pinInput = (EditText) contentView.findViewById(R.id.pin);
        submitButton = (Button) contentView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        stateSpinner = (Spinner) contentView.findViewById(R.id.state);
        citySpinner = (Spinner) contentView.findViewById(R.id.city);
        emailInput = (EditText) contentView.findViewById(R.id.mail_id);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl);
        formLayout = (LinearLayout) contentView.findViewById(R.id.ll);
        panInput = (EditText) contentView.findViewById(R.id.pan);
        //Pattern for email id validation
        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

        // The cast throws ClassCastException if the host activity is not a Dashboard. The heading,
        // balance views and snackbar anchor all come from that activity.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value is null when its key is absent. The auth key is read under the key "authoKey"
        // as stored.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        // The loader is shown only when a request is sent, and each request callback cancels it.
        boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
        if (isInternetPresent) {
            loader.show();
            GetProfileDetails();
        } else {
            ShowSnackbar("No Internet Connection.");
        }


        // Returning true consumes the touch on the form background, so tapping outside a field
        // only closes the keyboard.
        formLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the State object, whose toString supplies the label
                // shown in the spinner.
                State state = (State) adapterView.getItemAtPosition(i);
                stateId = state.stateId;
                // The list is created on first use and otherwise cleared, so a new state never
                // appends to the previous state's cities.
                if (cities == null) {
                    cities = new ArrayList<>();
                } else {
                    cities.clear();
                }
                // Rebuilds the cities for the chosen state from the parallel lists. For example,
                // if the state has cities id 7 then id 9 and savedCityId is "9", the count reaches
                // 1 at city 7 and 2 at city 9, so selectedCityPosition becomes 2.
                for (int a = 0; a < cityStateIds.size(); a++) {
                    if (cityStateIds.get(a).contentEquals(state.stateId)) {
                        String matchingCityId = cityIds.get(a);
                        String matchingCityName = cityNames.get(a);
                        cities.add(new City(matchingCityId, matchingCityName));
                        cityMatchCount = cityMatchCount + 1;
                        if (matchingCityId.contentEquals(savedCityId)) {
                            selectedCityPosition = cityMatchCount;
                        }
                    }
                }
                // A new adapter is built for each state, so the city spinner only ever shows the
                // current state's list.
                cityAdapter = new ArrayAdapter<City>(getContext(),
                        R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                // The 1-based position is converted to an index: position 2 selects index 1. With
                // no match the position is 0 and the call receives -1. The guarded call repeats
                // the selection only when the position is within the list size.
                citySpinner.setSelection(selectedCityPosition - 1);
                if (selectedCityPosition <= cities.size()) {
                    citySpinner.setSelection(selectedCityPosition - 1);
                }
                // Both counters go back to 0 so the next state selection counts from the start.
                cityMatchCount = 0;
                selectedCityPosition = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // cityId follows the visible city and is what update_profile sends.
                City city = (City) adapterView.getItemAtPosition(i);
                cityId = city.cityId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field values are copied into the post fields on every tap, so update_profile
                // always sends what is on screen at submit time.
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = mobileInput.getText().toString();
                companyName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pinInput.getText().toString();
                emailId = emailInput.getText().toString();
                panNumber = panInput.getText().toString();

                // Only the first failing check shows a message. Order: first name, last name,
                // mobile, PAN, email, address, pin.
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if (mobileNumber.length() != 0 && mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if (panNumber.length() != 0 && panNumber.length() < 10) {
                    ShowSnackbar("Please enter a valid PAN number");
                } else if (emailId.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!emailId.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else {
                    // Connectivity is checked again at submit time, because it may have changed
                    // since the profile was loaded.
                    boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
                    if (isInternetPresent) {
                        loader.show();
                        update_profile();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return contentView;
    }


    /**
     * Posts {"Multi":{"userId","tokenNumber"}} with the auth key in the Authentication header. The
     * response fills the form, the balances, the state spinner and the parallel city lists.
     */
    private void GetProfileDetails() {
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources, with "/" between server, folder and endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The first response creates the lists and any later one clears them, so
                        // repeated loads never duplicate states or cities.
                        if (states == null && cities == null && cityIds == null && cityNames == null && cityStateIds == null) {
                            states = new ArrayList<>();
                            cities = new ArrayList<>();
                            cityNames = new ArrayList<>();
                            cityStateIds = new ArrayList<>();
                            cityIds = new ArrayList<>();
                        } else {
                            states.clear();
                            cities.clear();
                            cityIds.clear();
                            cityStateIds.clear();
                            cityNames.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonRes = jsonObject.getJSONObject("Multi");
                            String res = jsonRes.getString("response").toString();
                            String message = jsonRes.getString("Message").toString();

                            // Only "Success" and "Fail" are acted on. Any other value leaves the
                            // form unchanged.
                            if (res.equals("Success")) {
                                preferences.edit().putString("currentBalance", jsonRes.getString("currentBalance").toString())
                                        .putString("utilityBalance", jsonRes.getString("utilityBalance").toString())
                                        .commit();
                                // The balances are stored as returned and shown with two decimals,
                                // so "1234.5" is displayed as "1234.50". A non-numeric value
                                // throws NumberFormatException, which the JSONException catch does
                                // not handle.
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonRes.getString("currentBalance").toString())));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonRes.getString("utilityBalance").toString())));

                                JSONObject profile = jsonRes.getJSONObject("data");
                                savedStateId = profile.getString("stateId").toString();
                                savedCityId = profile.getString("cityId").toString();
                                firstNameInput.setText(profile.getString("companyName").toString());
                                lastNameInput.setText(profile.getString("lastName").toString());
                                addressInput.setText(profile.getString("address").toString());
                                pinInput.setText(profile.getString("pincode").toString());
                                panInput.setText(profile.getString("panNumber").toString());
                                emailInput.setText(profile.getString("emailId").toString());
                                // An alternate number of "0" means none is stored, and the mobile
                                // field is then left empty.
                                if (!profile.getString("alternateNumber").toString().contentEquals("0")) {
                                    mobileInput.setText(profile.getString("alternateNumber").toString());
                                }

                                JSONArray state = jsonRes.getJSONArray("state");
                                for (int i = 0; i < state.length(); i++) {
                                    JSONObject data = state.getJSONObject(i);
                                    stateIdTemp = data.getString("stateId");
                                    stateName = data.getString("stateName");
                                    states.add(new State(stateIdTemp, stateName));
                                }

                                // Any exception in this block skips the rest of it, so the city
                                // lists can stay empty while the state spinner is filled.
                                try {
                                    stateAdapter = new ArrayAdapter<State>(getContext(),
                                            R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // The saved state id is used as a 1-based position: id "5"
                                    // selects index 4, the fifth state in the server's order.
                                    stateSpinner.setSelection(Integer.parseInt(savedStateId) - 1);

                                    // The city lists are filled after the state adapter is set.
                                    // The state listener reads them when the spinner reports its
                                    // selection.
                                    JSONArray city = jsonRes.getJSONArray("city");
                                    for (int i = 0; i < city.length(); i++) {
                                        JSONObject data = city.getJSONObject(i);
                                        cityIdTemp = data.getString("cityId");
                                        cityNameTemp = data.getString("cityName");
                                        cityStateIdTemp = data.getString("stateId");
                                        cityIds.add(cityIdTemp);
                                        cityNames.add(cityNameTemp);
                                        cityStateIds.add(cityStateIdTemp);
                                    }
                                } catch (Exception c) {
                                }

                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or server errors only hide the loader and show no message,
                        // leaving the form blank or unchanged.
                        loader.cancel();
                    }
                });
    }

    /**
     * toString returns the name, which ArrayAdapter uses as the spinner label. The id is read back
     * through the item object.
     */
    class City {
        String cityId;
        String cityName;

        public City(String cityId, String cityName) {
            this.cityId = cityId;
            this.cityName = cityName;
        }

        @Override
        public String toString() {
            return cityName;
        }
    }

    /**
     * Same shape as City: the name is shown in the spinner, and the id is read back when a state
     * is chosen.
     */
    class State {
        String stateId;
        String stateName;

        public State(String stateId, String stateName) {
            this.stateId = stateId;
            this.stateName = stateName;
        }

        @Override
        public String toString() {
            return stateName;
        }
    }

    /**
     * Builds a long snackbar on the dashboard's cl view. The default text is hidden and a custom
     * layout carrying the message is inserted in its place.
     */
    private void ShowSnackbar(String mString) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the default text view's space in the layout while hiding it behind the
        // custom view.
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(mString);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view first in the snackbar layout, ahead of the hidden default
        // text.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts the validated fields under "Multi" with the same auth header as the profile load.
     * stateId and cityId come from the spinner listeners, not from text fields.
     */
    private void update_profile() {
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("companyName", companyName);
            multiObject.put("lastName", lastName);
            multiObject.put("emailId", emailId);
            // The mobile field is sent as alternateNumber, and as an empty string when left blank.
            multiObject.put("alternateNumber", mobileNumber);
            multiObject.put("pincode", pincode);
            multiObject.put("panNumber", panNumber);
            multiObject.put("address", address);
            multiObject.put("stateId", stateId);
            multiObject.put("cityId", cityId);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        Log.d("res==", String.valueOf(response));
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonRes = jsonObject.getJSONObject("Multi");
                            String res = jsonRes.getString("response").toString();
                            String message = jsonRes.getString("Message").toString();
                            if (res.equals("Success")) {
                                // Only the current balance is refreshed here. The utility balance
                                // is left as stored by the profile load.
                                preferences.edit().putString("currentBalance", jsonRes.getString("currentBalance").toString()).commit();
                                // Unlike the profile load, the value is shown as returned,
                                // prefixed with the rupee sign and not rounded to two decimals.
                                dashboard.balance.setText("\u20B9 " + jsonRes.getString("currentBalance").toString());
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                                // userType picks which dashboard to return to. The back stack is
                                // cleared after loading it, so Back does not reopen this form. A
                                // user who has left this screen is not navigated.
                                if (!isAdded())
                                    return;
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }

                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors only hide the loader, so the user stays on the form with their
                        // entries intact.
                        loader.cancel();
                    }
                });
    }
}
