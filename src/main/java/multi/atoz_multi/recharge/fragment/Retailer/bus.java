/*
 * Shows the first bus-booking page, where the user picks a travel date and moves on to the bus
 * list. onCreateView sets the Dashboard heading and shows today's date. It then wires the calendar
 * icon to a DatePickerDialog whose listener writes the pick into a shared Calendar and relabels
 * the date through updateFromDate. The next button asks the Dashboard to load a new bus_list
 * fragment.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

public class bus extends Fragment {

    View rootView;
    TextView dateText;
    ImageView nextButton;
    /**
     * Holds the text currently shown in dateText, rewritten on first show and after each pick.
     */
    String dateString;
    LinearLayout calendarIconLayout;

    Dashboard dashboard;

    /**
     * Uses the same pattern as onCreateView (day without leading zero, short month, comma, short
     * weekday), so the label looks alike before and after a pick. Locale.US keeps month and
     * weekday names in English on any device language.
     */
    private void updateFromDate(final Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM,EEE", Locale.US);
        dateString = sdf.format(calendar.getTime());
        dateText.setText(dateString);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_first_page, container, false);

        dateText = (TextView)rootView.findViewById(R.id.calendar);
        calendarIconLayout = (LinearLayout)rootView.findViewById(R.id.calIcon);
        nextButton = (ImageView)rootView.findViewById(R.id.next);
        // The cast requires the host activity to be a Dashboard, whose heading view this page
        // retitles.
        dashboard = ((Dashboard)getActivity());
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM,EEE", Locale.US);
        dateString = dateFormat.format(date.getTime());
        dateText.setText(dateString);

        // Shared by the date listener and the icon handler, so the dialog reopens on the last
        // picked day; it starts at the current moment.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the
                // time-of-day fields keep the values from when myCalendar was created.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }

        };

        calendarIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // A new dialog is built on every tap and seeded from myCalendar rather than from
                // today.
                DatePickerDialog datePickerDialog = new
                        DatePickerDialog(getContext(), dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Days before today cannot be picked; a later pick can still be moved back to
                // today.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bus_list bus_list = new bus_list();
                ((Dashboard)getActivity()).load_fragment(bus_list);
            }
        });

        return rootView;
    }
}
