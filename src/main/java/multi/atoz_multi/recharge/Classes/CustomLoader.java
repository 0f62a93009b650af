/*
 * A plain dialog that shows only a spinning ProgressBar and cannot be dismissed by the user, only
 * by code.
 */
package multi.atoz_multi.recharge.Classes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Full-screen progress dialog shown while a request is on its way; the screens show() it before
 * posting and cancel() it when the reply or error arrives.
 */
public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do not close it, so it stays up until a callback calls
        // cancel().
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }
}
