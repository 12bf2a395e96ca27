/*
 * Checks sign-in, the otp step, the home screen and its drawer against the portal test server from
 * PortalTestBase. Tests either sign a seeded user in through signIn or stop after enterPassword.
 * They then build SignIn, otp or HomeActivity with Robolectric and inspect started intents,
 * toasts, dialogs, shared preferences, the two local SQLite stores and the server's state under
 * portal.state. home waits for the wallet balance and drains the intents that onCreate queues, so
 * a later getNextStartedActivity returns only what the test caused. The otp test feeds the code in
 * through an SMS_RECEIVED broadcast whose PDU smsPdu builds by hand.
 */
package com.b2b.slr;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.b2b.slr.Activities.AboutusActivity;
import com.b2b.slr.Activities.CommissionActivity;
import com.b2b.slr.Activities.ComplaintsActivity;
import com.b2b.slr.Activities.EBActivity;
import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Activities.MoneyActivity;
import com.b2b.slr.Activities.SettingsActivity;
import com.b2b.slr.Activities.SignIn;
import com.b2b.slr.Activities.otp;
import com.b2b.slr.Fragments.TabFragment;
import com.b2b.slr.Fragments.UtilityTabFragment;
import com.b2b.slr.Model.UserDetails;
import com.b2b.slr.helper.SQLiteHandler;
import com.b2b.slr.helper.ServiceProvidersSQL;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import portal.PortalServer;
import portal.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends PortalTestBase {

    /**
     * The seeded retailer account that most tests sign in as.
     */
    private static final String MOBILE = "9876543210";

    private static Context context() {
        // Robolectric's application. PrefManager and both SQLite helpers open against it, so they
        // see what the activities wrote.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * intent may be null, as most tests pass it; the utility test passes an extra to pick the
     * opening tab.
     */
    private static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The balance text is filled after a request, so a non-empty value marks that the home
        // screen has loaded.
        await(() -> ((TextView) home.findViewById(R.id.rechargeBalanceTextView)).getText().length() > 0);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the contacts permission request that onCreate makes
        }
        return home;
    }

    @Test
    public void signInStoresTheUserAndRemembersIt() {
        signIn(MOBILE, "retail123");
        PrefManager prefs = new PrefManager(context());
        // The first key holds what State.sha1 gives for the mobile number; the second holds the
        // number itself.
        assertEquals(State.sha1(MOBILE), prefs.S_USERNAME());
        assertEquals(MOBILE, prefs.S_USERNAME_NEW());
        assertEquals("retailer", prefs.getUsertype());
        // "1" is the fund request flag that makes the drawer show the fund request item.
        assertEquals("1", prefs.isFundReq());
        assertEquals("SDS101", prefs.getSdsId());
        // In the users table, name holds the mobile number and username holds the display name.
        UserDetails user = new SQLiteHandler(context()).getAllUsers().get(0);
        assertEquals(MOBILE, user.getName());
        assertEquals("Sri Lakshmi Mobiles", user.getUsername());

        // With the user stored, a fresh SignIn forwards straight to HomeActivity.
        SignIn again = Robolectric.buildActivity(SignIn.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartBeforeTheOtpShowsSignInAgain() {
        // enterPassword stops after the password step, before the otp is verified.
        enterPassword(MOBILE, "retail123");
        SignIn restart = Robolectric.buildActivity(SignIn.class).setup().get();
        // Nothing is remembered until the otp passes, so SignIn stays open and starts nothing.
        assertFalse(restart.isFinishing());
        assertNull(shadowOf(restart).getNextStartedActivity());
    }

    @Test
    public void signInRefusesAWrongPasswordAndEmptyFields() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // With both fields empty, the click starts nothing.
        signIn.findViewById(R.id.loginBtn).performClick();
        assertNull(shadowOf(signIn).getNextStartedActivity());

        ((EditText) signIn.findViewById(R.id.mobileEdit)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.passwordEdit)).setText("wrong");
        signIn.findViewById(R.id.loginBtn).performClick();
        await(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // A wrong password never gets an otp issued on the server.
        assertNull(portal.state.users.get(MOBILE).otp);
    }

    @Test
    public void otpScreenTakesTheCodeFromTheSmsAndRefusesAWrongOne() {
        enterPassword(MOBILE, "retail123");
        otp screen = Robolectric.buildActivity(otp.class).setup().get();
        EditText field = screen.findViewById(R.id.otpEdit);

        // Picks a code that is sure to differ from the server's: "111111" if the server chose
        // "000000", otherwise "000000".
        field.setText("000000".equals(portal.state.users.get(MOBILE).otp) ? "111111" : "000000");
        screen.findViewById(R.id.verifyBtn).performClick();
        await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        String code = portal.state.users.get(MOBILE).otp;
        // Makes ActivityManager report the otp screen as the top task before the SMS arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context(), otp.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The message carries the server's current code inside ordinary text, so the screen has to
        // pick the code out before the field can match it.
        sms.putExtra("pdus", new Object[]{smsPdu("VK-PORTAL", "Your OTP: " + code + " for sign in")});
        sms.putExtra("format", "3gpp");
        context().sendBroadcast(sms);
        // The field is filled from the SMS, not typed in by the test.
        await(() -> code.equals(field.getText().toString()));

        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals(HomeActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheUserBalanceAndNotifications() {
        signIn(MOBILE, "retail123");
        HomeActivity home = home(null);
        NavigationView navigation = home.findViewById(R.id.navigation);
        // The drawer header shows the display name, mobile number, account type label and wallet
        // balance.
        assertEquals("Sri Lakshmi Mobiles", text(navigation.getHeaderView(0), R.id.nameOfUser));
        assertEquals(MOBILE, text(navigation.getHeaderView(0), R.id.mobnoOfUser));
        assertEquals(home.getString(R.string.retailer_text), text(navigation.getHeaderView(0), R.id.userType));
        assertEquals("Wallet Balance: ₹1500.00", text(navigation.getHeaderView(0), R.id.rechargebalance));
        assertEquals("₹1500.00", text(home.getWindow().getDecorView(), R.id.rechargeBalanceTextView));
        // Without an extra, the home screen opens on the recharge tabs.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabFragment);
    }

    @Test
    public void homeOpensWhileTheServerIsSlowToAnswerTheCheck() {
        signIn(MOBILE, "retail123");
        // The real handler is kept and called once the latch opens, so the reply itself is
        // unchanged.
        PortalServer.Endpoint notifications = portal.endpoint(PortalServer.API + "notifications.php");
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        portal.route(PortalServer.API + "notifications.php", (params, path) -> {
            // Blocks the server thread for up to 20 seconds. If the screen waited for this reply,
            // setup below would only return after answered was set, and the assertion would fail.
            release.await(20, TimeUnit.SECONDS);
            answered.set(true);
            return notifications.answer(params, path);
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The screen is up before the server has answered.
        assertFalse(answered.get());
        release.countDown();
        // Once released, the balance still arrives.
        await(() -> "₹1500.00".equals(text(home.getWindow().getDecorView(), R.id.rechargeBalanceTextView)));
    }

    @Test
    public void refreshFillsTheProvidersAndTheTicker() {
        signIn(MOBILE, "retail123");
        HomeActivity home = home(null);
        // Both changes are made on the server after home has loaded, so only the refresh can bring
        // them in.
        portal.state.notifications.add("Server maintenance tonight");
        portal.state.providers.remove(0);
        shadowOf(home).clickMenuItem(R.id.refreshBtn);
        ServiceProvidersSQL providers = new ServiceProvidersSQL(context());
        // Besides the server's providers, the store holds one extra row for each of the seven type
        // codes; size already reflects the removed entry.
        int expected = 7 + portal.state.providers.size();
        await(() -> providers.getProvidersByType("1").size() + providers.getProvidersByType("2").size()
                + providers.getProvidersByType("3").size() + providers.getProvidersByType("4").size()
                + providers.getProvidersByType("5").size() + providers.getProvidersByType("6").size()
                + providers.getProvidersByType("7").size() == expected
                && "Server maintenance tonight".equals(text(home.getWindow().getDecorView(), R.id.notifyID)));
        // Position 0 of each type is the placeholder row, so index 1 is the first real prepaid
        // provider after the refresh.
        assertEquals("Vodafone", providers.getAllPrepaid().get(1).getName());
    }

    @Test
    public void logoutForgetsTheUser() {
        signIn(MOBILE, "retail123");
        HomeActivity home = home(null);
        shadowOf(home).clickMenuItem(R.id.logOutBtn);
        assertEquals(SignIn.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout starts SignIn and finishes the home screen.
        assertTrue(home.isFinishing());
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // A fresh SignIn now stays open, because the session is gone along with the stored user.
        assertFalse(signIn.isFinishing());
        assertTrue(new SQLiteHandler(context()).getAllUsers().isEmpty());
    }

    @Test
    public void drawerOpensEachSection() {
        signIn(MOBILE, "retail123");
        // Each row lists a drawer item, the activity it starts and whether HomeActivity finishes;
        // the utility item starts HomeActivity itself.
        Object[][] items = {
                {R.id.utility, HomeActivity.class, true}, {R.id.moneytransfer, MoneyActivity.class, true},
                {R.id.TNEB_Transfer, EBActivity.class, true}, {R.id.CommissionMenu, CommissionActivity.class, false},
                {R.id.fundrequest, ComplaintsActivity.class, false}, {R.id.ComplaintsMenu, ComplaintsActivity.class, false},
                {R.id.AccountsettingsMenu, SettingsActivity.class, true}, {R.id.AboutusMenu, AboutusActivity.class, false}};
        for (Object[] item : items) {
            // A fresh home screen is built for each item, since some items finish the previous
            // one.
            HomeActivity home = home(null);
            NavigationView navigation = home.findViewById(R.id.navigation);
            navigation.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], home.isFinishing());
        }
    }

    @Test
    public void moneyTnebAndSettingsShowTheBalanceAndNoDrawer() {
        signIn(MOBILE, "retail123");
        // These are the three items whose screens reuse the balance bar and the drawer header.
        int[] items = {R.id.moneytransfer, R.id.TNEB_Transfer, R.id.AccountsettingsMenu};
        Class<?>[] screens = {MoneyActivity.class, EBActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            HomeActivity home = home(null);
            ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            // Built from the started intent, so the screen gets the extras HomeActivity set.
            AppCompatActivity screen = Robolectric.buildActivity(screens[i].asSubclass(AppCompatActivity.class), started).setup().get();
            assertEquals("₹1500.00", text(screen.getWindow().getDecorView(), R.id.rechargeBalanceTextView));
            NavigationView navigation = screen.findViewById(R.id.navigation);
            assertEquals("Wallet Balance: ₹1500.00", text(navigation.getHeaderView(0), R.id.rechargebalance));
            // With no navigation icon and the drawer locked closed, the drawer cannot be opened on
            // these screens.
            assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    ((DrawerLayout) screen.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
        }
    }

    @Test
    public void moneyTransferStaysHomeWhenNotActive() {
        // A seeded distributor account; money transfer is not active for it.
        signIn("9876543212", "dist789");
        HomeActivity home = home(null);
        NavigationView navigation = home.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.fundrequest).isVisible());
        navigation.getMenu().performIdentifierAction(R.id.moneytransfer, 0);
        // The request is refused locally: nothing starts, home stays open, and a toast appears
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertEquals("Money Transfer not Active contact Administrator", ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.dist_text), text(navigation.getHeaderView(0), R.id.userType));
    }

    @Test
    public void pushNotificationShowsADialog() {
        signIn(MOBILE, "retail123");
        HomeActivity home = home(null);
        // A local broadcast with the "pushNotification" action; the title and message travel as
        // extras.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("pushNotification")
                .putExtra("title", "Offer").putExtra("message", "Double commission today"));
        // The dialog appears from a broadcast callback, so the test waits for it to be shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Double commission today", text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void backFromUtilityReturnsToRechargeThenTwoPressesLeave() {
        signIn(MOBILE, "retail123");
        // The "utility_open" extra opens the utility tabs in place of the recharge tabs.
        HomeActivity home = home(new Intent().putExtra("activity_type", "utility_open"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof UtilityTabFragment);
        // The first back press swaps the utility tabs for the recharge tabs instead of leaving.
        home.onBackPressed();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabFragment);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // On the recharge tabs a back press only warns; a second press in a row finishes the
        // activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Reads a TextView's text under any root view, here the drawer header, the decor view or a
     * dialog.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A GSM SMS-DELIVER PDU of an alphanumeric sender and a 7-bit body of plain ASCII letters, digits and signs. */
    private static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                   // no service centre address
        pdu.write(0x04);                                   // SMS-DELIVER
        byte[] address = pack(sender);
        // The sender is sent as packed septets, so its length is counted in semi-octets: nine
        // characters pack into eight bytes, written as 16.
        pdu.write(address.length * 2);                     // address length in semi-octets
        pdu.write(0xD0);                                   // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                   // protocol identifier
        pdu.write(0x00);                                   // GSM 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = pack(body);
        // The user data length counts septets, that is characters, not packed bytes.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Packs ASCII text as GSM 7-bit septets (letters, digits, space and ':' have the same codes). */
    private static byte[] pack(String text) {
        // Rounds 7 bits per character up to whole bytes, which is 7n / 8 rounded up, so 9
        // characters take 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Septet i starts at bit 7i of the packed stream, counting from the low bit of byte 0.
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7F;
            // The low bits go into the byte where the septet starts; the byte cast drops any bits
            // shifted past bit 7.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // At a bit offset of 0 or 1 all seven bits fit in one byte; from offset 2 upward the
            // rest spills into the next byte. For i = 1 the offset is 7, so byte 0 takes the
            // lowest bit and byte 1 takes the other six through the right shift by 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
