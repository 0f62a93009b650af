/*
 * Base for Robolectric tests that drive the real app: a stub server is started before each test
 * and stopped after it. The helpers log in through the launcher activity, click and type into
 * views by id, and read texts and snackbars. answer() pumps the main looper until every network
 * request has been replied to and handled. Races are staged by holding the stub server's state
 * lock while the activity is recreated or a screen is left, so replies arrive only afterwards.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Login.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app from its launcher activity against the stub server, which listens where strings.xml's
 * server points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server per test, so no state carries over between tests.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.server);
        // Takes the text after the last ':' in the configured server address as the port number,
        // so that string must end in the port.
        server = StubServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until no request of the app is in flight (each runs on its own
     * "AndroidNetworking" thread) and no reply is queued, for at most 10 s: requests that a reply
     * starts are answered too.
     */
    protected static void answer() throws InterruptedException {
        // Ten seconds is the bound, so a request left hanging fails the test instead of blocking
        // it.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            idle();
            // The short sleep gives networking threads time to run and post their replies to the
            // main looper before the next idle.
            Thread.sleep(5);
        } while ((requestInFlight() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < deadline);
        // Runs after the loop ends, whether it became idle or hit the deadline. Only a request
        // still running fails the test.
        assertTrue("no reply from the stub server", !requestInFlight());
    }

    private static boolean requestInFlight() {
        // Requests are recognised by their thread name, so a request counts as in flight exactly
        // while such a thread is alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AndroidNetworking") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presses the button, then the activity is made anew (the phone turns) before the reply is
     * handled: the stub server answers under its state's lock, held until then.
     */
    protected static void clickAndRotate(Dashboard dashboard, View root, int id) {
        // While this lock is held the stub server cannot answer. The reply therefore reaches the
        // app only after recreate() has replaced the activity and its fragments.
        synchronized (StubServer.state()) {
            click(root, id);
            dashboard.recreate();
            idle();
        }
    }

    /** Opens a screen from where the user stands, without waiting for its reply. */
    protected interface Opening {
        void open() throws Exception;
    }

    /**
     * Opens a paged screen, scrolls its list for the next page and goes Back before that page
     * arrives, opens the screen again at once, then scrolls it three times for pages: the rows that
     * the new screen holds.
     */
    protected static int rowsAfterLeavingDuringAPage(Dashboard dashboard, Opening opening) throws Exception {
        // Sequence: open and load the first page, then, with replies held by the lock, scroll for
        // the next page, press Back and open the screen again. The late reply meets the new
        // screen, which then pages three more times.
        opening.open();
        answer();
        synchronized (StubServer.state()) {
            scrollForAPage(dashboard);
            dashboard.onBackPressed();
            idle();
            opening.open();
        }
        answer();
        for (int i = 0; i < 3; i++) {
            scrollForAPage(dashboard);
            answer();
        }
        // Counts the adapter's items, not laid-out children, so rows scrolled out of view still
        // count.
        return list(dashboard, 20).getAdapter().getItemCount();
    }

    /** The screen's list, laid out 1000 px wide and height px high. */
    protected static RecyclerView list(Dashboard dashboard, int height) {
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        // The list is measured and laid out by hand so that it has a size and children. Scrolling
        // needs both before it can reach the end and trigger paging.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, height);
        return rv;
    }

    /** Scrolls the screen's list, laid out 20 px high, up and then down to its end. */
    private static void scrollForAPage(Dashboard dashboard) {
        RecyclerView rv = list(dashboard, 20);
        // Scrolling up first makes the down scroll a real movement even when the list already sits
        // at its end, so the scroll listener fires again.
        rv.scrollBy(0, -100_000);
        rv.scrollBy(0, 100_000);
        // Runs the page request or loader that the scroll posted.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        // performClick returns true only if a click listener ran, so a view with no handler fails
        // the test. idle() then runs what the click posted.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the launcher activity, logs in and returns the Dashboard it opens. */
    protected static Dashboard login(String mobile, String password) throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a launch would.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.mobile, mobile);
        type(root, R.id.password, password);
        click(root, R.id.submit);
        answer();
        Intent next = shadowOf(login).getNextStartedActivity();
        // A successful login starts the next activity and finishes the login screen. That Intent
        // is then used to build the Dashboard by hand.
        assertTrue("login did not open the dashboard", next != null && login.isFinishing());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        idle();
        return dashboard;
    }

    protected static Fragment screen(Dashboard dashboard) {
        // The screen shown is the fragment in the frame container.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected static View view(Dashboard dashboard) {
        return screen(dashboard).getView();
    }

    /** The message of the newest snackbar the activity shows. */
    protected static String snackbar(android.app.Activity activity) {
        // lets an earlier snackbar finish leaving, so the newest one is shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Breadth-first walk over the whole view tree. It keeps the last snackbar layout it meets
        // and reads its tv text, giving null when no snackbar is on screen.
        TextView found = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof Snackbar.SnackbarLayout) {
                found = v.findViewById(R.id.tv);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found == null ? null : found.getText().toString();
    }
}
