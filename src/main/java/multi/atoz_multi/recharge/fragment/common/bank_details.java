/*
 * Builds a list of bank accounts from two JSON arrays saved in the "Mypreference" shared
 * preferences, with no network request, and shows it in a RecyclerView. onCreateView inflates the
 * layout and sets the host activity's heading. It then parses the saved bank and account arrays,
 * joins them by bankId into flat string maps, and hands the filled bankList to bank_detail_adapter
 * through runAdapter. Each map carries the keys bankName, ifscCode, bankAddress and accountNumber.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.adapters.common.bank_detail_adapter;

import org.json.JSONArray;
import org.json.JSONException;

public class bank_details extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout layout,noDataLayout;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    /**
     * Rows for the adapter, one map per matched account; the adapter is given this same list
     * object rather than a snapshot.
     */
    ArrayList<HashMap<String, String>> bankList=new ArrayList<>();

    private void ShowSnackbar(String s) {
        Snackbar bar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) bar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        bar.show();
    }
    /**
     * Creates a new adapter over bankList and attaches it. onCreateView sets the
     * LinearLayoutManager just before calling this, so the rows lay out vertically once the
     * adapter is attached.
     */
    private void runAdapter() {
        bank_detail_adapter adapter = new bank_detail_adapter(getContext(),bankList);
        recyclerView.setAdapter(adapter);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);
        loader =new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layout=(RelativeLayout)rootView.findViewById(R.id.rl);
        noDataLayout=(RelativeLayout)rootView.findViewById(R.id.Nodata);
        // The cast assumes the host activity is a Dashboard; any other host makes it throw
        // ClassCastException.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        try {
            // A JSONException from parsing here, or from a missing key in the loop below, is
            // caught at the end. Rows added before the failure are kept, and the adapter is still
            // attached.
            JSONArray jsonBankList=new JSONArray(preferences.getString("bank_array", null));
            JSONArray jsonAccList=new JSONArray(preferences.getString("acc_array", null));
            if(bankList!=null)
            {
                // bankList lives as long as the fragment instance rather than its view, so a
                // re-created view would otherwise list every account twice.
                bankList.clear();
            }
            // pair each bank with the accounts that reference its bankId
            for (int a=0;a<jsonBankList.length();a++)
            {
                String bankId= jsonBankList.getJSONObject(a).getString("bankId").toString();
                String bankName= jsonBankList.getJSONObject(a).getString("bankName").toString();
                // Nested scan: with 2 banks and 3 accounts it makes 6 comparisons. Bank {bankId
                // "7", bankName "X"} with two accounts whose bankId is "7" yields two rows named
                // X, ordered by bank and then by account. An account whose bankId matches no bank
                // gives no row.
                for (int b=0;b<jsonAccList.length();b++)
                {
                    HashMap<String,String> map=new HashMap<String, String>();
                    // contentEquals compares the strings character for character, so an account
                    // bankId of "07" does not match a bank whose bankId is "7".
                    if (jsonAccList.getJSONObject(b).getString("bankId").contentEquals(bankId))
                    {
                        map.put("bankName",bankName);
                        map.put("ifscCode",jsonAccList.getJSONObject(b).getString("ifscCode"));
                        map.put("bankAddress",jsonAccList.getJSONObject(b).getString("bankAddress"));
                        map.put("accountNumber",jsonAccList.getJSONObject(b).getString("accountNumber"));
                        bankList.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();
        return rootView;
    }
}
