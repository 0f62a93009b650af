/*
 * Binds a list of member records, each a map of string fields, into rows that show company name,
 * mobile number, join date, balance and a status button, and routes row taps to three actions.
 * Tapping the status button sets the adapter's memberId and status fields from that row and then
 * calls UpdateMemberStatus. UpdateMemberStatus posts the change and, on Success, writes the new
 * status into the row's map and restyles the button. Tapping the revert or transfer area opens the
 * revert_balance or send_balance screen through the hosting Dashboard and passes the row's mobile
 * number as "mob_no".
 */
package multi.atoz_multi.recharge.adapters.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.fragment.others.revert_balance;
import multi.atoz_multi.recharge.fragment.others.send_balance;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {
    /**
     * Static, so every adapter instance shares one list and each constructor call replaces it;
     * rows read the keys companyName, mobileNumber, addDate, currentBalance, status and memberId.
     */
    public static ArrayList<HashMap<String, String>> member;
    Context context;
    /**
     * memberId and status are written by the status button's click handler just before
     * UpdateMemberStatus reads them, so they describe the last clicked row.
     */
    String userId,tokenNumber,authKey,status,memberId;

    public user_list(Context context, ArrayList<HashMap<String, String>> member, String userId, String tokenNumber, String authKey) {
        this.context=context;
        this.member=member;
        this.userId=userId;
        this.tokenNumber=tokenNumber;
        this.authKey=authKey;
    }

    /**
     * Builds a long Snackbar with empty text on the given row layout, hides the built-in text view
     * and inserts the snackbar_custom layout, so only the centred white message shows.
     */
    private void ShowSnackbar(String message, RelativeLayout rl)
    {

        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView =(TextView)snackbarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView icon = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);


        snackbarView.setPadding(10,0,0,0);
        // Index 0 puts the custom view ahead of the Snackbar's own children.
        snackbarView.addView(snackView, 0);

        snackbar.show();

    }

    /**
     * Sends {"Multi":{userId, memberId, status, tokenNumber}} with authKey in the Authentication
     * header. memberId and status are adapter-wide fields, so the request carries whatever the
     * most recent row click set; the status is kept for this request's reply, and a Success stores
     * it in the row's map, so the row shows it when bound again.
     */
    private void UpdateMemberStatus(final GifImageView loader, final Button bttn, final TextView statusText, final RelativeLayout rl, final HashMap<String, String> row) {
        final String status = this.status;
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("memberId", memberId);
            multiObject.put("status", status);
            multiObject.put("tokenNumber",tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the concatenation of four string resources, with "/" between the server,
        // the folder and the endpoint name.
        final String url = context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UpdateMemberStatus);
        AndroidNetworking.post(url)
                .addJSONObjectBody(requestObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is hidden and the button restored before parsing, so the
                        // button comes back whatever the reply holds, including an unparseable
                        // one.
                        loader.setVisibility(View.GONE);
                        bttn.setVisibility(View.VISIBLE);
                        try {
                            // The reply must hold a "Multi" object with "response" and "Message"
                            // strings; if any is missing, the JSONException is swallowed below and
                            // the button keeps its old text.
                            JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                            String res = jsonObject.getString("response");
                            String message=jsonObject.getString("Message");
                            if(res.equals("Success")) {
                                try {
                                    // Any exception from showing the message is ignored, so the
                                    // row map and the button are still updated.
                                    ShowSnackbar(message,rl);
                                }catch (Exception e){}
                                row.put("status", status);
                                // The button takes on the new status's look: for example, clicking
                                // an Active row sends "Cancel", and on Success the button reads
                                // "Cancel" in red with the cancel border.
                                if (status.contentEquals("Cancel")) {
                                    bttn.setText("Cancel");
                                    bttn.setBackgroundResource(R.drawable.border_buttoon_cancel);
                                    bttn.setTextColor(Color.RED);
                                } else if(status.contentEquals("Active")){
                                    bttn.setText("Active");
                                    bttn.setTextColor(Color.parseColor("#18a403"));
                                    bttn.setBackgroundResource(R.drawable.border_button_transfer);
                                }
                            }
                            else if(res.equals("Fail"))
                            {
                                try {
                                    ShowSnackbar(message,rl);
                                }catch (Exception e){}
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only restores the button; the status and the row
                        // map stay unchanged and nothing is shown to the user.
                        loader.setVisibility(View.GONE);
                        bttn.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * Reads s as Unix seconds, multiplies by 1000 for milliseconds and formats in the device time
     * zone with a trailing space, so "86400" gives "02-01-1970 " in UTC; a non-numeric or null
     * value throws NumberFormatException.
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }
    @Override
    public int getItemCount() {
        // Counts the shared static list, so it reflects whichever list the latest constructor
        // stored.
        return member.size();
    }

    /**
     * Holds one row's views, looked up once when the row layout is inflated so that binding can
     * reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView balanceText,companyNameText,phoneText,dateText,statusText;
        Button actionButton;
        GifImageView loader;
        RelativeLayout rootLayout;
        LinearLayout revertLayout,transferLayout;

        public MyViewHolder(View view) {
            super(view);
            companyNameText = (TextView) view.findViewById(R.id.name);
            statusText = (TextView) view.findViewById(R.id.status);
            phoneText = (TextView) view.findViewById(R.id.phone);
            dateText = (TextView) view.findViewById(R.id.date);
            balanceText = (TextView) view.findViewById(R.id.blnc);
            actionButton = (Button) view.findViewById(R.id.bttn);
            loader = (GifImageView) view.findViewById(R.id.loaderSmall);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl);
            revertLayout = (LinearLayout) view.findViewById(R.id.revert);
            transferLayout = (LinearLayout) view.findViewById(R.id.transfer);

        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.companyNameText.setText(member.get(position).get("companyName"));
        holder.phoneText.setText(member.get(position).get("mobileNumber"));
        holder.dateText.setText(getDate(member.get(position).get("addDate")));
        holder.balanceText.setText("₹ "+member.get(position).get("currentBalance")+"");
        // Made visible on every bind because a recycled holder may have hidden it earlier for a
        // Delete row.
        holder.actionButton.setVisibility(View.VISIBLE);
        // The status key must be present, since a null value throws NullPointerException here; a
        // status other than Active, Cancel or Delete leaves the button styled as the recycled
        // holder last had it.
        if (member.get(position).get("status").contentEquals("Active")) {
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.active));
            holder.actionButton.setText("Active");
            holder.actionButton.setBackgroundResource(R.drawable.border_button_transfer);
        } else if (member.get(position).get("status").contentEquals("Cancel")) {
            holder.actionButton.setText("Cancel");
            holder.actionButton.setTextColor(Color.RED);
            holder.actionButton.setBackgroundResource(R.drawable.border_buttoon_cancel);
        }
        else if (member.get(position).get("status").contentEquals("Delete")) {
            holder.actionButton.setVisibility(View.GONE);

        }

        // The listeners capture position from this bind, and member.get(position) is looked up
        // again at click time.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden and the loader shown before the request; the response
                // callbacks, or the offline branch below, reverse this.
                holder.actionButton.setVisibility(View.GONE);
                holder.loader.setVisibility(View.VISIBLE);
                memberId=member.get(position).get("memberId");
                // The requested status is the opposite of the button text: "Active" asks for
                // "Cancel" and "Cancel" asks for "Active"; any other text leaves status as the
                // previous click set it.
                if (holder.actionButton.getText().toString().contentEquals("Active")) {
                    status="Cancel";
                }
                else if(holder.actionButton.getText().toString().contentEquals("Cancel")) {
                    status="Active";
                }
                // When offline, the hide and show from above are undone at once and no request is
                // made.
                boolean isConnected = Utils.isNetworkConnectedAvail(context);
                if (isConnected) {
                    UpdateMemberStatus(holder.loader,holder.actionButton,holder.statusText,holder.rootLayout,member.get(position));
                } else {
                    holder.loader.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    ShowSnackbar("No Internet Connection.",holder.rootLayout);
                }
            }
        });

        // Casting context to Dashboard means the adapter must be built with a Dashboard activity
        // as its context, or these clicks throw ClassCastException.
        holder.revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile=member.get(position).get("mobileNumber");
                Bundle bundle = new Bundle();
                bundle.putString("mob_no",mobile);
                Fragment fm=new revert_balance();
                fm.setArguments(bundle);
                ((Dashboard) context).load_fragment(fm);
            }
        });

        // Same as the revert handler, but it opens send_balance with the row's mobile number.
        holder.transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile=member.get(position).get("mobileNumber");
                Bundle bundle = new Bundle();
                bundle.putString("mob_no",mobile);
                Fragment fm=new send_balance();
                fm.setArguments(bundle);
                ((Dashboard) context).load_fragment(fm);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is still passed so that the layout's params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_list_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
