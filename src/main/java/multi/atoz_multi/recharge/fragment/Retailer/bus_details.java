/*
 * Draws a bus seat map for a lower and an upper deck as ImageViews in three LinearLayout columns,
 * and lets the user tap seats on or off. Each seat keeps its state in its tag and swaps between a
 * plain and a green image. One selectedCount, shared by all seat listeners, drives a footer that
 * shows the seat count and a price of 500 per seat. The deck buttons call showDrawnDeck, which
 * stores the shown deck's views in drawnDecks under selectedDeck and puts the other deck's views
 * back, so set_lower_seats or set_upper_seats runs only the first time a deck is shown. Because of
 * this, selectedDeck must still name the deck on screen when showDrawnDeck is called. The info
 * area opens a dialog, and done loads payment_bus.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;

public class bus_details extends Fragment {

    /**
     * The three columns hold only the views of the deck on screen; the other deck's views live in
     * drawnDecks. footerLayout is hidden while no seat is picked.
     */
    LinearLayout leftSeatLayout, rightBedLayout, rightSeatLayout, footerLayout;
    RelativeLayout infoLayout;
    View rootView;
    Dashboard dashboard;
    Button lowerButton, upperButton, doneButton;
    /**
     * Either "lower" or "upper"; it is the key under which showDrawnDeck stores the views being
     * replaced.
     */
    String selectedDeck;
    /**
     * Built once per view creation and reused for every tap on the info area.
     */
    private AlertDialog dialog;
    TextView seatText, priceText;
    /**
     * Counts picked seats across both decks: restored views keep their tags, so seats picked on a
     * hidden deck stay counted.
     */
    int selectedCount = 0;
    ArrayList<Integer> selectedLowerSeats = new ArrayList<>();
    /**
     * Filled only by the upper deck's left column, with the index of each picked seat in that
     * column.
     */
    ArrayList<Integer> selectedUpperSeats = new ArrayList<>();
    /** Seat views of each deck drawn so far, by column (left, right, right bed). */
    HashMap<String, View[][]> drawnDecks = new HashMap<>();
    /**
     * Seats per column for each deck: the lower deck draws 6 + 4 + 4 = 14 seats and the upper deck
     * 6 + 6 = 12. The upper deck has no right-seat count, so its right-seat column stays empty.
     */
    Integer lowerLeftSeatCount, upperLeftSeatCount, lowerRightSeatCount, upperRightBedCount, lowerRightBedCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_details, container, false);

        leftSeatLayout = (LinearLayout)rootView.findViewById(R.id.left_seat);
        rightSeatLayout = (LinearLayout)rootView.findViewById(R.id.right_seat);
        footerLayout = (LinearLayout)rootView.findViewById(R.id.footer);
        rightBedLayout = (LinearLayout)rootView.findViewById(R.id.right_bed);
        infoLayout = (RelativeLayout)rootView.findViewById(R.id.info);
        lowerButton = (Button)rootView.findViewById(R.id.lower);
        upperButton = (Button)rootView.findViewById(R.id.upper);
        doneButton = (Button)rootView.findViewById(R.id.done);
        seatText = (TextView)rootView.findViewById(R.id.seat);
        priceText = (TextView)rootView.findViewById(R.id.price);
        // Uses the platform translucent theme without a title bar; its layout is set up in the
        // AlertDialog constructor.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // These are read by set_lower_seats below, so they must be assigned before it runs.
        lowerLeftSeatCount = 6;
        lowerRightSeatCount = 4;
        lowerRightBedCount = 4;
        upperLeftSeatCount = 6;
        upperRightBedCount = 6;

        dashboard = ((Dashboard)getActivity());
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);
        // The page opens on the lower deck with its button highlighted; the upper button keeps the
        // colours from the layout until a deck is switched.
        selectedDeck = "lower";
        lowerButton.setBackgroundResource(R.color.active);
        lowerButton.setTextColor(getResources().getColor(R.color.white));

        // selectedDeck was just set to "lower", so the lower deck is built on first show.
        if (selectedDeck.contentEquals("lower")) {
            set_lower_seats();
        }

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // Tapping anywhere on the dialog's rl layout closes it.
        dialog.dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each deck button swaps the active and validity colours between the two buttons,
                // then shows its deck's columns again, or builds them the first time.
                if (!showDrawnDeck("lower", selectedDeck))
                    set_lower_seats();
                // Set only after showDrawnDeck, which needs the previous value. For example, if
                // upper is shown and lower is tapped, showDrawnDeck("lower", "upper") stores the
                // upper views under "upper" and restores the lower ones. If lower is tapped while
                // lower is already shown, the same views are stored and re-added, so nothing is
                // rebuilt.
                selectedDeck = "lower";
                lowerButton.setBackgroundResource(R.color.active);
                lowerButton.setTextColor(getResources().getColor(R.color.white));
                upperButton.setBackgroundResource(R.color.validity);
                upperButton.setTextColor(getResources().getColor(R.color.black));
            }
        });

        upperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first upper tap, drawnDecks has no "upper" entry, so showDrawnDeck clears
                // the columns and returns false and the deck is built. The lower seats, picks
                // included, stay stored under "lower".
                if (!showDrawnDeck("upper", selectedDeck))
                    set_upper_seats();
                selectedDeck = "upper";
                upperButton.setBackgroundResource(R.color.active);
                upperButton.setTextColor(getResources().getColor(R.color.white));
                lowerButton.setBackgroundResource(R.color.validity);
                lowerButton.setTextColor(getResources().getColor(R.color.black));
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_bus payment_bus = new payment_bus();
                ((Dashboard)getActivity()).load_fragment(payment_bus);
            }
        });




        return rootView;
    }

    /**
     * Builds the lower deck: six tall seats on the left, four short seats in the right-seat column
     * and four tall beds on the right. Each column has its own try block, so an exception only
     * stops that column and is printed, while the other columns are still drawn.
     */
    private void set_lower_seats() {
        // Clears the columns without saving them. It runs on first show, when they are empty, or
        // after showDrawnDeck has already stored and removed the shown views.
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();

        try {
            // The listeners below capture this array, and each captures its own final copy i of
            // the loop index, so a tap toggles only its own seat.
            final ImageView[] imageView;
            // Dimension resources are converted to pixels for the current screen density.
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._57sdp);
            int margin1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin2 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            imageView = new ImageView[lowerLeftSeatCount];
            for (int index = 0; index < lowerLeftSeatCount; index++) {
                final int i = index;
                imageView[i] = new ImageView(getContext());
                imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, height
                );
                lp.setMargins(0, margin1, 0, margin2);

                imageView[i].setLayoutParams(lp);
                imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag carries the seat's picked state; the listener reads it instead of
                // checking the image.
                imageView[i].setTag("sel_false");

                leftSeatLayout.addView(imageView[i]);

                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A seat tagged "sel_false" turns green and adds one to selectedCount; a
                        // seat tagged "sel_true" turns back and subtracts one.
                        if (imageView[i].getTag().toString().contentEquals("sel_false")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            imageView[i].setTag("sel_true");
                            selectedCount++;
                        } else if (imageView[i].getTag().toString().contentEquals("sel_true")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            imageView[i].setTag("sel_false");
                            selectedCount--;
                        }

                        // The footer shows the total across both decks. For example, picking three
                        // seats shows "Seat: 3" and "₹ 1500". Unpicking the last seat brings the
                        // count to 0, which hides the footer.
                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("₹ " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The right-seat column uses smaller ic_rectangle_ images, and its seats have only a
            // bottom margin.
            final ImageView[] imageView;
            int width = getResources().getDimensionPixelSize(R.dimen._35sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._30sdp);
            int margin1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin2 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            imageView = new ImageView[lowerRightSeatCount];
            for (int index = 0; index < lowerRightSeatCount; index++) {
                final int i = index;
                imageView[i] = new ImageView(getContext());
                imageView[i].setImageResource(R.drawable.ic_rectangle_);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, height
                );
                lp.setMargins(0, 0, 0, margin2);

                imageView[i].setLayoutParams(lp);
                imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                imageView[i].setTag("sel_false");

                rightSeatLayout.addView(imageView[i]);

                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageView[i].getTag().toString().contentEquals("sel_false")) {
                            imageView[i].setImageResource(R.drawable.ic_rectangle_green);
                            imageView[i].setTag("sel_true");
                            selectedCount++;
                        } else if (imageView[i].getTag().toString().contentEquals("sel_true")) {
                            imageView[i].setImageResource(R.drawable.ic_rectangle_);
                            imageView[i].setTag("sel_false");
                            selectedCount--;
                        }

                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("₹ " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The right-bed column uses the same images as the left column, with its own height
        // resource.
        try {
            final ImageView[] imageView;
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin2 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            imageView = new ImageView[lowerRightBedCount];
            for (int index = 0; index < lowerRightBedCount; index++) {
                final int i = index;
                imageView[i] = new ImageView(getContext());
                imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, height
                );
                lp.setMargins(0, margin1, 0, margin2);

                imageView[i].setLayoutParams(lp);
                imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                imageView[i].setTag("sel_false");

                rightBedLayout.addView(imageView[i]);

                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageView[i].getTag().toString().contentEquals("sel_false")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            imageView[i].setTag("sel_true");
                            selectedCount++;
                        } else if (imageView[i].getTag().toString().contentEquals("sel_true")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            imageView[i].setTag("sel_false");
                            selectedCount--;
                        }

                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("₹ " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upper deck: six seats in the left column and six beds in the right-bed column,
     * each in its own try block as on the lower deck.
     */
    private void set_upper_seats() {
        // Runs once: showDrawnDeck puts these views back, picked seats included, when the deck is
        // shown again.
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();

        try {
            final ImageView[] imageView;
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin2 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            imageView = new ImageView[upperLeftSeatCount];
            for (int index = 0; index < upperLeftSeatCount; index++) {
                final int i = index;
                imageView[i] = new ImageView(getContext());
                imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, height
                );
                lp.setMargins(0, margin1, 0, margin2);

                imageView[i].setLayoutParams(lp);
                imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                imageView[i].setTag("sel_false");

                leftSeatLayout.addView(imageView[i]);

                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageView[i].getTag().toString().contentEquals("sel_false")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            imageView[i].setTag("sel_true");
                            selectedCount++;
                            // Only this column records picked indexes; the right-bed column below
                            // changes the count alone.
                            selectedUpperSeats.add(i);
                        } else if (imageView[i].getTag().toString().contentEquals("sel_true")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            imageView[i].setTag("sel_false");
                            selectedCount--;
                            if (selectedUpperSeats.size() >= 0) {
                                // The Integer cast makes remove take the value i, not the
                                // position. For example, with [3, 5] in the list, unpicking seat 3
                                // leaves [5], instead of removing the element at position 3.
                                selectedUpperSeats.remove(((Integer) i));
                            }
                        }

                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("₹ " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The upper right-bed column uses the same size as the upper left column.
        try {
            final ImageView[] imageView;
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin2 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            imageView = new ImageView[upperRightBedCount];
            for (int index = 0; index < upperRightBedCount; index++) {
                final int i = index;
                imageView[i] = new ImageView(getContext());
                imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, height
                );
                lp.setMargins(0, margin1, 0, margin2);

                imageView[i].setLayoutParams(lp);
                imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                imageView[i].setTag("sel_false");

                rightBedLayout.addView(imageView[i]);

                imageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageView[i].getTag().toString().contentEquals("sel_false")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            imageView[i].setTag("sel_true");
                            selectedCount++;
                        } else if (imageView[i].getTag().toString().contentEquals("sel_true")) {
                            imageView[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            imageView[i].setTag("sel_false");
                            selectedCount--;
                        }

                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("₹ " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the seat views of the deck shown now, then puts back those of deck if it was drawn
     * before, so picked seats stay picked and are not counted twice. False if deck is new.
     */
    private boolean showDrawnDeck(String deck, String shownDeck) {
        // The saved arrays follow this column order, so each view is restored to the column it
        // came from.
        LinearLayout[] columns = {leftSeatLayout, rightSeatLayout, rightBedLayout};
        View[][] shown = new View[columns.length][];
        for (int c = 0; c < columns.length; c++) {
            // Children are copied out before removeAllViews. A view can have only one parent, so
            // each one must be detached before it is added again later.
            shown[c] = new View[columns[c].getChildCount()];
            for (int i = 0; i < shown[c].length; i++)
                shown[c][i] = columns[c].getChildAt(i);
            columns[c].removeAllViews();
        }
        // Replaces any earlier snapshot of shownDeck with the views on screen now.
        drawnDecks.put(shownDeck, shown);
        // When deck equals shownDeck, this fetches the snapshot just stored, so the same views are
        // put straight back.
        View[][] seats = drawnDecks.get(deck);
        if (seats == null)
            return false;
        for (int c = 0; c < columns.length; c++)
            for (View seat : seats[c])
                columns[c].addView(seat);
        return true;
    }

    /**
     * Dialog that sets bus_info_dialog as its content when built and exposes the rl layout, which
     * the fragment gives a tap listener.
     */
    public static class AlertDialog extends Dialog {
        RelativeLayout dialogLayout;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.bus_info_dialog);
            // findViewById looks in the content set on the line above, so it must follow
            // setContentView.
            dialogLayout = (RelativeLayout) findViewById(R.id.rl);
        }
    }
}
