/*
 * Loads the signed-in user's profile from the server, fills an edit form with it, and posts the
 * edited values back. onCreateView reads the session values from shared preferences and calls
 * GetProfileDetails. That call fills the text fields, the state list and three parallel city
 * lists. Picking a state rebuilds the city spinner from those lists, and both spinners store their
 * chosen ids in fields that update_profile later sends. The submit handler checks the fields in a
 * fixed order and shows the first failure in a custom snackbar. A shared loader is shown before
 * each request and cancelled in each response and error callback.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class update_profile extends Fragment {

    View rootView;
    EditText pinField,addressField;
    Button submitButton;
    EditText mobileField;
    EditText firstNameField;
    EditText lastNameField;
    SharedPreferences prefs;
    String userId;
    String tokenNumber;
    String authKey;
    String companyName;
    String lastName;
    String pincode;
    String alternateNumber;
    String address;
    String userType;
    Dashboard dashboard;
    String stateId;
    String stateName;
    String cityId;
    String cityName;
    String cityStateId;
    /**
     * State entries for the state spinner, created by the first profile response and cleared by
     * any later one.
     */
    List<State> states;
    List<City> cities;
    ArrayAdapter stateAdapter;
    ArrayAdapter cityAdapter;
    /**
     * cityIds, cityNames and cityStateIds are parallel lists: index j in each describes the same
     * city, so they are appended and cleared together.
     */
    List<String> cityIds;
    List<String> cityNames;
    List<String> cityStateIds;
    Spinner stateSpinner;
    Spinner citySpinner;
    /**
     * Set only by the spinner listeners and sent by update_profile; null until a spinner reports a
     * selection.
     */
    String selectedStateId;
    String selectedCityId;
    /**
     * Scratch values for the state listener: selectedCityPosition is the 1-based place of the
     * profile's city among the matched cities, and cityMatchCount counts matches; both are reset
     * to 0 at the end of each callback.
     */
    int selectedCityPosition;
    EditText emailField;
    String emailId;
    /**
     * Ids from the loaded profile; profileCityId decides which city the state listener preselects.
     */
    String profileStateId;
    String profileCityId;
    String emailPattern;
    int cityMatchCount=0;
    CustomLoader loader;
    RelativeLayout rootLayout;
    LinearLayout touchLayout;
    EditText panField;
    String panNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.edit_profile, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/sansserif.ttf");

        firstNameField = (EditText) rootView.findViewById(R.id.fname);

        lastNameField = (EditText) rootView.findViewById(R.id.lname);

        mobileField = (EditText) rootView.findViewById(R.id.mobile);

        addressField = (EditText) rootView.findViewById(R.id.address);

        pinField = (EditText) rootView.findViewById(R.id.pin);

        submitButton = (Button) rootView.findViewById(R.id.submit);

        // Translucent dialog shown while a request runs; the response and error callbacks cancel
        // it.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        stateSpinner = (Spinner) rootView.findViewById(R.id.state);

        citySpinner = (Spinner) rootView.findViewById(R.id.city);

        emailField = (EditText) rootView.findViewById(R.id.mail_id);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        touchLayout = (LinearLayout) rootView.findViewById(R.id.ll);

        panField = (EditText) rootView.findViewById(R.id.pan);

        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        // The host must be Dashboard; the heading, the balance views and the snackbar anchor are
        // all taken from it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);

        // A missing key yields null for any of the session values below.
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = prefs.getString("userId", null);

        tokenNumber = prefs.getString("tokenNumber", null);

        authKey = prefs.getString("authoKey",null);

        userType = prefs.getString("userType",null);

        // Without a network the form stays empty and neither spinner gets an adapter.
        if(Utils.isNetworkConnectedAvail(getContext())){

            loader.show();

            GetProfileDetails();

        }else{

            ShowSnackbar("No Internet Connection.");
        }

        // Returning true consumes every touch on this layout, so tapping the background only
        // closes the keyboard.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Utils.hideSoftKeyboard(getActivity());

                return true;
            }
        });

        // Runs when GetProfileDetails sets the state adapter and selection, and again on each user
        // pick. It reads the parallel city lists, which that handler fills just after calling
        // setSelection.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){

                // The adapter holds State objects, so the item at position i is cast back to
                // State.
                update_profile.State selectedState = (update_profile.State) adapterView.getItemAtPosition(i);
                selectedStateId = selectedState.id;
                // The list is reused across selections and cleared so cities of the previous state
                // don't remain.
                if(cities == null){
                    cities = new ArrayList<>();
                }else{
                    cities.clear();
                }

                // Collect the cities of the selected state and remember the 1-based position of the profile's city
                for(int j=0; j<cityStateIds.size(); j++){

                    if(cityStateIds.get(j).contentEquals(selectedState.id)){

                        String cityId = cityIds.get(j);
                        String cityName = cityNames.get(j);
                        cities.add(new update_profile.City(cityId,cityName));
                        cityMatchCount++;

                        if(cityId.contentEquals(profileCityId)){

                            selectedCityPosition = cityMatchCount;
                        }
                    }
                }

                // A new adapter is built on each selection; its rows show each city's name through
                // City.toString.
                cityAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                // If the profile's city is the third city matched for this state,
                // selectedCityPosition is 3 and index 2 is selected.
                citySpinner.setSelection(selectedCityPosition - 1);

                if(selectedCityPosition <= cities.size()){

                    citySpinner.setSelection(selectedCityPosition - 1);
                }

                // Resetting here lets the next state selection count its matches from zero.
                cityMatchCount = 0;
                selectedCityPosition = 0;
            }

            public void onNothingSelected(AdapterView<?> adapterView){}
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){

                // The adapter holds City objects; the id saved here is what update_profile sends
                // as cityId.
                update_profile.City selectedCity = (update_profile.City) adapterView.getItemAtPosition(i);

                selectedCityId = selectedCity.id;
            }

            public void onNothingSelected(AdapterView<?> adapterView){}
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());

                // Values go into member fields because update_profile reads them from there rather
                // than from parameters.
                alternateNumber = mobileField.getText().toString();
                companyName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                address = addressField.getText().toString();
                pincode = pinField.getText().toString();
                emailId = emailField.getText().toString();
                panNumber = panField.getText().toString();

                if(companyName.length() == 0){

                    ShowSnackbar("Please enter your first name.");

                }else if(lastName.length() == 0){

                    ShowSnackbar("Please enter your last name.");

                }else if(alternateNumber.length() != 0 && alternateNumber.length() < 10){

                    ShowSnackbar("Mobile no. should be of 10 digits.");

                }else if (panNumber.length() == 0){

                    ShowSnackbar("Please enter PAN number");

                }else if (panNumber.length() != 0 && panNumber.length() < 10){

                    ShowSnackbar("Please enter a valid PAN number");

                }else if(emailId.length() == 0){

                    ShowSnackbar("Please enter your email address.");

                }else if (!emailId.matches(emailPattern)) {

                    ShowSnackbar("Invalid email address.");

                    loader.cancel();

                    return;

                }else if(address.length() == 0){

                    ShowSnackbar("Please enter address.");

                }else if(pincode.length() == 0){

                    ShowSnackbar("Please enter pin number.");

                }else if(pincode.length() < 6){

                    ShowSnackbar("The Pin number must be at least 6 characters in length.");

                }else{

                    // Sends only after every check above has passed.
                    if(Utils.isNetworkConnectedAvail(getContext())){

                        loader.show();

                        update_profile();

                    }else{

                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        return rootView;
    }

    /**
     * Posts the user id and token, then fills the form and the state and city data from the
     * "Multi" object of the reply. Updates stored and shown balances as a side effect.
     */
    private void GetProfileDetails(){

        JSONObject request = new JSONObject();

        final JSONObject multiObject = new JSONObject();

        try {
            multiObject.put("userId",userId);
            multiObject.put("tokenNumber",tokenNumber);
            request.put("Multi",multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from string resources. The body wraps the fields under "Multi", and
        // authKey goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.GetProfileDetails))
                .addJSONObjectBody(request)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();

                        // The five lists are created together on the first response and cleared
                        // together on later ones, which keeps the parallel city lists aligned.
                        if(states == null && cities == null && cityIds == null && cityNames == null && cityStateIds == null){

                            states = new ArrayList<>();

                            cities = new ArrayList<>();

                            cityNames = new ArrayList<>();

                            cityStateIds = new ArrayList<>();

                            cityIds = new ArrayList<>();

                        }else{

                            states.clear();

                            cities.clear();

                            cityIds.clear();

                            cityStateIds.clear();

                            cityNames.clear();
                        }

                        try {

                            // The reply is re-parsed from its string form, and every field is read
                            // from its "Multi" object.
                            JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");

                            String responseCode = jsonObject.getString("response");

                            String message = jsonObject.getString("Message");

                            if(responseCode.equals("Success")){

                                // commit writes both balances synchronously before the dashboard
                                // views are updated.
                                prefs.edit()
                                        .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                        .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                        .commit();
                                // The balance string is parsed as a float and shown with two
                                // decimals, e.g. "125.5" becomes "125.50".
                                dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));

                                dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    JSONObject profileDetails = jsonObject.getJSONObject("data");

                                    profileStateId = profileDetails.getString("stateId");

                                    profileCityId = profileDetails.getString("cityId");

                                    firstNameField.setText(profileDetails.getString("companyName").toString());

                                    lastNameField.setText(profileDetails.getString("lastName").toString());

                                    addressField.setText(profileDetails.getString("address").toString());

                                    pinField.setText(profileDetails.getString("pincode").toString());

                                    emailField.setText(profileDetails.getString("emailId").toString());

                                    panField.setText(profileDetails.getString("panNumber").toString());

                                    // An alternate number of "0" is treated as none, so the mobile
                                    // field stays empty.
                                    if(!profileDetails.getString("alternateNumber").toString().contentEquals("0")){

                                        mobileField.setText(profileDetails.getString("alternateNumber").toString());
                                    }

                                    // States are added in server order, so a state's spinner
                                    // position is its index in this array.
                                    JSONArray allStates = jsonObject.getJSONArray("state");

                                    for (int i = 0; i < allStates.length(); i++) {

                                        JSONObject object = allStates.getJSONObject(i);

                                        stateId = object.getString("stateId");

                                        stateName = object.getString("stateName");

                                        states.add(new update_profile.State(stateId,stateName));
                                    }

                                    try {
                                        stateAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, states);

                                        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        stateSpinner.setAdapter(stateAdapter);

                                        // Maps state id N to list index N-1, e.g. a profile
                                        // stateId of "5" selects the fifth entry. This selection
                                        // triggers the state listener.
                                        stateSpinner.setSelection(Integer.parseInt(profileStateId) - 1);

                                        // Each city keeps its parent state id at the same index in
                                        // cityStateIds, which is how the state listener filters by
                                        // state.
                                        JSONArray allCities = jsonObject.getJSONArray("city");

                                        for (int i = 0; i < allCities.length(); i++) {

                                            JSONObject object = allCities.getJSONObject(i);

                                            cityId = object.getString("cityId");

                                            cityName = object.getString("cityName");

                                            cityStateId = object.getString("stateId");

                                            cityIds.add(cityId);

                                            cityNames.add(cityName);

                                            cityStateIds.add(cityStateId);
                                        }
                                    }catch (Exception e){}

                            }else if (responseCode.equals("Fail")){

                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){}

                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        loader.cancel();
                    }
                });
    }

    /**
     * Shows msg in a long snackbar on the dashboard's layout. The default text view is hidden and
     * a custom layout holding the message is inserted in its place.
     */
    private void ShowSnackbar(String msg){

        // The text is left empty because the message is shown by the inflated custom view.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the default text view's space but hides it, so only the custom text
        // shows.
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView cross = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);

        // Index 0 places the custom view before the snackbar's own children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends the values read by the submit handler, plus the spinner-selected state and city ids
     * and the token, in a "Multi" object. On success it updates the balance and leaves this form.
     */
    private void update_profile(){

        JSONObject request = new JSONObject();

        final JSONObject multiObject = new JSONObject();

        try {
            multiObject.put("userId",userId);

            multiObject.put("companyName",companyName);

            multiObject.put("lastName", lastName);

            multiObject.put("emailId", emailId);

            multiObject.put("alternateNumber", alternateNumber);

            multiObject.put("pincode", pincode);

            multiObject.put("panNumber", panNumber);

            multiObject.put("address", address);

            // These ids come only from the spinner listeners, not from the loaded profile fields.
            multiObject.put("stateId", selectedStateId);

            multiObject.put("cityId", selectedCityId);

            multiObject.put("tokenNumber", tokenNumber);

            request.put("Multi",multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpdateProfile))
                .addJSONObjectBody(request)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();

                        try {

                            JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");

                            String responseCode = jsonObject.getString("response");

                            String message = jsonObject.getString("Message");

                            if(responseCode.equals("Success")){

                                // Only currentBalance is stored and shown here; the value is
                                // prefixed with the rupee sign rather than formatted to two
                                // decimals.
                                prefs.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).commit();

                                dashboard.balance.setText("\u20b9 " + jsonObject.getString("currentBalance").toString());

                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){}

                                // userType picks which dashboard to open. Clearing the back stack
                                // afterwards keeps Back from returning to this form. Nothing is
                                // opened when the user has left this form.
                                if(!isAdded())
                                    return;
                                // The comparison is exact and case-sensitive; any other userType,
                                // including a different case of "Retailer", opens
                                // Dashboard_frag_other.
                                if(userType.contentEquals("Retailer")) {

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                }else{

                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard)getContext()).clearBackstack();
                                }

                            }else if (responseCode.equals("Fail")){

                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){}

                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        loader.cancel();
                    }
                });
    }

    /**
     * toString returns the name, so an ArrayAdapter of State shows state names while the listener
     * reads the id.
     */
    class State {

        String id;
        String name;

        public State( String id, String name){
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * toString returns the name for the same reason as State, so the city spinner shows names and
     * the listener reads the id.
     */
    class City {

        String id;
        String name;

        public City( String id, String name){
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
