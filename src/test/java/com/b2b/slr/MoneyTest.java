/*
 * Drives the money transfer screens end to end under Robolectric. Each test signs in as a
 * retailer, opens MoneyActivity from the home drawer and walks the gateway's steps: fee alert,
 * remitter OTP, beneficiary records and transfer. It types into fields and presses buttons, then
 * checks views, alerts, toasts and Snackbars against the in-process server's state. The remitter
 * OTP is read back from what the server prints, which a System.out tee installed before each test
 * captures. The fields controller, activity and seen carry state between helpers within one test:
 * start sets the first two, and alert advances seen so each call returns a newer dialog.
 */
package com.b2b.slr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Activities.MoneyActivity;
import com.b2b.slr.Fragments.FragmentMoneyLastTransactions;
import com.b2b.slr.Fragments.FragmentMoneyTransfer;
import com.b2b.slr.Fragments.FragmentMoneyTransferAccu;
import com.b2b.slr.Fragments.MoneyTabFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;
import portal.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer from the drawer: MoneyActivity, MoneyTabFragment and the two gateways' screens. */
public class MoneyTest extends PortalTestBase {

    /**
     * ACCU and YAPAY are the retailers the tests sign in as; the gateway is kept per user on the
     * server, so which transfer screen opens depends on the user. REMITTER is the customer mobile
     * to which the server prints its OTP.
     */
    private static final String ACCU = "9876543210", YAPAY = "9876543211", REMITTER = "9000011111";
    /**
     * The toast both unreadable-reply tests wait for once a transfer reply cannot be parsed.
     */
    private static final String UNKNOWN = "Money Transfer status unknown. Check Report for More Details";

    /**
     * Set by start; the leaving test drives it through pause, stop and destroy itself.
     */
    private ActivityController<MoneyActivity> controller;
    private MoneyActivity activity;
    /**
     * The last dialog alert returned. Tests also set it to the current latest dialog before
     * checks, so assertSame can prove no new dialog opened.
     */
    private Dialog seen;
    /**
     * The real standard output, kept so the tee can still print and restoreOut can put it back.
     */
    private PrintStream stdout;
    /**
     * Every byte printed during a test. Writes and reads take its monitor because the server
     * handles requests on a thread other than the test's, as the latch test shows.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    /** Keeps a copy of what the server prints, where the remitter's OTP "arrives". */
    @Before
    public void readSms() {
        // Captured before System.setOut, so the tee's write reaches the real stream rather than
        // itself.
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (sms) {
                    sms.write(b);
                }
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Without this the tee would stay installed after the test and keep filling a buffer
        // nobody reads.
        System.setOut(stdout);
    }

    /**
     * Returns the last OTP printed for that mobile, so after repeated Send OTP presses the newest
     * code wins. It fails the test when none was printed. The mobile goes into the regex unquoted,
     * which works because it is all digits.
     */
    private String otpSentTo(String mobile) {
        String text;
        synchronized (sms) {
            text = sms.toString();
        }
        // For REMITTER this matches a printed line of the form "SMS to 9000011111: OTP: " followed
        // by digits, and captures the digits.
        Matcher m = Pattern.compile("SMS to " + mobile + ": OTP: (\\d+)").matcher(text);
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        assertNotNull(otp);
        return otp;
    }

    /** Signs in, picks Money Transfer in the home drawer and returns the first tab once the gateway reply built it. */
    private Fragment open(String mobile, String password) {
        signIn(mobile, password);
        // setup runs create, start and resume, so the drawer exists before its menu item is
        // triggered.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.moneytransfer, 0);
        // Robolectric records the intent HomeActivity starts without launching it, so start
        // replays it into a real MoneyActivity.
        return start(awaitStarted(home));
    }

    private Fragment start(Intent intent) {
        controller = Robolectric.buildActivity(MoneyActivity.class, intent).setup();
        activity = controller.get();
        // Both pages must exist and the first must have a view before tests type into it; before
        // the gateway reply, page returns null.
        await(() -> page(0) != null && page(1) != null && page(0).getView() != null);
        return page(0);
    }

