/*
 * Drives the app's home screen under Robolectric against a local portal server, whose in-memory
 * state the tests change, reroute and inspect to check balances, transactions and ledger entries.
 * Each test signs in through openRecharge, which stores the new home activity in the shared home
 * field that the instance helpers read, so it must run first. Tests then switch ViewPager tabs
 * with page and act through the type, select, click, pickDate, search and pull helpers. Most
 * helpers end by advancing the main looper, so a step's work has run before the next step or an
 * await condition looks at the screen. Dialogs are found as ShadowDialog's latest one, so a test
 * captures the current dialog before an action that should open a new one.
 */
package com.b2b.slr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Activities.PlanActivity;
import com.b2b.slr.Fragments.DashBoardFragment;
import com.b2b.slr.Fragments.LatestRechargeFragment;
import com.b2b.slr.Fragments.LedgerFragment;
import com.b2b.slr.Fragments.MobileRechargeFragment;
import com.b2b.slr.Fragments.TabFragment;
import com.b2b.slr.Fragments.TransactionStatusFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;
import portal.State;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Recharge tabs' jobs against the stand-in portal server; a tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h1400dp")
public class RechargeTest extends PortalTestBase {

    /**
     * Mobile number of the retailer account that openRecharge signs in with by default; it is also
     * the key into portal.state.users for balance checks and for charge.
     */
    private static final String RETAILER = "9876543210";
    /**
     * Replaced on each openRecharge call; the instance helpers read views, started intents and
     * activity results through it.
     */
    private HomeActivity home;

