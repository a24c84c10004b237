/*
 * Drives the launch screen under Robolectric and checks where each start leads. A first launch
 * goes to the guide and then to login. When the server is stopped, the network is off or the
 * update reply is unreadable, the app opens home as a guest. A saved login that the server accepts
 * opens home signed in, and one it refuses opens login. It also covers the optional and forced
 * upgrade dialogs. Each test sets the fake server or the shadowed ConnectivityManager before
 * launching, follows the started activity and checks its type and the static MainActivity.sign
 * string.
 */
package com.gallebex.scanningschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHarness {

    @Test
    public void firstLaunchShowsTheGuideWhichLeadsToLogin() {
        launch();
        Activity guide = follow();
        assertTrue(guide instanceof GuideActivity);
        // The guide's start button is the step that leads on to the login screen.
        guide.findViewById(com.gallebex.scanningschool.R.id.guide_start).performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void laterLaunchWithNoServerOpensHomeAsGuest() {
        // With the server stopped no request gets a reply, and the expected result is home with
        // sign "false" rather than an error screen.
        server.stop();
        laterLaunch();
        assertTrue(follow() instanceof MainActivity);
        assertEquals("false", MainActivity.sign);
    }

    @Test
    public void laterLaunchWithNoNetworkOpensHomeAsGuest() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; home still opens as a guest, and a
        // toast reports that the network is off.
        shadowOf(cm).setActiveNetworkInfo(null);
        laterLaunch();
        assertTrue(follow() instanceof MainActivity);
        assertEquals("false", MainActivity.sign);
        waitForToast("您还没有开启网络");
    }

    @Test
    public void laterLaunchLogsInWithTheSavedLogin() {
        // signIn leaves a saved login in the "login" preferences, and the activity it returns is
        // finished so that the launch that follows starts from the splash.
        signIn("13800000001", "123456").finish();
        launch();
        MainActivity home = followTo(MainActivity.class);
        assertEquals("true", MainActivity.sign);
        // The signed-in home gets the saved number as its "phone_number" extra.
        assertEquals("13800000001", home.getIntent().getStringExtra("phone_number"));
    }

    @Test
    public void laterLaunchOpensLoginWhenTheServerRefusesTheSavedLogin() {
        // commit() writes at once, so the launch reads this stored password, which the server
        // refuses.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("phone_number", "13800000001").putString("crypt_password", "stale").commit();
        laterLaunch();
        assertTrue(follow() instanceof LoginActivity);
        // Once the server refuses it, the saved number is removed, so the next launch does not
        // offer it again.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("phone_number", null));
    }

    /** Issue 5: the version comes from the server; a newer one offers the upgrade, whose "later" goes on to login. */
    @Test
    public void newerVersionOnTheServerOffersTheUpgradeWhoseLaterLeadsToLogin() {
        // The second argument is 0 here and 1 in the forced test below; only the negative button's
        // effect differs between them.
        server.setUpdate("2.0", 0);
        laterLaunch();
        AlertDialog dialog = upgradeDialog(null);
        assertEquals("有更新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void forcedUpgradeLaterClosesAndUpgradeNowRefusesAForeignApk() {
        // With 1, the same negative button ends the splash instead of going on.
        server.setUpdate("2.0", 1);
        Activity splash = laterLaunch();
        AlertDialog dialog = upgradeDialog(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(splash::isFinishing);
        // A null next started activity shows that nothing was opened after the dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the served apk is not this app's package and signature: it is downloaded but not installed
        splash = launch();
        // Passing the first dialog makes the wait skip it, because the latest alert dialog would
        // otherwise still be the one from the previous launch.
        upgradeDialog(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("下载失败");
        waitFor(splash::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An update reply that isn't JSON takes the failed update's way: home as a guest. */
    @Test
    public void anUpdateReplyThatIsNotJsonOpensHomeAsGuest() throws Exception {
        // Every request now gets status 200 with a body that cannot be parsed as JSON.
        replyToAll(200, "not json");
        laterLaunch();
        assertTrue(follow() instanceof MainActivity);
        assertEquals("false", MainActivity.sign);
    }

    /** The saved login answered with an error code takes the failed login's way: the login screen. */
    @Test
    public void aSavedLoginAnsweredWithAnErrorCodeOpensLogin() throws Exception {
        signIn("13800000001", "123456").finish();
        // Only the login endpoint answers 500, so the update check behaves as usual and the saved
        // login is the step that fails.
        reply("/api/users/login/", 500, "");
        launch();
        assertTrue(follow() instanceof LoginActivity);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("phone_number", null));
    }

    /** A tablet with Wi-Fi and no mobile radio starts as a phone does. */
    @Test
    public void aWifiOnlyTabletStarts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi network; the mobile type is given no NetworkInfo at all, as
        // on a device with no radio.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        laterLaunch();
        assertTrue(follow() instanceof LoginActivity);
        // showedToast searches every toast shown, not only the latest, so a later toast does not
        // hide this one.
        assertTrue(ShadowToast.showedToast("当前网络为wifi"));
    }

    /**
     * Waits for a showing alert dialog that is not previous; with null, any showing dialog counts.
     */
    private AlertDialog upgradeDialog(AlertDialog previous) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
