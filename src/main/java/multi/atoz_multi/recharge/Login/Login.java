/*
 * Launcher screen. The submit button checks that both fields are non-empty and that a network is
 * up, then shows the loader and calls login. On "Success" the reply's session values are committed
 * to "Mypreference", the operator list goes to DB, and Dashboard replaces this screen.
 * Browse_Plans and Offers later read userId, tokenNumber and authoKey from these preferences.
 * Every request after login depends on this step having stored them.
 */
package multi.atoz_multi.recharge.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.DB;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: signs the user in, stores the session and the operator list, then opens
 * Dashboard.
 */
public class Login extends AppCompatActivity {
    EditText mobileField, passwordField;
    Button submitButton;
    RelativeLayout rootLayout;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Copied from the fields at click time and read later by login().
     */
    String mobileNumber, passwordValue;

    /**
     * Builds a long snackbar with its own text hidden. It puts the snackbar_custom view at index 0
     * of the layout, with the message centred in white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi":{mobileNumber, password}}. No Authentication header: the key comes with this
     * reply.
     */
    private void login() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("password", passwordValue);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is http, then server, then "/" plus folder, then "/" plus Login, all taken
        // from string resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Login))
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing, so the loader closes even when the reply
                        // cannot be read.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseStatus = multi.getString("response");

                                if (responseStatus.equals("Success")) {
                                    // The four lists are kept as JSON array strings.
                                    preferences.edit()
                                            .putString("userId", multi.getString("userId"))
                                            .putString("tokenNumber", multi.getString("tokenNumber"))
                                            .putString("authoKey", multi.getString("authoKey"))
                                            .putString("userType", multi.getString("userType"))
                                            .putString("parentId", multi.getString("parentId"))
                                            .putString("companyName", multi.getString("companyName"))
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .putString("ret_holiday_array", multi.getJSONArray("ret_holiday_array").toString())
                                            .putString("holiday_array", multi.getJSONArray("holiday_array").toString())
                                            .putString("bank_array", multi.getJSONArray("bank_array").toString())
                                            .putString("acc_array", multi.getJSONArray("acc_array").toString())
                                            .putString("outletId", multi.getString("outletId"))
                                            .commit();
                                    // Runs after commit, so the session stays saved even if the
                                    // operator list fails to store. A missing key in the block
                                    // above throws before commit, so then nothing is stored and
                                    // Dashboard is not opened.
                                    new DB(Login.this).saveOperators(multi.getJSONArray("operator"));

                                    Intent intent = new Intent(Login.this, Dashboard.class);
                                    startActivity(intent);
                                    // Finishing removes this screen, so Back from Dashboard does
                                    // not return here.
                                    finish();
                                } else if (responseStatus.equals("Fail")) {
                                    // On "Fail" the server's Message is shown. Any other status
                                    // does nothing beyond closing the loader.
                                    ShowSnackbar(multi.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // Unlike the other screens, a network error here tells the user.
                        ShowSnackbar("Unable to reach the server.");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        mobileField = (EditText) findViewById(R.id.mobile);
        passwordField = (EditText) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = mobileField.getText().toString();
                passwordValue = passwordField.getText().toString();
                Utils.hideSoftKeyboard(Login.this);

                // Only length is checked: "  " has length 2 and is sent as it is.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (passwordValue.length() == 0) {
                    ShowSnackbar("Please enter your password.");
                } else {
                    if (Utils.isNetworkConnectedAvail(Login.this)) {
                        // Shown before the request and cancelled in both callbacks of login().
                        loader.show();
                        login();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }
}