    /** The phone book the contact picker reads: data row 1 holds a valid number, row 2 an invalid one. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true tells the platform the provider loaded, so queries reach it.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever columns, selection or order are asked for, the answer is one row holding only
         * the phone number column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The last path segment of the picked URI chooses the row: "1" gives the number the
            // app turns into 9876512345, any other segment the short number the app refuses.
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("1") ? "+91 98765-12345" : "12 345"});
            return cursor;
        }
        /**
         * The picker only queries, so the remaining operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void prepaidRechargeDebitsTheWallet() {
        MobileRechargeFragment recharge = openRecharge();
        // Only a five-digit prefix is typed; that is enough for the operator check to choose the
        // operator and put the circle in the operator field's error text.
        type(recharge, R.id.mobileNumberInput, "94433");
        await(() -> operator(recharge).getSelectedItemPosition() == 3);
        assertEquals("BSNL", operator(recharge).getSelectedItem().toString());
        assertEquals("Tamil Nadu", error(recharge, R.id.operatorLayout));
        // The full number and amount then go through the confirmation, whose text must hold both.
        type(recharge, R.id.mobileNumberInput, "9443387654");
        type(recharge, R.id.amountRechargeInput, "149");
        String result = recharge(recharge, "Number : 9443387654\nAmount : 149");
        assertTrue(result, result.startsWith("Recharge successful"));
        // The account holds 1500.00 before the test, so a 149 recharge leaves 1500 − 149 =
        // 1351.00.
        assertEquals("1351.00", State.money(portal.state.users.get(RETAILER).balance));
        assertEquals("BSNL 9443387654 149.00", lastTxn());
        // The same debit must land as the last ledger entry.
        assertEquals("149.00", State.money(portal.state.ledger.get(portal.state.ledger.size() - 1).debit));
        // The home screen's balance label follows the server balance once the recharge answer
        // arrives.
        await(() -> ((TextView) home.findViewById(R.id.rechargeBalanceTextView)).getText().toString().equals("₹1351.00"));
        // A recharge that ends in a server error is reported as not known.
        portal.route(PortalServer.API + "recharge.php", (params, path) -> { throw new IllegalStateException(); });
        type(recharge, R.id.mobileNumberInput, "9443387654");
        await(() -> operator(recharge).getSelectedItemPosition() == 3);
        type(recharge, R.id.amountRechargeInput, "149");
        // The dialog showing now is captured so awaitDialog waits for the new confirmation rather
        // than returning the earlier result dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(recharge, R.id.proceedRechargeBtn);
        // Confirming sends the recharge to the rerouted endpoint, which throws, so the app must
        // show the toast below.
        awaitDialog(shown).getButton(BUTTON_POSITIVE).performClick();
        await(() -> "Recharge status not known, check Transaction Status".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postpaidBillIsPaid() {
        MobileRechargeFragment recharge = openRecharge();
        // Postpaid mode with the operator chosen by hand at position 1; the 500 payment leaves
        // 1500 − 500 = 1000.00.
        click(recharge, R.id.postpaid);
        type(recharge, R.id.mobileNumberInput, "9845012345");
        select(recharge, R.id.operatorInput, 1);
        type(recharge, R.id.amountRechargeInput, "500");
        assertTrue(recharge(recharge, "Number : 9845012345").startsWith("Recharge successful"));
        assertEquals("Airtel Postpaid 9845012345 500.00", lastTxn());
        assertEquals("1000.00", State.money(portal.state.users.get(RETAILER).balance));
    }

    @Test
    public void dthRechargeWithCustomerDetailsAndHeavyRefresh() {
        MobileRechargeFragment recharge = openRecharge();
        click(recharge, R.id.dth);
        type(recharge, R.id.DTHNumberInput, "3012345678");
        select(recharge, R.id.operatorInput, 1);
        // The heavy-refresh button appears only once a DTH number and an operator are set.
        await(() -> view(recharge, R.id.heavyRefresh).getVisibility() == View.VISIBLE);
        click(recharge, R.id.heavyRefresh);
        // With null, awaitDialog accepts any showing alert dialog, here the server's answer to the
        // heavy refresh.
        assertTrue(message(awaitDialog(null)).startsWith("Heavy refresh sent to Airtel Digital TV 3012345678"));
        type(recharge, R.id.amountRechargeInput, "350");
        click(recharge, R.id.proceedRechargeBtn);
        AlertDialog confirm = awaitDialog(null);
        assertTrue(message(confirm).contains("Number : 3012345678"));
        // The confirmation's neutral button asks for customer details, which open in a new dialog;
        // the recharge is then made from a fresh confirmation.
        confirm.getButton(BUTTON_NEUTRAL).performClick();
        assertTrue(message(awaitDialog(confirm)).startsWith("Name: R. Murugan\nPlan: Value Sports"));
        assertTrue(recharge(recharge, "Number : 3012345678").startsWith("Recharge successful"));
        assertEquals("Airtel Digital TV 3012345678 350.00", lastTxn());
    }

    @Test
    public void contactFillsTheMobileNumber() {
        // Registers Contacts under the contacts authority, so the app's lookup of the picked URI
        // is answered by the provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MobileRechargeFragment recharge = openRecharge();
        EditText mobile = (EditText) view(recharge, R.id.mobileNumberInput);
        pickContact(recharge, "1");
        // The country code and separators are stripped to ten digits, and the operator check then
        // runs on them.
        assertEquals("9876512345", mobile.getText().toString());
        await(() -> operator(recharge).getSelectedItemPosition() == 1);
        pickContact(recharge, "2");
        // The invalid row empties the field and shows a toast instead.
        assertEquals("", mobile.getText().toString());
        assertEquals("Selected Contact has Invalid Mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planAmountFillsTheAmount() {
        MobileRechargeFragment recharge = openRecharge();
        // A full number makes View Plans visible once the operator check has answered.
        type(recharge, R.id.mobileNumberInput, "9876512345");
        await(() -> view(recharge, R.id.viewPlans).getVisibility() == View.VISIBLE);
        // Airtel Tamil Nadu's full-talktime plans only.
        assertEquals("100", choosePlan(recharge, 3, 1));
    }

    @Test
    public void dthPlanAmountFillsTheAmount() {
        MobileRechargeFragment recharge = openRecharge();
        click(recharge, R.id.dth);
        type(recharge, R.id.DTHNumberInput, "3012345678");
        select(recharge, R.id.operatorInput, 1);
        await(() -> view(recharge, R.id.viewPlans).getVisibility() == View.VISIBLE);
        // The DTH operator must list two plans; tapping the second puts its amount, 220, in the
        // amount field.
        assertEquals("220", choosePlan(recharge, 2, 1));
    }

    @Test
    public void latestRechargesAndBalanceOnPull() {
        openRecharge();
        // The balance changes on the server alone, so only a fresh fetch can make the label show
        // 1450.00.
        portal.state.users.get(RETAILER).balance = new BigDecimal("1450.00");
        LatestRechargeFragment latest = page(2, LatestRechargeFragment.class);
        RecyclerView list = (RecyclerView) view(latest, R.id.latestRechargeRecyclerView);
        // A pull on this list fetches both the latest recharges and the balance.
        pull(latest);
        await(() -> list.getAdapter().getItemCount() == 3);
        await(() -> ((TextView) home.findViewById(R.id.rechargeBalanceTextView)).getText().toString().equals("₹1450.00"));
        // Rows are read only after a settle, so the adapter's items have been laid out as child
        // views.
        settle();
        assertTrue(text(list.getChildAt(0)).contains("9123456780"));
    }

    @Test
    public void transactionStatusByDateFilterAndSearch() {
        openRecharge();
        TransactionStatusFragment status = page(1, TransactionStatusFragment.class);
        RecyclerView list = (RecyclerView) view(status, R.id.transactionStatusRecycler);
        // Moves the start date seven days back so the filter covers the recent transactions.
        pickDate(status, R.id.fromDateID, LocalDate.now().minusDays(7));
        // Sort position 1 must leave two transactions and position 2 one.
        select(status, R.id.sort_spinner, 1);
        click(status, R.id.filterBtn);
        await(() -> list.getAdapter().getItemCount() == 2);
        select(status, R.id.sort_spinner, 2);
        click(status, R.id.filterBtn);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The search runs from the home screen's floating button; its answer replaces the list.
        search("9345678120");
        await(() -> list.getAdapter().getItemCount() == 1 && text(list.getChildAt(0)).contains("Jio"));
        search("5555");
        await(() -> "No transaction found for 5555".equals(ShadowToast.getTextOfLatestToast()));
        // An unmatched search empties the list as well as showing the toast.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void ledgerListsCreditsAndDebitsWithBalance() {
        openRecharge();
        LedgerFragment ledger = page(3, LedgerFragment.class);
        RecyclerView list = (RecyclerView) view(ledger, R.id.recycler_view);
        pickDate(ledger, R.id.fromDateID, LocalDate.now().minusDays(7));
        click(ledger, R.id.filterBtn);
        // Waiting on the child count too makes sure all three rows are on screen before their text
        // is read.
        await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // The first row is a 1000.00 credit with 1998.00 after it, the last a 199.00 debit ending
        // at 1500.00, the account's current balance.
        assertTrue(text(list.getChildAt(0)).contains("Credit: ₹1000.00 Debit: ₹0.00 Balance: ₹1998.00"));
        assertTrue(text(list.getChildAt(2)).contains("Credit: ₹0.00 Debit: ₹199.00 Balance: ₹1500.00"));
        // Type filter position 2 keeps two of the three entries.
        select(ledger, R.id.txn_type_select, 2);
        click(ledger, R.id.filterBtn);
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void dashboardCountsSalesAndDayReport() {
        openRecharge();
        // A 150 sale is added on the server before the dashboard loads, so today's figures include
        // it.
        charge("150");
        DashBoardFragment dash = dashboard();
        pull(dash);
        await(() -> view(dash, R.id.rechargeCardView).getVisibility() == View.VISIBLE
                && view(dash, R.id.commission_card).getVisibility() == View.VISIBLE);
        // Counts, then sums: one recharge today, one yesterday, three last month; today's 150.00
        // is the sale charged above.
        assertEquals("1 1 3 150.00 199.00 648.00", text(dash, R.id.rechargeTodayCount, R.id.yesterdayCount, R.id.lastMonthCount,
                R.id.salesTodayCount, R.id.salesYesterdayCount, R.id.salesLastMonthCount));
        // The registered-users card stays hidden for a retailer; the distributor further down sees
        // it.
        assertEquals(View.GONE, view(dash, R.id.usersCardView).getVisibility());
        // Today's report shows no sale of the test: opening 1699.00 less 199.00 in sales gives
        // closing 1500.00, with nothing transferred.
        assertEquals("₹1699.00 ₹0.00 ₹199.00 ₹1500.00", text(dash, R.id.opening_bal, R.id.trans_amt,
                R.id.sales_amt, R.id.closing_bal));
        pickDate(dash, R.id.date_card, LocalDate.now().minusDays(6));
        // Six days back the 1000.00 credit shows as a transfer: opening 998.00 + 1000.00 = closing
        // 1998.00, a difference of 1000.00.
        await(() -> text(dash, R.id.trans_amt).equals("₹1000.00"));
        assertEquals("₹998.00 ₹1998.00 ₹1000.00", text(dash, R.id.opening_bal, R.id.closing_bal, R.id.diff_amt));
        // A refresh reports the date picked last, here today's with a new sale.
        pickDate(dash, R.id.date_card, LocalDate.now());
        await(() -> text(dash, R.id.sales_amt).equals("₹150.00"));
        // A second sale of 10 shows only after a pull: 150 + 10 = 160.00.
        charge("10");
        pull(dash);
        await(() -> text(dash, R.id.sales_amt).equals("₹160.00"));

        // Logging out from the menu must start the sign-in screen.
        shadowOf(home).clickMenuItem(R.id.logOutBtn);
        assertTrue(awaitStarted(home).getComponent().getClassName().endsWith("SignIn"));
        // Empties the queue of started intents left by the logged-out screen before the next
        // sign-in.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home screens' contacts permission requests
        }
        // Signs in again as a distributor, which replaces home.
        openRecharge("9876543212", "dist789");
        DashBoardFragment distributor = dashboard();
        pull(distributor);
        await(() -> view(distributor, R.id.usersCardView).getVisibility() == View.VISIBLE);
        // Distributor counts: two registered users in all, none today, one in the last week.
        assertEquals("2 0 1", text(distributor, R.id.registeredUsersCountTotal, R.id.registeredUsersTodayCount, R.id.lastWeekCount));

        // A failed day report ends its progress bar and says so; a pull ends whatever the notifications answer.
        portal.route("portal/ws/users_overall_report.php", (p, path) -> { throw new Exception("down"); });
        pickDate(distributor, R.id.date_card, LocalDate.now());
        await(() -> "Error in Network connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(distributor, R.id.determinateBar).getVisibility());
        portal.route(PortalServer.API + "notifications.php", (p, path) -> "not json");
        pull(distributor);
        await(() -> !((SwipeRefreshLayout) view(distributor, R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void amountLimitsAndBalanceCoverage() {
        MobileRechargeFragment recharge = openRecharge();
        type(recharge, R.id.mobileNumberInput, "9876512345");
        await(() -> operator(recharge).getSelectedItemPosition() == 1);
        click(recharge, R.id.proceedRechargeBtn);
        // Proceeding with no amount puts the fill_amount string on the amount field.
        assertEquals(home.getString(R.string.fill_amount), error(recharge, R.id.amountRechargeLayout));
        // Below and above each mode's limits the amount is refused; the limits themselves reach the confirmation.
        String[][] limits = {{"4", "10001", "5", "10000"}, {"49", "25001", "50", "25000"}, {"9", "25001", "10", "25000"}};
        // Mode 0 is prepaid, 1 postpaid, 2 DTH; each row of limits holds an amount below the
        // minimum, one above the maximum, then the minimum and maximum, e.g. prepaid 4, 10001, 5,
        // 10000.
        for (int mode = 0; mode < 3; mode++) {
            if (mode > 0) {
                // A switched mode needs that mode's number field and an operator before the amount
                // is checked.
                click(recharge, mode == 1 ? R.id.postpaid : R.id.dth);
                type(recharge, mode == 1 ? R.id.mobileNumberInput : R.id.DTHNumberInput, mode == 1 ? "9845012345" : "1098765432");
                select(recharge, R.id.operatorInput, mode == 1 ? 1 : 5);
            }
            for (int i = 0; i < 4; i++) {
                // Capturing the latest dialog first lets the assertion tell whether Proceed opened
                // a new confirmation.
                Dialog before = ShadowDialog.getLatestDialog();
                type(recharge, R.id.amountRechargeInput, limits[mode][i]);
                click(recharge, R.id.proceedRechargeBtn);
                // Only indexes 2 and 3, the limits themselves, open a confirmation and leave no
                // amount error; the amount serves as the assertion message.
                assertEquals(limits[mode][i], i > 1, ShadowDialog.getLatestDialog() != before);
                assertEquals(limits[mode][i], i > 1, ((TextInputLayout) view(recharge, R.id.amountRechargeLayout)).getError() == null);
                if (i > 1) {
                    // The confirmation is closed without confirming, so nothing is sent for the
                    // accepted limits.
                    ShadowDialog.getLatestDialog().dismiss();
                }
            }
        }
        // 25000 is within the DTH limit but above the balance: the server refuses it and debits nothing.
        String result = recharge(recharge, "Amount : 25000");
        assertTrue(result, result.contains("refused: your balance is ₹1500.00"));
        assertEquals("1500.00", State.money(portal.state.users.get(RETAILER).balance));
        // The transaction list still holds only its three earlier entries.
        assertEquals(3, portal.state.transactions.size());
    }

    @Test
    public void operatorCheckAndMobileNumberRules() {
        MobileRechargeFragment recharge = openRecharge();
        // An amount is typed first so the only error left is on the mobile number.
        type(recharge, R.id.amountRechargeInput, "100");
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals(home.getString(R.string.emptymobilenumber), error(recharge, R.id.mobileNumberLayout));
        // Nine digits give the digit-count error rather than the empty-number one.
        type(recharge, R.id.mobileNumberInput, "123456789");
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals(home.getString(R.string.mobilenumberdigit), error(recharge, R.id.mobileNumberLayout));
        // No operator is known for the prefix 12345, so none is chosen and no plans are offered.
        type(recharge, R.id.mobileNumberInput, "1234567890");
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        assertEquals(0, operator(recharge).getSelectedItemPosition());
        assertEquals(View.GONE, view(recharge, R.id.viewPlans).getVisibility());
        // Jio has no master id in the app's operator switch: the one the check answers reaches the plans.
        type(recharge, R.id.mobileNumberInput, "9345612345");
        await(() -> "Jio".equals(operator(recharge).getSelectedItem().toString()));
        click(recharge, R.id.viewPlans);
        Intent plans = shadowOf(home).getNextStartedActivity();
        // The plans intent carries the operator and circle ids from the operator check's answer.
        assertEquals(90, plans.getIntExtra("opMasterID", 0));
        assertEquals("21", plans.getStringExtra("circleMasterID"));
        // An operator the list does not hold chooses none.
        portal.route(PortalServer.API + "check-operator-new.php", (params, path) ->
                PortalServer.reply("success", "Aircel").put("api", "other").put("circle", "Kerala"));
        // Retyping the number reruns the check against the rerouted endpoint; its circle still
        // shows though no operator is chosen.
        type(recharge, R.id.mobileNumberInput, "9876512345");
        await(() -> "Kerala".equals(error(recharge, R.id.operatorLayout)));
        assertEquals(0, operator(recharge).getSelectedItemPosition());
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dthNumberLengthAndCustomerRules() {
        MobileRechargeFragment recharge = openRecharge();
        click(recharge, R.id.dth);
        type(recharge, R.id.amountRechargeInput, "300");
        // Five digits give the DTH number error.
        type(recharge, R.id.DTHNumberInput, "12345");
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals(home.getString(R.string.dthnumber), error(recharge, R.id.DTHNumberLayout));
        // Airtel DTH numbers have 10 digits: an 11-digit one is refused without a confirmation.
        type(recharge, R.id.DTHNumberInput, "30123456789");
        select(recharge, R.id.operatorInput, 1);
        // Choosing operator position 1 for an 11-digit number shows the length toast.
        await(() -> "Airtel DTH Number Length is 10 ".equals(ShadowToast.getTextOfLatestToast()));
        Dialog before = ShadowDialog.getLatestDialog();
        click(recharge, R.id.proceedRechargeBtn);
        // The latest dialog is unchanged, so Proceed opened no confirmation.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // So is a valid number edited to 11 digits after the choice.
        type(recharge, R.id.DTHNumberInput, "");
        type(recharge, R.id.DTHNumberInput, "3012345678");
        select(recharge, R.id.operatorInput, 1);
        type(recharge, R.id.DTHNumberInput, "30123456789");
        click(recharge, R.id.proceedRechargeBtn);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Heavy refresh of an inactive customer and the details of an unknown number are refused.
        type(recharge, R.id.DTHNumberInput, "02345678901");
        // Position 2 is the operator the answers below call Dish TV.
        select(recharge, R.id.operatorInput, 2);
        await(() -> view(recharge, R.id.heavyRefresh).getVisibility() == View.VISIBLE);
        click(recharge, R.id.heavyRefresh);
        assertEquals("Dish TV 02345678901 is Deactive: recharge it first", message(awaitDialog(before)));
        // A number with no customer on the server; its details are asked for through the
        // confirmation's neutral button.
        type(recharge, R.id.DTHNumberInput, "09999999999");
        click(recharge, R.id.proceedRechargeBtn);
        AlertDialog confirm = awaitDialog(null);
        confirm.getButton(BUTTON_NEUTRAL).performClick();
        assertEquals("No Dish TV customer with number 09999999999", message(awaitDialog(confirm)));
    }

    @Test
    public void emptiedListsLeaveNoRowsOnScreen() {
        openRecharge();
        LatestRechargeFragment latest = page(2, LatestRechargeFragment.class);
        RecyclerView list = (RecyclerView) view(latest, R.id.latestRechargeRecyclerView);
        pull(latest);
        // The three existing transactions fill the list.
        await(() -> list.getChildCount() == 3);
        // Clearing server state makes the next pull return nothing.
        portal.state.transactions.clear();
        pull(latest);
        await(() -> "No transactions yet".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After the empty answer and a settle, no rows are left on screen.
        assertEquals(0, list.getChildCount());

        // A search starts from an empty list on screen.
        TransactionStatusFragment status = page(1, TransactionStatusFragment.class);
        RecyclerView found = (RecyclerView) view(status, R.id.transactionStatusRecycler);
        // One new sale so the status filter shows exactly one row.
        charge("10");
        click(status, R.id.filterBtn);
        await(() -> found.getChildCount() == 1);
        List<Integer> shown = new ArrayList<>();
        // The observer records the item count at every full change of the adapter, in order.
        found.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { shown.add(found.getAdapter().getItemCount()); }
        });
        search("9345612345");
        await(() -> found.getChildCount() == 1 && !shown.isEmpty());
        // The first change after the search is to an empty list, so the old row is cleared before
        // the answer is shown.
        assertEquals(0, (int) shown.get(0));
    }

    /**
     * Signs in with the default retailer account.
     */
    private MobileRechargeFragment openRecharge() {
        return openRecharge(RETAILER, "retail123");
    }

