/*
 * Hosts the signed-in user's main screen: a side drawer menu, a balance header and one content
 * frame where every screen is shown as a fragment. onCreate reads the session from the
 * "Mypreference" store, shows the cached balances, and picks which drawer items are visible and
 * which home fragment loads first from userType. Menu taps go through load_fragment, which stacks
 * screens on the back stack. The home item uses clearBackstack and load_firstfragment to return to
 * an empty stack. Tapping the balance runs get_bal, which posts the user id and token to the
 * server and writes the new balances back to both the store and the header views.
 */
package multi.atoz_multi.recharge.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.Login.Login;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.fragment.APIuser.Dashboard_frag_api;
import multi.atoz_multi.recharge.fragment.APIuser.operator_code;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.complaint_list_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.frag_recharge_history_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.operators_commission;
import multi.atoz_multi.recharge.fragment.common.account_report_;
import multi.atoz_multi.recharge.fragment.common.bank_details;
import multi.atoz_multi.recharge.fragment.common.change_password;
import multi.atoz_multi.recharge.fragment.common.commisionRate;
import multi.atoz_multi.recharge.fragment.common.contact_us;
import multi.atoz_multi.recharge.fragment.common.feedback;
import multi.atoz_multi.recharge.fragment.common.frag_sendpayment_request;
import multi.atoz_multi.recharge.fragment.common.update_profile;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;
import multi.atoz_multi.recharge.fragment.others.add_member;
import multi.atoz_multi.recharge.fragment.others.complain_other;
import multi.atoz_multi.recharge.fragment.others.frag_receivedpayment_request_other;
import multi.atoz_multi.recharge.fragment.others.frag_user_list;
import multi.atoz_multi.recharge.fragment.others.member_recharge_report;

import org.json.JSONException;
import org.json.JSONObject;

//it is dashboard activity which contains all fragments
public class Dashboard extends AppCompatActivity {
    /**
     * Drawer that holds the menu panel; every menu handler and onBackPressed close it on the START
     * edge.
     */
    public DrawerLayout sidemenu;
    RelativeLayout menuLayout,drawerPanel,balanceLayout;
    LinearLayout rechargeReportLayout,homeLayout,paymentRequestLayout,commissionRateLayout,complaintListRetailerLayout,operatorCodeLayout,
            updateProfileLayout,changePasswordLayout,logoutLayout,bankDetailLayout,contactUsLayout,feedbackLayout,memberRegLayout,memberListLayout,
            complaintOtherLayout,operatorsCommissionLayout,
            accountReportLayout,memberRechargeReportLayout,sendPaymentRequestLayout,receivedPaymentRequestLayout,balanceContainer;
    public TextView heading,balance,ubalance;
    public ConstraintLayout cl;
    TextView companyNameView;
    ProgressBar loader;
    SharedPreferences preferences;
    /**
     * Session values cached once in onCreate. currentBalance and utilityBalance only feed the
     * first display; get_bal updates the views and preferences, not these fields.
     */
    String companyName,currentBalance,utilityBalance,userType,parentId;
    /**
     * Credentials for the balance request: userId and tokenNumber go into the JSON body and
     * authKey into the Authentication header.
     */
    String userId,authKey,tokenNumber;

