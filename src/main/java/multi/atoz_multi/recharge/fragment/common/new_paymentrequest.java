/*
 * A form screen through which a logged-in user sends a payment request. It reads the user's ids
 * and the cached bank and account lists from shared preferences, fills a bank spinner, and refills
 * an account spinner with only the chosen bank's accounts. On submit it checks that reference,
 * amount and remark are filled and that a network is available, then blocks touches on the
 * Dashboard window, shows a loader and posts the request as JSON. Both network callbacks lift the
 * block and hide the loader, and a "Success" reply loads frag_sendpayment_request. Spinner
 * listeners and the submit handler pass the selected ids and entered text to request() through
 * shared fields.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class new_paymentrequest extends Fragment {
    /**
     * bankList is parsed once per view creation, while accountList is rebuilt each time a bank is
     * selected.
     */
    List<banks> bankList;
    List<accounts> accountList;
    View rootView;
    Spinner bankSpinner, accountSpinner;
    EditText referenceEditText, amountEditText, remarkEditText;
    Button submitButton;
    ArrayAdapter bankAdapter, accountAdapter;
    RelativeLayout snackbarAnchor;
    CustomLoader loader;
    SharedPreferences preferences;
    Dashboard dashboard;
    String userId, userType, tokenNumber, authKey;
    /**
     * These are scratch values for the parsing loops and keep the last parsed item afterwards.
     */
    String currentBankId, currentBankName;
    String accountBankId, accountId, accountNumber;
    /**
     * Set by the spinner listeners and read by request(), so a submit sends whatever was selected
     * last.
     */
    String selectedBankId, selectedAccountId;
    String referenceId, amount, remark;
    /**
     * These are parallel lists: index i in each one describes the same acc_array entry, and the
     * bank filter reads all three at the same index.
     */
    List<String> accountBankIds, accountIds, accountNumbers;

    /**
     * Builds a long snackbar with empty text on snackbarAnchor, hides its own text view and
     * inserts the custom layout carrying the message at child index 0.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar
                .make(snackbarAnchor, "", Snackbar.LENGTH_LONG);


        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();

    }


    /**
     * Sends {"Multi": {...}} with the collected fields to the AddPaymentRequestToAdmin endpoint,
     * using authKey as the Authentication header.
     */
    private void request() {
        JSONObject obj = new JSONObject();
        JSONObject multiObject = new JSONObject();

        try {
            multiObject.put("userId", userId);
            multiObject.put("bankId", selectedBankId);
            multiObject.put("accountId", selectedAccountId);
            multiObject.put("referenceId", referenceId);
            multiObject.put("amount", amount);
            multiObject.put("message", remark);
            // requestFor is read from a static field of frag_sendpayment_request rather than from
            // this form.
            multiObject.put("requestFor", frag_sendpayment_request.request_for);
            multiObject.put("tokenNumber", tokenNumber);

            obj.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + endpoint, all taken from string
        // resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequestToAdmin))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {


                    @Override
                    public void onResponse(JSONObject response) {
                        // Lifted first, so a reply of any shape leaves the form usable.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            // A reply without a "Multi" key is ignored, apart from the touch block
                            // already being lifted.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                // If "response" or "Message" is missing, getString throws and the
                                // catch below swallows it. Codes other than "Success" and "Fail"
                                // show nothing.
                                String msgCode = jsonObject.getString("response");
                                if (msgCode.equals("Success")) {
                                    String message = jsonObject.getString("Message");

                                    try {
                                        // Any exception thrown while showing the message is
                                        // ignored.
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }

                                    // A user who has left this screen is not taken to the list.
                                    if (isAdded())
                                        ((Dashboard) getContext()).load_fragment(new frag_sendpayment_request());
                                } else if (msgCode.equals("Fail")) {

                                    String message = jsonObject.getString("Message");


                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }


                                }

                            }


                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // On a network or HTTP error the form is unblocked but no message is
                        // shown.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_payment_request, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        accountSpinner = (Spinner) rootView.findViewById(R.id.acc);
        referenceEditText = (EditText) rootView.findViewById(R.id.ref_no);
        amountEditText = (EditText) rootView.findViewById(R.id.amount);
        remarkEditText = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor = (RelativeLayout) rootView.findViewById(R.id.rl);

        // This assumes the host activity is a Dashboard; any other host throws ClassCastException
        // here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        //Loading saved data from preferences
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The key is "authoKey", matching how it is stored. If it is absent, authKey is null.
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        try {

            // A JSONException anywhere in this block skips the rest of it, including setting the
            // bank adapter. So a malformed acc_array leaves the bank spinner empty.
            JSONArray jsonArray = new JSONArray(preferences.getString("bank_array", null));
            // The lists are fields, so they may already hold items from an earlier view. Clearing
            // them prevents duplicate entries.
            if (bankList == null) {

                bankList = new ArrayList<>();
            } else {

                bankList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {

                // Each element needs string "bankId" and "bankName" values; a missing key aborts
                // the whole parse.
                currentBankId = jsonArray.getJSONObject(i).getString("bankId");
                currentBankName = jsonArray.getJSONObject(i).getString("bankName");
                bankList.add(new banks(currentBankId, currentBankName));

            }

            JSONArray secondJsonArray = new JSONArray(preferences.getString("acc_array", null));

            // The three account lists are always created or cleared together so their indexes stay
            // aligned.
            if (accountBankIds == null && accountIds == null && accountNumbers == null) {
                accountBankIds = new ArrayList<>();
                accountIds = new ArrayList<>();
                accountNumbers = new ArrayList<>();
            } else {

                accountBankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
            }
            for (int i = 0; i < secondJsonArray.length(); i++) {

                accountBankId = secondJsonArray.getJSONObject(i).getString("bankId");
                accountNumber = secondJsonArray.getJSONObject(i).getString("accountNumber");
                accountId = secondJsonArray.getJSONObject(i).getString("accountId");
                accountBankIds.add(accountBankId);
                accountIds.add(accountId);
                accountNumbers.add(accountNumber);

            }


            // ArrayAdapter shows each item through its toString(), so bank names appear.
            bankAdapter = new ArrayAdapter(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner reports its first item once laid out, which fills the accounts for the first
        // bank without any tap.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                banks spinner_banks = (banks) parent.getItemAtPosition(position);
                selectedBankId = spinner_banks.bankId;
                // The previous bank's account is dropped; the account spinner sets the new one.
                selectedAccountId = null;

                if (accountList == null) {

                    accountList = new ArrayList<>();
                } else {

                    accountList.clear();
                }
                // For example, with accountBankIds ["1","2","1"], accountIds ["a","b","c"] and
                // accountNumbers ["111","222","333"], choosing bank "1" gives the accounts a/111
                // and c/333.
                for (int i = 0; i < accountBankIds.size(); i++) {

                    if (accountBankIds.get(i).contentEquals(spinner_banks.bankId)) {
                        accountList.add(new accounts(accountIds.get(i), accountNumbers.get(i)));

                    }
                }

                // Setting a new adapter makes the account spinner report its first item, which
                // sets selectedAccountId. If the bank has no accounts, selectedAccountId stays
                // null.
                accountAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, accountList);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountAdapter.notifyDataSetChanged();
                accountSpinner.setAdapter(accountAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accounts spinner_accounts = (accounts) parent.getItemAtPosition(position);
                selectedAccountId = spinner_accounts.accountId;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order and the first empty one is reported. Only emptiness
                // is tested, so spaces count as input and the amount is not checked to be numeric.
                referenceId = referenceEditText.getText().toString();
                amount = amountEditText.getText().toString();
                remark = remarkEditText.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                if (referenceId.length() == 0) {

                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {

                    ShowSnackbar("Please enter some amount.");
                } else if (remark.length() == 0) {

                    ShowSnackbar("Please enter remarks.");
                } else {

                    boolean connection = Utils.isNetworkConnectedAvail(getContext());
                    if (connection) {

                        // The window ignores all touches, including a second submit, until a
                        // network callback clears this flag.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.show();
                        request();

                    } else {

                        ShowSnackbar("No Internet Connection.");
                    }

                }

            }
        });

        return rootView;
    }

    /**
     * A spinner item for one bank; its toString() returns bankName, which is the text the spinner
     * shows.
     */
    class banks {

        String bankId, bankName;

        public banks(String tempBankId, String tempBankname) {

            bankId = tempBankId;
            bankName = tempBankname;
        }

        @Override
        public String toString() {

            return bankName;
        }
    }

    /**
     * A spinner item for one account; the spinner shows accountNumber, while accountId is what
     * gets sent.
     */
    class accounts {

        String accountId;
        String accountNumber;

        public accounts(String tempAccountId, String tempAccNum) {

            accountId = tempAccountId;
            accountNumber = tempAccNum;
        }

        @Override
        public String toString() {

            return accountNumber;
        }
    }
}