    /** Signs in, which fills the operator lists with no Refresh, and opens the home screen's first tab. */
    private MobileRechargeFragment openRecharge(String mobile, String password) {
        signIn(mobile, password);
        // Builds and brings up a new home activity on each call, replacing the previous one in
        // home.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 0 holds the recharge form.
        return page(0, MobileRechargeFragment.class);
    }

    /** View Plans, then a tap on row of the count plans listed: the amount field's text once the plan came back. */
    private String choosePlan(MobileRechargeFragment recharge, int count, int row) {
        click(recharge, R.id.viewPlans);
        // View Plans starts PlanActivity; its intent is taken from the started queue and used to
        // build that activity here.
        Intent plans = shadowOf(home).getNextStartedActivity();
        PlanActivity planActivity = Robolectric.buildActivity(PlanActivity.class, plans).setup().get();
        RecyclerView list = planActivity.findViewById(R.id.plansRecyclerView);
        // Waits for both the adapter count and laid-out rows so the tapped row exists.
        await(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        tap(list, list.getChildAt(row));
        // A tapped plan finishes the plan screen with result code 5.
        assertEquals(5, shadowOf(planActivity).getResultCode());
        // The result is handed back to home as if PlanActivity had returned, which fills the
        // amount field.
        shadowOf(home).receiveResult(plans, shadowOf(planActivity).getResultCode(), shadowOf(planActivity).getResultIntent());
        return ((EditText) view(recharge, R.id.amountRechargeInput)).getText().toString();
    }

    /** The dashboard page once its first notification reply, which would stop a pull under way, has come. */
    private DashBoardFragment dashboard() {
        // Tab 4 holds the dashboard.
        DashBoardFragment dash = page(4, DashBoardFragment.class);
        // The notification label's text is non-empty once the first notification reply has
        // arrived.
        await(() -> ((TextView) home.findViewById(R.id.notifyID)).getText().length() > 0);
        return dash;
    }

    private <T extends Fragment> T page(int index, Class<T> type) {
        // The tabs live in a TabFragment inside containerView, whose child fragment manager holds
        // each page.
        TabFragment tabs = (TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(index);
        // Settling lets the pager create and attach the chosen page before the search.
        settle();
        // The first fragment of the requested class is returned, whatever its position; if none is
        // attached the test fails with the class name.
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static View view(Fragment fragment, int id) {
        // Looks up ids within the fragment's own view tree, so the fragment's view must already
        // exist.
        return fragment.getView().findViewById(id);
    }

    private static Spinner operator(MobileRechargeFragment fragment) {
        return (Spinner) view(fragment, R.id.operatorInput);
    }

    private static void select(Fragment fragment, int id, int position) {
        ((Spinner) view(fragment, id)).setSelection(position);
        // The settle lets the spinner's selection listener and any request it starts run before
        // the next step.
        settle();
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
        // Text watchers react to setText; the settle then runs whatever they posted.
        settle();
    }

    private static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        // Runs the click's handler, then what it posted to the main looper.
        settle();
    }

    /** Proceed, check the confirmation, confirm: the text of the server's answer. */
    private static String recharge(MobileRechargeFragment fragment, String confirmation) {
        click(fragment, R.id.proceedRechargeBtn);
        AlertDialog confirm = awaitDialog(null);
        // The confirmation text must hold the expected part; on failure it becomes the assertion
        // message.
        assertTrue(message(confirm), message(confirm).contains(confirmation));
        confirm.getButton(BUTTON_POSITIVE).performClick();
        // The server's answer is the next dialog after the confirmation.
        return message(awaitDialog(confirm));
    }

    private void pickContact(MobileRechargeFragment fragment, String row) {
        // The contact button must start an ACTION_PICK intent, which is answered by hand below.
        click(fragment, R.id.contact);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result URI ends in row, which the Contacts provider reads back as its last path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, row);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static void pickDate(Fragment fragment, int id, LocalDate day) {
        click(fragment, id);
        // The date picker is the latest dialog after the click.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month minus one: LocalDate counts months from 1, DatePickerDialog from 0, so March is 3
        // in LocalDate and 2 here.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(BUTTON_POSITIVE).performClick();
        settle();
    }

    private void search(String key) {
        // The search button belongs to the home activity, not to a tab.
        home.findViewById(R.id.transactionFab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(key);
        // No settle follows; callers await the answer.
        dialog.getButton(BUTTON_POSITIVE).performClick();
    }

    /** Pulls the list down and lets go; the spinner calls the listener once drawn past its animation. */
    private static void pull(Fragment fragment) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(fragment, R.id.swipeRefresh);
        // Real animations are needed so the refresh spinner's animation actually runs and ends.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Down near the top, then moves of 40 pixels from 40 to 1000, 25 in all, drag well
            // past the distance that triggers a refresh.
            touch(layout, MotionEvent.ACTION_DOWN, 200, 10);
            for (int y = 40; y <= 1000; y += 40) {
                touch(layout, MotionEvent.ACTION_MOVE, 200, y);
            }
            // Releasing at the bottom starts the refresh.
            touch(layout, MotionEvent.ACTION_UP, 200, 1000);
            // The off-screen canvas matches the layout's size.
            Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
            // drawChild is protected in ViewGroup, so it is reached by reflection; drawing each
            // child steps its running animation.
            Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
            drawChild.setAccessible(true);
            // Three frames, each followed by a second of looper time, let the animation finish and
            // the refresh listener fire.
            for (int frame = 0; frame < 3; frame++) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    drawChild.invoke(layout, canvas, layout.getChildAt(i), SystemClock.uptimeMillis());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // Restored in finally so later views use Robolectric's default even if the pull fails.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static void tap(RecyclerView list, View row) {
        // Coordinates are in the list's space, 10 pixels inside the row's top-left corner, so the
        // list's touch handling picks that row.
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10);
        settle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same moment, with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Runs what is due and the next frames. */
    private static void settle() {
        // Moves the main looper's clock 100 ms forward, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The alert dialog showing next after previous (null: any). */
    private static AlertDialog awaitDialog(Dialog previous) {
        // A new dialog must be an AlertDialog, differ from previous and be showing; a date picker
        // or the earlier dialog does not count.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the framework's message view of the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Fragment fragment, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Texts are joined by single spaces with none leading, so views holding 2, 0 and 1
            // give "2 0 1".
            text.append(text.length() > 0 ? " " : "").append(((TextView) view(fragment, id)).getText());
        }
        return text.toString();
    }

    /** The texts of a row's TextViews, space-separated. */
    private static String text(View row) {
        // A TextView starts with its own text, any other view with nothing.
        StringBuilder text = new StringBuilder(row instanceof TextView ? ((TextView) row).getText() : "");
        // Children are appended depth-first after a space each; trim drops the leading space an
        // empty container leaves.
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            text.append(' ').append(text(((ViewGroup) row).getChildAt(i)));
        }
        return text.toString().trim();
    }

    /** A recharge made elsewhere (another device of the retailer's). */
    private static void charge(String amount) {
        // Charges the server state directly, so the app learns of the sale only on its next fetch.
        portal.state.charge(portal.state.users.get(RETAILER), "Recharge", "Jio", "9345612345", new BigDecimal(amount), BigDecimal.ZERO);
    }

    private static String error(Fragment fragment, int layout) {
        // Returns the layout's current error text.
        return ((TextInputLayout) view(fragment, layout)).getError().toString();
    }

    private static String lastTxn() {
        // The last transaction in server state, as provider, number and amount with two decimals,
        // e.g. "BSNL 9443387654 149.00".
        State.Txn txn = portal.state.transactions.get(portal.state.transactions.size() - 1);
        return txn.provider + " " + txn.number + " " + State.money(txn.amount);
    }
}