    /**
     * Shows message in a long-duration snackbar anchored on cl, using the custom snackbar_custom
     * layout instead of the default text.
     */
    private void ShowSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG); //The second arg is set as "" because setting the layout will override the text
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        // The built-in text view is hidden so only the inflated custom view's text shows.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view first inside the snackbar layout, ahead of the hidden
        // default children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Fetches fresh balances from the server. The request body is
     * {"Multi":{"userId":…,"tokenNumber":…}}, sent asynchronously; the listener runs later, after
     * the tap handler has shown the loader.
     */
    private void get_bal() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        // If put fails, the stack trace is printed and the request is still sent with whatever was
        // added.
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources as http + server + "/" + folder + "/" +
        // GetBalance.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetBalance))
                .addJSONObjectBody(jsonObject) // posting json
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is hidden here and in onError, so it goes away whatever the
                        // reply.
                        loader.setVisibility(View.GONE);
                        try {
                            // The reply is read only when it has a "Multi" object, whose
                            // "response" field picks the branch: "Success" or "Fail". Any other
                            // value changes nothing.
                            if (response.has("Multi")) {
                                JSONObject jsonObj=new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseStatus = jsonObj.getString("response");
                                if (responseStatus.equals("Success")) {
                                    // Both balances are committed to preferences first, so the
                                    // store holds the same values the header is about to show.
                                    preferences.edit().putString("currentBalance", jsonObj.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObj.getString("utilityBalance").toString()).commit();
                                    // Formats to two decimals, for example a currentBalance of
                                    // "125.5" shows as "125.50".
                                    balance.setText(String.format("%.2f",Float.parseFloat(jsonObj.getString("currentBalance").toString())));
                                    ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObj.getString("utilityBalance").toString())));
                                    // Shows the balance block again after the tap handler hid it
                                    // while the request ran.
                                    balanceContainer.setVisibility(View.VISIBLE);
                                }
                                else if (responseStatus.equals("Fail")) {
                                    // On "Fail", the server's "Message" text is shown in the
                                    // custom snackbar; any exception from building the snackbar is
                                    // caught and ignored.
                                    String message = jsonObj.getString("Message").toString();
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
                    public void onError(ANError anError) {
                        loader.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Empties the back stack. Popping entry 0 with POP_BACK_STACK_INCLUSIVE removes it and every
     * entry above it. Callers must first check that the stack is not empty, because
     * getBackStackEntryAt(0) has no entry to return on an empty stack.
     */
    public void clearBackstack() {
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the pop at once instead of later, so a replace that follows starts from an empty
        // stack.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Used for the root screen. Because no back-stack entry is recorded, the entry count stays at
     * zero and Back moves the task to the background instead of leaving a blank frame.
     */
    public void load_firstfragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        //replace the content without adding to the back stack
        fm.beginTransaction().replace(R.id.frame, frag).commit();
    }

    /**
     * Opens a screen on top of the current one and records it, so Back pops it and the screen
     * below returns.
     */
    public void load_fragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        FragmentTransaction ft = fm.beginTransaction();
        // The arguments are enter, exit, popEnter and popExit: a new screen slides in from the
        // right while the old one uses out_from_left, and on Back the returning screen uses
        // nothing while the leaving one uses out_from_left.
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.nothing, R.anim.out_from_left);
        ft.replace(R.id.frame, frag).addToBackStack(null).commit();
    }

    //on back press close the drawer, then pop the back stack or move the task to the background
    @Override
    public void onBackPressed() {
        // The drawer is closed even when Back only pops a fragment, so no menu stays open over the
        // restored screen.
        sidemenu.closeDrawer(GravityCompat.START);
        //if the backstack have entry then only remove
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            //send the activity to the background
            moveTaskToBack(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        // Sets this activity's entry animation to the same slide pair that load_fragment uses.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        sidemenu = findViewById(R.id.drawer_layout);
        heading = findViewById(R.id.heading);
        balance = findViewById(R.id.balance);
        menuLayout = findViewById(R.id.menu_ll);
        ubalance = findViewById(R.id.u_balance);
        homeLayout = findViewById(R.id.home_ll);
        balanceContainer = findViewById(R.id.blnc);
        bankDetailLayout = findViewById(R.id.bank_detail);
        contactUsLayout = findViewById(R.id.contactus);
        feedbackLayout = findViewById(R.id.feedback);
        operatorCodeLayout = findViewById(R.id.operator_code);
        accountReportLayout = findViewById(R.id.ll_accreport);
        memberRechargeReportLayout = findViewById(R.id.member_recharge_report);
        rechargeReportLayout = findViewById(R.id.recharge_report);
        paymentRequestLayout = findViewById(R.id.payment_req);
        commissionRateLayout = findViewById(R.id.commission_rate);
        complaintListRetailerLayout = findViewById(R.id.complain_list_ret);
        updateProfileLayout = findViewById(R.id.update_profile);
        changePasswordLayout = findViewById(R.id.change_password);
        logoutLayout = findViewById(R.id.logout);
        sendPaymentRequestLayout = findViewById(R.id.send_paymnt_request);
        receivedPaymentRequestLayout = findViewById(R.id.rcvd_payment_request);
        memberRegLayout = findViewById(R.id.member_reg);
        memberListLayout = findViewById(R.id.member_list);
        complaintOtherLayout = findViewById(R.id.complaint_other);
        operatorsCommissionLayout = findViewById(R.id.operators_comm);
        drawerPanel = findViewById(R.id.drawer);
        companyNameView = findViewById(R.id.cname_tv);
        cl = findViewById(R.id.cl);
        loader = findViewById(R.id.loaderSmall);
        balanceLayout = findViewById(R.id.balance_layout);
        // The same private store is written by get_bal and by the logout handler.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        companyName = preferences.getString("companyName", null);
        currentBalance = preferences.getString("currentBalance", null);
        utilityBalance = preferences.getString("utilityBalance", null);
        userType = preferences.getString("userType", null);
        // The auth key is stored under the preference key "authoKey", spelled as shown.
        authKey=preferences.getString("authoKey",null);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        parentId = preferences.getString("parentId", null);



        // The header label shows the user type string, not the company name read above.
        companyNameView.setText(userType);
        // Expects currentBalance, utilityBalance, userType and parentId to be present in
        // preferences. Float.parseFloat and contentEquals are called on them directly.
        balance.setText(String.format("%.2f",Float.parseFloat(currentBalance)));
        ubalance.setText(String.format("%.2f",Float.parseFloat(utilityBalance)));


        // A tap hides the balance block and shows the loader before the request starts. get_bal's
        // listener reverses both.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                balanceContainer.setVisibility(View.GONE);
                get_bal();
            }
        });

        // Drawer items come from userType: "Retailer", "ApiUser", or any other value, which gets
        // the member-management items. Items not set visible here keep the visibility from the
        // layout, as do home, contact us and feedback, which are never changed in this activity.
        if (userType.contentEquals("Retailer")) {
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            paymentRequestLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
        } else if (userType.contentEquals("ApiUser")) {
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            operatorCodeLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
        } else {
            accountReportLayout.setVisibility(View.VISIBLE);
            memberRechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            receivedPaymentRequestLayout.setVisibility(View.VISIBLE);
            memberRegLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            complaintOtherLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);

        }
        // Logout is made visible for every user type.
        logoutLayout.setVisibility(View.VISIBLE);

        // Bank details appear only when parentId is exactly "1".
        if(parentId.contentEquals("1"))
            bankDetailLayout.setVisibility(View.VISIBLE);
        else
            bankDetailLayout.setVisibility(View.GONE);

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sidemenu.openDrawer(Gravity.START);
            }
        });

        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //Load the dashboard fragment for the user type at start
        final Fragment frag_obj;
        // The same three-way userType choice as the menu block picks the starting home fragment.
        if (userType.contentEquals("Retailer"))
            frag_obj = new Dashboard_frag_retailer();
        else if (userType.contentEquals("ApiUser"))
            frag_obj = new Dashboard_frag_api();
        else
            frag_obj = new Dashboard_frag_other();

        // Loaded without a back-stack entry, so the home screen is the bottom of navigation.
        load_firstfragment(frag_obj);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh dashboard fragment on each tap rather than reusing frag_obj. The
                // back stack is emptied first, so Back cannot bring an old screen back under it.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    clearBackstack();
                if (userType.contentEquals("Retailer")) {
                    load_firstfragment(new Dashboard_frag_retailer());
                } else if (userType.contentEquals("ApiUser"))
                    load_firstfragment(new Dashboard_frag_api());
                else
                    load_firstfragment(new Dashboard_frag_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        accountReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static request_from on Dashboard_frag_retailer to "menu" before
                // the report fragment is created. The assignment comes first, so the value is
                // already in place when the new fragment is attached.
                Dashboard_frag_retailer.request_from = "menu";
                load_fragment(new account_report_());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // This and the menu handlers below follow one pattern: build a new fragment, push it with
        // load_fragment, then close the drawer.
        memberRechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new member_recharge_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        rechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_recharge_history_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new contact_us());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Shown for "ApiUser" and the other types. paymentRequestLayout, shown for "Retailer",
        // opens the same fragment type.
        sendPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        commissionRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new commisionRate());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complaintListRetailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new complaint_list_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        updateProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new update_profile());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new change_password());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new feedback());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Commits a preference entry with key "false" and value "false", starts Login, and
        // finishes this activity so it is removed from the task.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("false", "false").commit();
                Intent intent = new Intent(Dashboard.this, Login.class);
                startActivity(intent);
                finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        receivedPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_receivedpayment_request_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });


        memberRegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new add_member());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_user_list());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        complaintOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new complain_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        operatorsCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new operators_commission());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new operator_code());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Reachable only when parentId is "1", since the item is hidden otherwise.
        bankDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new bank_details());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
    }
}
