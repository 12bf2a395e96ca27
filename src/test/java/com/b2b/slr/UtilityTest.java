package com.b2b.slr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b2b.slr.Activities.EBActivity;
import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Fragments.Fragment_EB;
import com.b2b.slr.Fragments.Tneb_Transaction_Fragment;
import com.b2b.slr.Fragments.UtilityRechargeFragment;
import com.b2b.slr.Fragments.UtilityTabFragment;
import com.b2b.slr.Fragments.UtilityTransactionFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import portal.PortalServer;
import portal.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Utility bill payment, TNEB bill check and payment, and their transaction lists. */
public class UtilityTest extends PortalTestBase {

    /**
     * The signed-in retailer's mobile, used as the key of portal.state.users and as user_mob in
     * payOnServer; openUtility and openTneb sign in with it and the password retail123.
     */
    private static final String RETAILER = "9876543210";
    /**
     * Per the bill check's assertions this number has Feb-2025 ₹450 and Apr-2025 ₹380 due, ₹830 in
     * all; its leading 01 is the default zone's prefix.
     */
    private static final String RAVI = "01234567890";
    /**
     * Paying ₹1275 for this number succeeds and leaves no bill due; its leading 09 is the prefix
     * that the zone at spinner position 8 writes into the number field.
     */
    private static final String MEENA = "09876543210";

    /** Job 1: the segments list the provider table's types 5, 6, 4 and 7; a payment debits the wallet. */
    @Test
    public void paysAUtilityBillFromTheWallet() {
        // openUtility returns the HomeActivity that the drawer's Utility item started, not the
        // first one used to sign in.
        HomeActivity home = openUtility();
        View form = page(home, UtilityRechargeFragment.class).getView();
        Spinner operators = form.findViewById(R.id.operatorInput);
        // Position 0 of each list is a prompt, which is why pay picks position 1 for the first
        // real operator; the electricity list shows before any segment button is clicked.
        assertEquals(Arrays.asList("Select EB Operator", "Bescom Electricity", "TNEB"), names(operators));
        // Each segment button reloads this same operator spinner rather than showing another one.
        click(form, R.id.landline);
        assertEquals(Arrays.asList("Select Landline Operator", "BSNL Landline"), names(operators));
        click(form, R.id.other);
        assertEquals(Arrays.asList("Select Utility Operator", "Chennai Metro Water"), names(operators));
        click(form, R.id.gas);
        assertEquals(Arrays.asList("Select Gas Operator", "Indane Gas"), names(operators));

        // The gas segment clicked last is still selected, so position 1 is Indane Gas; ₹850 from
        // ₹1500 leaves the ₹650 checked below.
        pay(form, 1, "7712345", "Lakshmi", "850");
        await(() -> dialogText().contains("paid"));
        // Only the message's first line is compared; the receipt's later lines are not checked.
        assertEquals("Indane Gas bill of \u20B9850.00 paid for 7712345 (Lakshmi)", dialogText().split("\n")[0]);
        // The balance label is refreshed only after the reply, so it is awaited rather than read
        // once.
        await(() -> "\u20B9650.00".equals(text(home, R.id.rechargeBalanceTextView)));
        State.Txn txn = lastTxn();
        assertEquals(Arrays.asList("Utility", "Indane Gas", "7712345", "850.00", "650.00"), Arrays.asList(txn.type,
                txn.provider, txn.number, State.money(txn.amount), State.money(txn.balance)));
        // The ledger's last entry is this payment's debit: the user, a debit of ₹850 and the ₹650
        // left.
        State.Entry entry = portal.state.ledger.get(portal.state.ledger.size() - 1);
        assertEquals(RETAILER + " 850.00 650.00", entry.user.mobile + " " + State.money(entry.debit) + " "
                + State.money(entry.balance));
    }