    /** The pager's page: 0 the transfer screen, 1 the recent transactions. */
    private Fragment page(int index) {
        // The pager's fragments are children of the fragment held in containerView, not of the
        // activity.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // The equality maps index 1 to the recent list and any other index to the first
            // fragment that is not the list, so page 0 returns the transfer screen of either
            // gateway's class.
            if ((f instanceof FragmentMoneyLastTransactions) == (index == 1)) {
                return f;
            }
        }
        // Null while the pager has not added that page yet.
        return null;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs whatever the click posted, so an error set by a local check is already
        // visible when click returns.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String error(View root, int id) {
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        // Null when no error is set, which lets assertNull show an earlier error was cleared.
        return error == null ? null : error.toString();
    }

    /** The next alert the screen opens. */
    private AlertDialog alert() {
        // The handled alert can stay the latest dialog until another opens, so requiring one other
        // than seen waits for the new alert instead of returning the old one.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != seen
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return (AlertDialog) seen;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A view of the activity's window showing exactly text (a Snackbar's text or action). */
    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly, so a Snackbar is found only once its full message, with
        // ids and amounts, is shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first over the tree, returning the first match; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        // Used to reach the EditText inside a dialog's own layout, where the first instance of the
        // class wins.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits out the screen's progress dialog, then lets layout pass and the spinners report their selections. */
    private static void settle() {
        // When no dialog has been shown, the latest is null and this passes at once.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // idleFor advances the main looper's clock, not wall time, so delayed callbacks within 200
        // ms run without the test sleeping.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static State.Txn lastTxn() {
        List<State.Txn> txns = portal.state.transactions;
        // The server appends each charge, so the last entry is the transfer just made; an empty
        // list throws.
        return txns.get(txns.size() - 1);
    }

    private static String balance(String mobile) {
        // Balance in the server's own money format, such as "486.00", compared as text.
        return State.money(portal.state.users.get(mobile).balance);
    }

    /** Accupay step 1 and the fee alert's Proceed, then the OTP and remitter name: step 3 with the records. */
    private View accuVerified(String amount) {
        View v = open(ACCU, "retail123").getView();
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, amount);
        click(v, R.id.sendotp);
        // The positive button of the fee alert accepts the fee and moves the screen on to step 2.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step2));
        // The OTP is read only after step 2 shows, so the Send OTP request has returned and the
        // server has printed the code.
        type(v, R.id.otp_dmr, otpSentTo(REMITTER));
        type(v, R.id.remitter_name, "Ravi Shankar");
        click(v, R.id.validate_otp);
        await(() -> shown(v, R.id.step3));
        // Waits out the progress dialog, so the records spinner is filled before the caller
        // selects from it.
        settle();
        return v;
    }

    @Test
    public void gatewayPicksTheTransferScreenAndRecentTabListsTransfers() {
        // Charged on the server before the app opens, so the recent list has exactly this one row
        // to show.
        State.Txn transfer = portal.state.charge(portal.state.users.get(ACCU), "Money Transfer", "Suresh Babu",
                "30012345678", new BigDecimal("700"), new BigDecimal("10.00"));
        assertTrue(open(ACCU, "retail123") instanceof FragmentMoneyTransferAccu);

        // tabLayout and viewPager are static fields of MoneyTabFragment, reached here without the
        // fragment instance.
        MoneyTabFragment.tabLayout.getTabAt(1).select();
        FloatingActionButton fab = activity.findViewById(R.id.transactionFab);
        // Nothing draws under Robolectric, so the frames that carry the pager's smooth scroll are run here.
        await(() -> {
            MoneyTabFragment.viewPager.computeScroll();
            return fab.getVisibility() == View.VISIBLE;
        });
        View list = page(1).getView();
        RecyclerView rows = list.findViewById(R.id.transactionStatusRecycler);
        // The filter and then the search by the transfer's id each expect a single row, this
        // seeded transfer.
        click(list, R.id.filterBtn);
        await(() -> rows.getAdapter().getItemCount() == 1);
        fab.performClick();
        AlertDialog search = alert();
        ((EditText) find(search.getWindow().getDecorView(), EditText.class)).setText(transfer.id);
        press(search, DialogInterface.BUTTON_POSITIVE);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Rows are never laid out here, so a holder is created and bound by hand to read the first
        // row's texts.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("ID: " + transfer.id, text(row.itemView, R.id.tsId));
        assertEquals("Money Transfer", text(row.itemView, R.id.tsType));
        // The rupee sign, then the amount with two decimals: 700 shows as 700.00.
        assertEquals("\u20B9700.00", text(row.itemView, R.id.tsAmount));

        // The gateway is the user's, kept by the server: when it changes, the screen restarts on the other one.
        portal.state.users.get(ACCU).gateway = "yapay";
        MoneyTabFragment.tabLayout.getTabAt(0).select();
        View v = page(0).getView();
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.sendotp);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // The Send OTP reply reports the changed gateway in a toast, after which the screen starts
        // a fresh MoneyActivity.
        await(() -> "Your money transfer now goes through yapay".equals(ShadowToast.getTextOfLatestToast()));
        // start replaces controller and activity with the new screen, whose first page is the
        // other gateway's class.
        assertTrue(start(awaitStarted(activity)) instanceof FragmentMoneyTransfer);
    }

    @Test
    public void feePreviewShowsTheFeeOfTheAmount() {
        View v = open(ACCU, "retail123").getView();
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.sendotp);
        AlertDialog fee = alert();
        // At 500 the fee is 10.00, debiting 510.00 in total.
        assertEquals("Amount \u20B9500.00 + fee \u20B910.00: \u20B9510.00 will be debited from your wallet.", message(fee));
        // Cancelling leaves the screen at step 1, so a second press previews again with the new
        // amount.
        press(fee, DialogInterface.BUTTON_NEGATIVE);
        type(v, R.id.mnytrnsamnt, "2500");
        click(v, R.id.sendotp);
        // At 2500 the fee is 25.00, debiting 2525.00.
        assertEquals("Amount \u20B92500.00 + fee \u20B925.00: \u20B92525.00 will be debited from your wallet.", message(alert()));
        // Neither alert was accepted, so step 1 remains.
        assertTrue(shown(v, R.id.step1));
    }

    @Test
    public void yapayAddsABeneficiaryAndSendsMoneyToIt() {
        View v = open(YAPAY, "retail456").getView();
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.getBenef);
        AlertDialog fee = alert();
        // For the same 500, YAPAY's screen charges 12.00 where ACCU's charges 10.00.
        assertEquals("Amount \u20B9500.00 + fee \u20B912.00: \u20B9512.00 will be debited from your wallet.", message(fee));
        press(fee, DialogInterface.BUTTON_POSITIVE);
        Spinner banks = v.findViewById(R.id.ybanks_list);
        await(() -> shown(v, R.id.step2));
        settle();
        // Three records and four banks come from the server's data for this remitter and gateway.
        assertEquals(3, ((Spinner) v.findViewById(R.id.recordInput)).getAdapter().getCount());
        assertEquals(4, banks.getAdapter().getCount());

        type(v, R.id.benefname, "Priya Dharshini");
        type(v, R.id.mnytrnsaccno, "60098765432");
        banks.setSelection(1);
        // Picking a bank fills the IFSC field; waiting on it confirms the selection callback ran.
        await(() -> "SBIN0000001".equals(text(v, R.id.mnytrnsifsc)));
        click(v, R.id.mnybutton);
        // Adding the beneficiary both moves the screen to step 3 and shows a Snackbar asking for
        // the OTP.
        await(() -> shown(v, R.id.step3)
                && find("Beneficiary Priya Dharshini added. Enter the remitter's OTP to send the money.") != null);

        type(v, R.id.otp_dmr, otpSentTo(REMITTER));
        type(v, R.id.remitter_name, "Ravi Shankar");
        click(v, R.id.validate_otp);
        // Accepting the alert that Validate OTP opens is what sends the money.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step1));
        State.Txn txn = lastTxn();
        await(() -> find("\u20B9500.00 sent to Priya Dharshini (A/c 60098765432), transaction " + txn.id
                + ", fee \u20B912.00") != null);
        assertEquals("Money Transfer", txn.type);
        assertEquals("Priya Dharshini", txn.provider);
        assertEquals("60098765432", txn.number);
        assertEquals("500.00", State.money(txn.amount));
        // 800.00 before, minus 500.00 and the 12.00 fee, leaves 288.00.
        assertEquals("288.00", balance(YAPAY));
    }

    @Test
    public void accupayRemovesVerifiesAndAddsBeneficiaries() {
        View v = accuVerified("1000");
        assertEquals("Ravi Shankar", text(v, R.id.remitter_name_view));
        // The remitter's remaining limit, shown after OTP verification.
        assertEquals("25000.00", text(v, R.id.rem_limiti_lable));
        Spinner records = v.findViewById(R.id.recordInput);
        assertEquals(3, records.getAdapter().getCount());

        // The third record; selecting it fills the name and shows the unlink button.
        records.setSelection(2);
        await(() -> "Lakshmi Narayanan".equals(text(v, R.id.benefname)) && shown(v, R.id.Unlink_benef));
        click(v, R.id.Unlink_benef);
        // Unlinking removes the record on the server and hides the button, leaving two entries.
        await(() -> records.getAdapter().getCount() == 2 && !shown(v, R.id.Unlink_benef));
        settle();
        assertEquals("Suresh Babu", records.getAdapter().getItem(1).toString());

        type(v, R.id.benefname, "Priya");
        type(v, R.id.mnytrnsaccno, "60098765432");
        ((Spinner) v.findViewById(R.id.banks_list)).setSelection(1);
        await(() -> "SBIN0000001".equals(text(v, R.id.mnytrnsifsc)));
        click(v, R.id.verify_acc);
        AlertDialog charge = alert();
        // Verification costs 4.00 up front, so 1500.00 becomes 1496.00 below.
        assertEquals("Verifying account 60098765432 costs \u20B94.00 from your wallet.", message(charge));
        press(charge, DialogInterface.BUTTON_POSITIVE);
        AlertDialog verified = alert();
        assertEquals("Account 60098765432 belongs to PRIYA DHARSHINI", message(verified));
        // The verified holder name overwrites what was typed.
        assertEquals("PRIYA DHARSHINI", text(v, R.id.benefname));
        assertEquals("1496.00", balance(ACCU));
        press(verified, DialogInterface.BUTTON_POSITIVE);

        click(v, R.id.mnybutton);
        AlertDialog confirm = alert();
        assertEquals("Are you sure want Transfer Amount 1000?", message(confirm));
        // The verified account became a record before the confirm, bringing the count back to
        // three with it in the last slot.
        assertEquals(3, records.getAdapter().getCount());
        assertEquals("PRIYA DHARSHINI", records.getAdapter().getItem(2).toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step1));
        State.Txn txn = lastTxn();
        assertEquals("PRIYA DHARSHINI", txn.provider);
        assertEquals("60098765432", txn.number);
        // 1496.00 minus 1000.00 and the 10.00 fee leaves 486.00.
        assertEquals("486.00", balance(ACCU));
    }

    @Test
    public void transferLowersTheBalanceAndOkayOpensRecentTransactions() {
        View v = accuVerified("300");
        ((Spinner) v.findViewById(R.id.recordInput)).setSelection(1);
        await(() -> "Suresh Babu".equals(text(v, R.id.benefname)));
        click(v, R.id.mnybutton);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step1));
        State.Txn txn = lastTxn();
        assertEquals("Suresh Babu", txn.provider);
        await(() -> find("\u20B9300.00 sent to Suresh Babu (A/c 30012345678), transaction " + txn.id
                + ", fee \u20B910.00") != null);
        // Okay is the Snackbar's action; pressing it switches the pager to the recent tab.
        find("Okay").performClick();
        await(() -> MoneyTabFragment.tabLayout.getSelectedTabPosition() == 1);
        assertEquals(1, MoneyTabFragment.viewPager.getCurrentItem());
        TextView balance = activity.findViewById(R.id.rechargeBalanceTextView);
        // 1500.00 minus 300.00 and the 10.00 fee gives the 1190.00 the header balance must show.
        await(() -> "\u20B91190.00".equals(balance.getText().toString()));
    }

    @Test
    public void stepChecksStopBadInputBeforeTheServer() {
        View v = open(ACCU, "retail123").getView();
        // Recording the latest dialog lets assertSame prove that no fee alert or progress dialog
        // opened while the checks failed.
        seen = ShadowDialog.getLatestDialog();
        type(v, R.id.rem_mobile, "98765");
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.sendotp);
        assertEquals("Enter Valid Remitter Mobile", error(v, R.id.errmobile));
        type(v, R.id.rem_mobile, REMITTER);
        // 12.50 and 4 both fail with this message while 5 passes, so only whole amounts of at
        // least 5 get through.
        type(v, R.id.mnytrnsamnt, "12.50");
        click(v, R.id.sendotp);
        assertEquals("Enter Amount more than \u20B95", error(v, R.id.erramount));
        type(v, R.id.mnytrnsamnt, "4");
        click(v, R.id.sendotp);
        // Once the mobile is valid, its error clears while the amount error stays.
        assertNull(error(v, R.id.errmobile));
        assertEquals("Enter Amount more than \u20B95", error(v, R.id.erramount));
        assertSame(seen, ShadowDialog.getLatestDialog());
        type(v, R.id.mnytrnsamnt, "5");
        click(v, R.id.sendotp);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step2));

        seen = ShadowDialog.getLatestDialog();
        // 1234 fails the local OTP check, so no request is made.
        type(v, R.id.otp_dmr, "1234");
        type(v, R.id.remitter_name, "Ravi Shankar");
        click(v, R.id.validate_otp);
        assertEquals("Enter valid OTP", error(v, R.id.errotp));
        type(v, R.id.otp_dmr, otpSentTo(REMITTER));
        type(v, R.id.remitter_name, "Ravi");
        click(v, R.id.validate_otp);
        assertEquals("Enter Remitter Name more than 5 letters", error(v, R.id.err_remname));
        assertSame(seen, ShadowDialog.getLatestDialog());
        type(v, R.id.remitter_name, "Ravi Shankar");
        click(v, R.id.validate_otp);
        await(() -> shown(v, R.id.step3));
        settle();

        seen = ShadowDialog.getLatestDialog();
        // Each row gives name, account, IFSC, the layout expected to show the error, and its text.
        // Each row sets one field to a value the check rejects and keeps the others at values that
        // pass it.
        Object[][] cases = {{"Anu", "60098765432", "SBIN0000001", R.id.errbenefname, "Enter Valid Name more than 5 letters"},
                {"Priya Dharshini", "1234", "SBIN0000001", R.id.erraccno, "Enter Valid Account Number"},
                {"Priya Dharshini", "60098765432", "SB", R.id.errifsc, "Enter Valid IFSC code"}};
        for (Object[] c : cases) {
            type(v, R.id.benefname, (String) c[0]);
            type(v, R.id.mnytrnsaccno, (String) c[1]);
            type(v, R.id.mnytrnsifsc, (String) c[2]);
            click(v, R.id.mnybutton);
            assertEquals(c[4], error(v, (Integer) c[3]));
        }
        assertSame(seen, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongOtpOrNameAndShortBalanceFailWithAMessage() {
        View v = open(YAPAY, "retail456").getView();
        type(v, R.id.rem_mobile, "9000022222");
        type(v, R.id.mnytrnsamnt, "12.50");
        click(v, R.id.getBenef);
        // This screen puts the rupee sign after the 5, unlike the other gateway's message.
        assertEquals("Enter Amount more than 5\u20B9", error(v, R.id.erramount));
        type(v, R.id.mnytrnsamnt, "4");
        click(v, R.id.getBenef);
        assertEquals("Enter Amount more than 5\u20B9", error(v, R.id.erramount));
        type(v, R.id.mnytrnsamnt, "900");
        click(v, R.id.getBenef);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        Spinner records = v.findViewById(R.id.recordInput);
        await(() -> shown(v, R.id.step2));
        settle();
        records.setSelection(1);
        await(() -> "Karthik Raja".equals(text(v, R.id.benefname)));
        click(v, R.id.mnybutton);
        await(() -> shown(v, R.id.step3));

        String otp = otpSentTo("9000022222");
        // Keeps the first five digits and swaps the sixth for another digit, so the code passes
        // the local check but the server rejects it.
        type(v, R.id.otp_dmr, otp.substring(0, 5) + (otp.charAt(5) == '0' ? '1' : '0'));
        type(v, R.id.remitter_name, "Meena Kumari");
        click(v, R.id.validate_otp);
        await(() -> find("Invalid OTP") != null);
        type(v, R.id.otp_dmr, otp);
        type(v, R.id.remitter_name, "Meena Devi");
        click(v, R.id.validate_otp);
        // The right OTP with another name now fails on the server's name check instead.
        await(() -> find("Remitter name does not match the one registered for 9000022222") != null);

        // Counted before the failing transfer to prove none gets recorded.
        int txns = portal.state.transactions.size();
        // Lower case passes where a different name failed, so the name comparison ignores case.
        type(v, R.id.remitter_name, "meena kumari");
        click(v, R.id.validate_otp);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // 900 plus the 12.00 fee is 912.00, more than the 800.00 balance, so nothing is debited
        // and the screen stays at step 3.
        await(() -> "Insufficient balance: \u20B9912.00 needed, \u20B9800.00 in your wallet"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(v, R.id.step3));
        assertEquals("800.00", balance(YAPAY));
        assertEquals(txns, portal.state.transactions.size());
    }

    @Test
    public void unreadableBankListOrTransferReplyClosesTheDialogAndTellsTheUser() {
        // The original handler is kept so the replacement can pass other request types through to
        // it.
        PortalServer.Endpoint yapay = portal.endpoint(PortalServer.API + "money_transfer_v2.php");
        // Only the bank list and transfer requests get a reply that is not JSON; every other
        // request is answered as before.
        portal.route(PortalServer.API + "money_transfer_v2.php", (p, path) -> "get_bank_details".equals(p.get("req_type"))
                || "transfer".equals(p.get("req_type")) ? "not json" : yapay.answer(p, path));
        View v = open(YAPAY, "retail456").getView();
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.getBenef);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> shown(v, R.id.step2));
        settle();
        ((Spinner) v.findViewById(R.id.recordInput)).setSelection(1);
        await(() -> "Suresh Babu".equals(text(v, R.id.benefname)));
        click(v, R.id.mnybutton);
        await(() -> shown(v, R.id.step3));
        type(v, R.id.otp_dmr, otpSentTo(REMITTER));
        type(v, R.id.remitter_name, "Ravi Shankar");
        click(v, R.id.validate_otp);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // The transfer's unreadable reply ends in the unknown-status toast instead of a crash or a
        // hang.
        await(() -> UNKNOWN.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadableAccupayTransferReplyTellsTheUser() {
        PortalServer.Endpoint accu = portal.endpoint(PortalServer.API + "money_transfer_accu.php");
        // Only make_trans is broken, so OTP, verification and records still load normally.
        portal.route(PortalServer.API + "money_transfer_accu.php", (p, path) ->
                "make_trans".equals(p.get("req_type")) ? "not json" : accu.answer(p, path));
        View v = accuVerified("300");
        ((Spinner) v.findViewById(R.id.recordInput)).setSelection(1);
        await(() -> "Suresh Babu".equals(text(v, R.id.benefname)));
        click(v, R.id.mnybutton);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> UNKNOWN.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheScreenBeforeTheRestartOrTheGatewayReplyDoesNotCrash() {
        View v = open(YAPAY, "retail456").getView();
        // Changed after the screen opened, so the next gateway reply reports the switch and asks
        // for a restart.
        portal.state.users.get(YAPAY).gateway = "accupay";
        type(v, R.id.rem_mobile, REMITTER);
        type(v, R.id.mnytrnsamnt, "500");
        click(v, R.id.getBenef);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> "Your money transfer now goes through accupay".equals(ShadowToast.getTextOfLatestToast()));
        // The screen goes away within the four seconds before the restart that reply asks for.
        Intent again = activity.getIntent();
        // Tears the screen down while the restart is pending; five seconds of looper time then let
        // the delayed restart run against a destroyed activity, and the test passes if nothing
        // throws.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Opened again, it goes away before the gateway reply arrives.
        CountDownLatch left = new CountDownLatch(1);
        PortalServer.Endpoint gateway = portal.endpoint(PortalServer.API + "ret-commission.php");
        // Holds the reply on the server's thread until the activity is destroyed, so it reaches a
        // screen that has gone; the ten-second cap stops a lost countDown from blocking forever.
        portal.route(PortalServer.API + "ret-commission.php", (p, path) -> {
            left.await(10, TimeUnit.SECONDS);
            return gateway.answer(p, path);
        });
        Robolectric.buildActivity(MoneyActivity.class, again).setup().pause().stop().destroy();
        // Released only after destroy, which fixes the order: the screen is gone before the reply
        // arrives.
        left.countDown();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of real time with the looper running let the late reply be delivered and
        // handled.
        await(() -> System.currentTimeMillis() > end);
    }
}