    /** Job 2: the recent bill payments page lists today's payments, and its search button finds one. */
    @Test
    public void recentBillPaymentsListAndSearchFindsOne() throws Exception {
        // Both payments exist on the server before the screen opens, so the list fetch sees them;
        // provider 61 is the Indane Gas row checked at the end.
        payOnServer("71", "5500123", "300");
        String gasTxn = payOnServer("61", "7712345", "850");
        HomeActivity home = openUtility();
        // viewPager is static on UtilityTabFragment; page 1 holds the transactions list, whose
        // view openUtility already waited for.
        UtilityTabFragment.viewPager.setCurrentItem(1);
        View list = page(home, UtilityTransactionFragment.class).getView();
        RecyclerView rows = list.findViewById(R.id.transactionStatusRecycler);

        // The later gas payment comes first in the list, though it was paid second.
        click(list, R.id.filterBtn);
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("7712345", row(rows, 0, R.id.tsMobile));
        assertEquals("5500123", row(rows, 1, R.id.tsMobile));

        // The floating button opens a search dialog; its first EditText takes the transaction id,
        // and confirm presses its positive button.
        home.findViewById(R.id.transactionFab).performClick();
        idle();
        Dialog search = ShadowDialog.getLatestDialog();
        find(search.getWindow().getDecorView(), EditText.class).setText(gasTxn);
        confirm();
        // The search narrows this same adapter down to the one matching row.
        await(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0, R.id.tsId).equals("ID: " + gasTxn));
        assertEquals("Indane Gas", row(rows, 0, R.id.tsOperator));
    }

    /** Job 3: the zone fills the number's prefix; the bill check shows the bills due and Pay fills the form. */
    @Test
    public void checksATnebBillAndFillsNameAndAmount() {
        // A fresh form already holds 01, the default zone's prefix, and keeps the bill check
        // hidden until a full number is typed.
        View form = openTneb(Fragment_EB.class);
        EditText number = form.findViewById(R.id.eb_number);
        assertEquals("01", number.getText().toString());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.checkBill).getVisibility());
        number.setText(RAVI);
        assertEquals(View.VISIBLE, form.findViewById(R.id.checkBill).getVisibility());

        click(form, R.id.checkBill);
        await(() -> dialogText().contains("Ravi Kumar"));
        // The amount due is the sum of the listed months: 450 + 380 = 830.
        assertEquals("Ravi Kumar\nConsumer No: 01234567890\nFeb-2025: \u20B9450\nApr-2025: \u20B9380\n"
                + "Amount due: \u20B9830", dialogText().trim());
        AlertDialog bill = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pay \u20B9830", bill.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pay on the bill dialog only fills the name and amount into the form; nothing is charged,
        // so the wallet stays at ₹1500.
        confirm();
        assertEquals("Ravi Kumar", text(form, R.id.eb_name));
        assertEquals("830", text(form, R.id.eb_amount));
        assertEquals(1500, portal.state.users.get(RETAILER).balance.intValue());
    }

    /** Job 4: a reply that is not JSON is reported; paying the amount due debits the wallet and leaves nothing due. */
    @Test
    public void paysATnebBillAndMarksItPaid() {
        View form = openTneb(Fragment_EB.class);
        ((Spinner) form.findViewById(R.id.eboperatorInput)).setSelection(8);
        // idle lets the zone selection's posted callback run, and that callback writes the zone's
        // prefix 09 into the number field.
        idle();
        assertEquals("09", text(form, R.id.eb_number));
        type(form, R.id.eb_number, MEENA);
        type(form, R.id.eb_name, "Meena Sundaram");
        type(form, R.id.eb_amount, "1275");
        // The real recharge.php handler is kept so it can be put back after the failure.
        PortalServer.Endpoint pay = portal.endpoint(PortalServer.API + "recharge.php");
        // A reply that is not JSON makes the app close its progress dialog and show the connection
        // toast instead of a result.
        portal.route(PortalServer.API + "recharge.php", (params, path) -> "not json");
        click(form, R.id.eb_proceed);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Problem / Server Problem", ShadowToast.getTextOfLatestToast());
        // With the handler restored the form still holds its values, so the second proceed pays:
        // 1500 − 1275 = 225.
        portal.route(PortalServer.API + "recharge.php", pay);
        click(form, R.id.eb_proceed);
        await(() -> shows(form.getRootView(), "TNEB bill of \u20B91275.00 paid for " + MEENA));
        await(() -> "\u20B9225.00".equals(text(form.getRootView(), R.id.rechargeBalanceTextView)));
        // A successful payment clears the name field.
        assertEquals("", text(form, R.id.eb_name));
        State.Txn txn = lastTxn();
        assertEquals(Arrays.asList("TNEB", MEENA, "1275.00"), Arrays.asList(txn.provider, txn.number,
                State.money(txn.amount)));

        // Checking the number just paid gives the no-bill-due message, with the consumer's name
        // taken from the server.
        type(form, R.id.eb_number, MEENA);
        click(form, R.id.checkBill);
        await(() -> dialogText().contains("No bill due"));
        assertEquals("No bill due for Meena Sundaram (" + MEENA + ")", dialogText());
    }

    /** Job 5: the TNEB transactions page lists the payment, newest first, after a pull. */
    @Test
    public void tnebTransactionsListThePaymentAfterAPull() throws Exception {
        // Provider 56 is the TNEB row the list shows; the payment exists on the server before the
        // page opens.
        String txn = payOnServer("56", RAVI, "830");
        View list = openTneb(Tneb_Transaction_Fragment.class);
        RecyclerView rows = list.findViewById(R.id.latestRechargeRecyclerView);
        // The pull's refresh is what fills the list; row 0 is the newest transaction, this
        // payment.
        pull(list.findViewById(R.id.swipeRefresh));
        await(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("ID: " + txn, "TNEB", RAVI, "\u20B9830.00"), Arrays.asList(row(rows, 0, R.id.lrId),
                row(rows, 0, R.id.lrOperator), row(rows, 0, R.id.lrMobile), row(rows, 0, R.id.lrAmount)));
    }

    /** The utility form's checks in their order, then a payment above the balance, which debits nothing. */
    @Test
    public void utilityFormRulesAndPaymentAboveTheBalance() {
        HomeActivity home = openUtility();
        UtilityRechargeFragment fragment = page(home, UtilityRechargeFragment.class);
        View form = fragment.getView();
        // With every field empty the amount is checked first; the checks then run in this order:
        // number length, operator, amount range, name.
        click(form, R.id.proceedRechargeBtn);
        assertEquals(home.getString(R.string.fill_amount), error(form, R.id.amountRechargeLayout));
        type(form, R.id.utility_amount, "100");
        type(form, R.id.consumerNumber, "123");
        click(form, R.id.proceedRechargeBtn);
        // A three-digit number fails the length check; four digits pass it.
        assertEquals(home.getString(R.string.comonnumberdigit), error(form, R.id.mobileNumberLayout));
        type(form, R.id.consumerNumber, "1234");
        click(form, R.id.proceedRechargeBtn);
        // With amount and number valid, the missing operator is reported by toast, and the
        // number's earlier error is cleared.
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        assertNull(error(form, R.id.mobileNumberLayout));
        ((Spinner) form.findViewById(R.id.operatorInput)).setSelection(1);
        // 4, 10001 and 12.5 are each refused with the same message: too low, too high and not
        // whole.
        for (String amount : new String[]{"4", "10001", "12.5"}) {
            type(form, R.id.utility_amount, amount);
            click(form, R.id.proceedRechargeBtn);
            // The amount is the assertion's message, so a failure names the value that got
            // through.
            assertEquals(amount, home.getString(R.string.prepaidamnt), error(form, R.id.amountRechargeLayout));
        }
        // 10000 passes the amount check, so the next check, the empty consumer name, is the one
        // that fails.
        type(form, R.id.utility_amount, "10000");
        click(form, R.id.proceedRechargeBtn);
        assertEquals(home.getString(R.string.err_consumername), error(form, R.id.consumerNameLayout));
        assertNull(error(form, R.id.amountRechargeLayout));
        int txns = portal.state.transactions.size();
        // No confirmation dialog opened, because validation stopped before it.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // ₹2000 is more than the ₹1500 wallet; the server refuses it, adds no transaction and
        // debits nothing.
        pay(form, 1, "1234", "Lakshmi", "2000");
        await(() -> dialogText().contains("balance"));
        assertEquals("Insufficient balance: \u20B91500.00", dialogText());
        assertEquals(txns, portal.state.transactions.size());
        assertEquals("1500.00", State.money(portal.state.users.get(RETAILER).balance));
    }

    /** The TNEB form's checks, an unknown consumer number and a payment that is not the amount due. */
    @Test
    public void tnebFormRulesUnknownNumberAndWrongAmount() {
        View form = openTneb(Fragment_EB.class);
        // The name is checked first, and a two-letter name is too short.
        type(form, R.id.eb_name, "Ra");
        click(form, R.id.eb_proceed);
        assertEquals("Enter Valid Name", error(form, R.id.errname));
        type(form, R.id.eb_name, "Ravi Kumar");
        // Once the name passes, its error is cleared, and 012, three digits, fails the number
        // check.
        type(form, R.id.eb_number, "012");
        click(form, R.id.eb_proceed);
        assertEquals(Arrays.asList(null, "Enter more than 4 values"),
                Arrays.asList(error(form, R.id.errname), error(form, R.id.errno)));
        type(form, R.id.eb_number, RAVI);
        // 12.5 and 8 both get the over-10 message, so a fraction is refused just like a too-small
        // amount.
        type(form, R.id.eb_amount, "12.5");
        click(form, R.id.eb_proceed);
        assertEquals("Enter Amount More than 10", error(form, R.id.erramount));
        type(form, R.id.eb_amount, "8");
        click(form, R.id.eb_proceed);
        assertEquals(Arrays.asList(null, "Enter Amount More than 10"),
                Arrays.asList(error(form, R.id.errno), error(form, R.id.erramount)));

        // ₹450 is one month's bill, not the ₹830 due, so the server refuses it in a Snackbar; the
        // form keeps the name and nothing is charged.
        type(form, R.id.eb_amount, "450");
        click(form, R.id.eb_proceed);
        await(() -> shows(form.getRootView(), "The amount due for " + RAVI + " is \u20B9830"));
        assertEquals("Ravi Kumar", text(form, R.id.eb_name));
        assertEquals("1500.00", State.money(portal.state.users.get(RETAILER).balance));

        // A number the server doesn't know gets a not-found dialog, whose button label ends in a
        // space.
        type(form, R.id.eb_number, "01999999999");
        click(form, R.id.checkBill);
        await(() -> dialogText().contains("not found"));
        assertEquals("Consumer number 01999999999 not found", dialogText());
        assertEquals("Ok ", ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** Signs in, which fills the provider table with no Refresh, and opens the drawer's Utility item. */
    private static HomeActivity openUtility() {
        signIn(RETAILER, "retail123");
        // This first activity only hosts the drawer; its Utility tap starts the screen that is
        // built next from the started intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent utility = drawer(home, R.id.utility);
        // The drawer item tells HomeActivity to open the utility tabs through this extra.
        assertEquals("utility_open", utility.getStringExtra("activity_type"));
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, utility).setup().get();
        // The tab pages are added after setup, so both must have views before the tests read them.
        await(() -> page(screen, UtilityRechargeFragment.class) != null
                && page(screen, UtilityTransactionFragment.class) != null);
        return screen;
    }

    /** Signs in and opens the drawer's TNEB item; the view of the given page of its tabs. */
    private static View openTneb(Class<? extends Fragment> type) {
        signIn(RETAILER, "retail123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The TNEB drawer item starts EBActivity, and its intent is built into a running activity
        // the same way.
        EBActivity eb = Robolectric.buildActivity(EBActivity.class, drawer(home, R.id.TNEB_Transfer)).setup().get();
        await(() -> page(eb, type) != null && page(eb, type).getView() != null);
        return page(eb, type).getView();
    }

    /**
     * Runs the menu item as a tap would, through the NavigationView's listener, and returns what
     * awaitStarted gives for home: the intent the tap started.
     */
    private static Intent drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        return awaitStarted(home);
    }

    /**
     * The fragment in containerView holds the tabs and its child fragments are the pages; a page
     * without a view yet counts as absent, so callers await a non-null result.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Fills the utility form (operator at position, number, name, amount), proceeds and confirms. */
    private static void pay(View form, int operator, String number, String name, String amount) {
        ((Spinner) form.findViewById(R.id.operatorInput)).setSelection(operator);
        // idle lets the operator selection's posted callback run before the fields are typed.
        idle();
        type(form, R.id.consumerNumber, number);
        type(form, R.id.consumerName, name);
        type(form, R.id.utility_amount, amount);
        click(form, R.id.proceedRechargeBtn);
        // The confirmation dialog repeats the number and amount as typed, so 850 rather than
        // 850.00.
        assertTrue(dialogText().contains("Number : " + number + "\nAmount : " + amount));
        confirm();
    }

    /** Pays a bill of the retailer's as the app's recharge.php request does; the transaction id. */
    private static String payOnServer(String provider, String number, String amount) throws Exception {
        // The parameters copy the app's utility request: eb_name is a fixed name, and provider is
        // the portal's provider id.
        Map<String, String> p = new HashMap<>();
        p.put("user_mob", RETAILER);
        p.put("service_provider", provider);
        p.put("recharge_number", number);
        p.put("amount", amount);
        p.put("eb_name", "Customer");
        p.put("request_type", "utility");
        // Holding portal's lock over both the call and lastTxn keeps the returned id this
        // payment's, as far as other writers also lock portal.
        synchronized (portal) {
            JSONObject reply = (JSONObject) portal.endpoint(PortalServer.API + "recharge.php")
                    .answer(p, PortalServer.API + "recharge.php");
            // The whole reply is the assertion message, so a refusal shows its text.
            assertEquals(reply.toString(), "success", reply.getString("status"));
            return lastTxn().id;
        }
    }

    private static State.Txn lastTxn() {
        // The last element of the transactions list; it throws when there are none.
        return portal.state.transactions.get(portal.state.transactions.size() - 1);
    }

    /** Drags the list down as a finger pulls to refresh, and lets the spinner settle. */
    private static void pull(SwipeRefreshLayout layout) {
        // A down at y 10, ten moves 60 px apart at 10 ms steps, and an up at y 610 make a 600 px
        // drag over 120 ms, which is enough for the layout to start refreshing.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(layout.isRefreshing());
        // The layout calls its listener when its spinner view is told that the settle animation ended, which a
        // frame drawn past the end does. Robolectric runs the animation but draws no frames, so tell the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            // onAnimationEnd is protected in View, so it is called by reflection on each ImageView
            // child, the spinner view; a missing method fails the test.
            Method ended = View.class.getDeclaredMethod("onAnimationEnd");
            ended.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ImageView) {
                    ended.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the AlertDialog showing last, or "". */
    private static String dialogText() {
        // Only a showing AlertDialog counts; any other latest dialog, or none, gives an empty
        // string, so callers can await text appearing in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog instanceof AlertDialog && dialog.isShowing()
                ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Throws ClassCastException when the latest dialog is not an AlertDialog; idle then runs what
     * the click posted.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs the main looper's tasks that are due, without moving the clock, so delayed work still
     * waits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idle after the click lets the listener's posted work finish before the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * There is no idle here, because text watchers run during setText itself.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(Object root, int id) {
        // root may be a View or a FragmentActivity; anything else fails the cast.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((FragmentActivity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String error(View root, int id) {
        // Gives null when the layout shows no error, which the assertNull checks rely on.
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        // The prompt at position 0 is included.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(spinner.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** The text a list row shows in the given view. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position, int id) {
        // A fresh holder is created and bound, so rows not laid out on screen can be read too; the
        // cast is unchecked because getAdapter's type is a wildcard.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Whether a TextView under root shows text containing part (a Snackbar, for one). */
    private static boolean shows(View root, String part) {
        // Searches depth-first with the root itself first, and matches part as a substring.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first in child order with the root checked first; the first match wins,
        // and the result is null when none is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
