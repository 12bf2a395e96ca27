/*
 * Drives the account screens against the portal test server from PortalTestBase. Each test signs a
 * seeded user in, builds HomeActivity and taps a drawer item. It then builds the activity that tap
 * started from the very intent HomeActivity produced. Inputs are typed straight into the views and
 * buttons are clicked. Results are read back from snackbars, toasts, TextInputLayout errors and
 * the server's in-memory state under portal.state. Where a request runs in the background, the
 * test waits with await instead of asserting at once. Some tests swap a server route with
 * portal.route so that a reply becomes unreadable or throws.
 */
package com.b2b.slr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.b2b.slr.Activities.AboutusActivity;
import com.b2b.slr.Activities.CommissionActivity;
import com.b2b.slr.Activities.ComplaintsActivity;
import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Activities.SettingsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import portal.PortalServer;
import portal.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Fund request, complaints, commission, account settings and about, each started from HomeActivity's drawer. */
public class AccountTest extends PortalTestBase {

    /** Signs in and builds the home screen the otp screen opens. */
    private static HomeActivity home(String mobile, String password) {
        // signIn leaves the session stored, so the HomeActivity built next opens as the signed-in
        // user without a further step.
        signIn(mobile, password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the drawer item and builds the activity it starts, with the intent HomeActivity made. */
    private static <T extends Activity> T open(HomeActivity home, int item, Class<T> type) {
        NavigationView navigation = home.findViewById(R.id.navigation);
        // The menu action runs HomeActivity's item handler the way a tap would; awaitStarted then
        // returns the intent that handler started.
        navigation.getMenu().performIdentifierAction(item, 0);
        Intent intent = awaitStarted(home);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent rather than a bare one keeps whatever extras
        // HomeActivity put on it. This matters because the fund request and complaints items both
        // land on ComplaintsActivity, yet the tests below see different forms.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether a snackbar of the activity shows text. */
    private static boolean snackbar(View view, String text) {
        // Depth-first search: a view with the Material snackbar text id is compared as a leaf,
        // even when its text differs. Any other group is searched child by child until one child
        // matches.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbar(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void awaitSnackbar(Activity activity, String text) {
        // Searching from the decor view covers a snackbar attached anywhere in the window; await
        // keeps polling until one with exactly this text appears.
        await(() -> snackbar(activity.getWindow().getDecorView(), text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The id of the first seeded transaction of mobile, or, with mine false, of another user. */
    private static String txnId(String mobile, boolean mine) {
        // Walks the seeded transactions in list order. With mine true it returns the first one
        // owned by mobile; with mine false, the first one owned by anyone else.
        for (State.Txn txn : portal.state.transactions) {
            if (txn.user.mobile.equals(mobile) == mine) {
                return txn.id;
            }
        }
        // If the seed data has no such transaction, the test fails here instead of passing an
        // empty id to the form.
        throw new AssertionError("no such transaction");
    }

    @Test
    public void fundRequestIsSentForApproval() {
        HomeActivity home = home("9876543210", "retail123");
        // This seeded user carries the fund request flag, so the drawer shows the item.
        assertTrue(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.fundrequest).isVisible());
        ComplaintsActivity screen = open(home, R.id.fundrequest, ComplaintsActivity.class);
        // The form fills in the date itself; it is read here so the test can check later that a
        // reset keeps it.
        String date = text(screen, R.id.date1);
        type(screen, R.id.depositbank, "State Bank of India");
        type(screen, R.id.dep_bank, "5000");
        type(screen, R.id.branch, "Madurai Main");
        type(screen, R.id.payeebank, "HDFC Bank");
        type(screen, R.id.paymentmode, "NEFT");
        type(screen, R.id.referenceid, "UTR778899");
        // Every field except the date has been typed, so this click passes local validation and
        // reaches the server.
        screen.findViewById(R.id.registerBtn).performClick();

        // The amount comes back with two decimals, so 5000 becomes 5000.00. FR1001 is the number
        // the seeded server gives its first recorded request.
        String message = "Fund request FR1001 for \u20b95000.00 (ref UTR778899) sent for approval";
        awaitSnackbar(screen, message);
        // The same text is shown both as a snackbar and as a toast.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.depositbank));
        assertEquals("", text(screen, R.id.dep_bank));
        assertEquals("", text(screen, R.id.referenceid));
        // A successful send clears the typed fields but leaves the date as it was.
        assertEquals(date, text(screen, R.id.date1));
    }

    @Test
    public void fundRequestChecksItsFieldsInOrderAndTheServerRefusesAnAmountThatIsNotPositive() {
        ComplaintsActivity screen = open(home("9876543211", "retail456"), R.id.fundrequest, ComplaintsActivity.class);
        int[] fields = {R.id.depositbank, R.id.dep_bank, R.id.branch, R.id.date1, R.id.payeebank, R.id.paymentmode,
                R.id.referenceid};
        int[] layouts = {R.id.depositbankTextLayout, R.id.amountTextLayout, R.id.branchTextLayout,
                R.id.dateTextLayout, R.id.payeebankTextLayout, R.id.paymentmodeTextLayout, R.id.referenceidTextLayout};
        String[] errors = {"enter the deposited bank", "enter the amount", "enter the Branch",
                "enter the depositeddate", "enter the bank", "enter the payment mode", "enter the Id"};
        String[] values = {"Indian Overseas Bank", "0", "Trichy", "05-03-2025", "State Bank of India", "Cash",
                "CDM-4411"};
        // Clearing the prefilled date leaves all seven fields empty, so the loop meets each check
        // in the order of the arrays.
        type(screen, R.id.date1, "");
        for (int i = 0; i < fields.length; i++) {
            // Each click should flag only the first field that is still empty. At i = 1, for
            // example, the deposited bank is already set, so the amount layout shows "enter the
            // amount" and the earlier layout's error has been cleared.
            screen.findViewById(R.id.registerBtn).performClick();
            assertEquals(errors[i], ((TextInputLayout) screen.findViewById(layouts[i])).getError().toString());
            // The date field opens a picker and takes no focus.
            assertEquals(fields[i] != R.id.date1, screen.findViewById(fields[i]).hasFocus());
            for (int j = 0; j < i; j++) {
                assertNull(((TextInputLayout) screen.findViewById(layouts[j])).getError());
            }
            // Filling field i lets the next click move past it. The date is set with setText
            // rather than through its picker.
            type(screen, fields[i], values[i]);
        }

        // "0" is not positive and "." is not a number: the server refuses both, and the form is kept.
        for (String amount : new String[]{"0", "."}) {
            type(screen, R.id.dep_bank, amount);
            screen.findViewById(R.id.registerBtn).performClick();
            // The click shows a progress dialog at once, so the latest dialog belongs to this
            // send. The test waits for it to close before looking for the reply.
            Dialog sending = ShadowDialog.getLatestDialog();
            await(() -> !sending.isShowing());
            awaitSnackbar(screen, "Enter a valid amount");
            // A refused amount stays as typed, and so do the other fields, so only the amount
            // needs correcting.
            assertEquals(amount, text(screen, R.id.dep_bank));
            assertEquals("Indian Overseas Bank", text(screen, R.id.depositbank));
        }
        // After the loop every field holds a value, so only the amount changes across the three
        // sends.
        type(screen, R.id.dep_bank, "1200.50");
        screen.findViewById(R.id.registerBtn).performClick();
        // Neither refused request was recorded: this one is the first.
        awaitSnackbar(screen, "Fund request FR1001 for \u20b91200.50 (ref CDM-4411) sent for approval");
    }

    @Test
    public void fundRequestReportsAReplyItCannotReadAndAServerError() {
        ComplaintsActivity screen = open(home("9876543210", "retail123"), R.id.fundrequest, ComplaintsActivity.class);
        // The date is not in this list, because the form's own prefilled date passes validation.
        int[] fields = {R.id.depositbank, R.id.dep_bank, R.id.branch, R.id.payeebank, R.id.paymentmode, R.id.referenceid};
        String[] values = {"Canara Bank", "1000", "Salem", "HDFC Bank", "IMPS", "IMPS-2201"};
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], values[i]);
        }
        // A reply that is not JSON; the test only checks that the progress dialog still closes.
        portal.route(PortalServer.API + "payment_req.php", (params, path) -> "not json");
        screen.findViewById(R.id.registerBtn).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        await(() -> !sending.isShowing());

        // A route that throws makes the request fail instead of being answered.
        portal.route(PortalServer.API + "payment_req.php", (params, path) -> {
            throw new IllegalStateException("down");
        });
        screen.findViewById(R.id.registerBtn).performClick();
        await(() -> "Error while sending fund request".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sending.isShowing());
        // A failed send keeps the form, so the reference id typed earlier is still there.
        assertEquals("IMPS-2201", text(screen, R.id.referenceid));
    }

    @Test
    public void fundRequestIsNotOfferedToAUserWithoutTheFlag() {
        // This seeded account lacks the fund request flag, and its drawer hides the item.
        HomeActivity home = home("9876543212", "dist789");
        assertFalse(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.fundrequest).isVisible());
    }

    @Test
    public void complaintGetsATicketForTheUsersTransaction() {
        ComplaintsActivity screen = open(home("9876543210", "retail123"), R.id.ComplaintsMenu, ComplaintsActivity.class);
        // The complaints item reuses ComplaintsActivity; the action bar title tells this form
        // apart from the fund request one.
        assertEquals("Complaints", screen.getSupportActionBar().getTitle());
        // The id is taken from the seeded data rather than written out, so the test follows
        // whatever transactions the server starts with.
        String id = txnId("9876543210", true);
        type(screen, R.id.txn_id, id);
        type(screen, R.id.complaint, "Recharge shown successful but talktime not received");
        screen.findViewById(R.id.complaintBtn).performClick();

        // CMP5001 is the ticket the seeded server gives its first complaint, and a success clears
        // both fields.
        awaitSnackbar(screen, "Complaint registered for transaction " + id + ". Ticket number: CMP5001");
        assertEquals("", text(screen, R.id.txn_id));
        assertEquals("", text(screen, R.id.complaint));
    }

    @Test
    public void complaintNeedsBothFieldsAndOneOfTheUsersOwnTransactions() {
        ComplaintsActivity screen = open(home("9876543211", "retail456"), R.id.ComplaintsMenu, ComplaintsActivity.class);
        // With both fields empty, only the transaction id is flagged and the complaint check is
        // not reached.
        screen.findViewById(R.id.complaintBtn).performClick();
        assertEquals("enter the transaction id",
                ((TextInputLayout) screen.findViewById(R.id.txnIdTextLayout)).getError().toString());
        // This transaction exists but belongs to another user, so the local checks pass and only
        // the server refuses it.
        String id = txnId("9876543211", false);
        type(screen, R.id.txn_id, id);
        screen.findViewById(R.id.complaintBtn).performClick();
        assertNull(((TextInputLayout) screen.findViewById(R.id.txnIdTextLayout)).getError());
        assertEquals("enter the complaint",
                ((TextInputLayout) screen.findViewById(R.id.complaintTextLayout)).getError().toString());

        // A transaction of another user's.
        type(screen, R.id.complaint, "Amount debited twice");
        screen.findViewById(R.id.complaintBtn).performClick();
        // The server's refusal names the id, and the id is left in the field.
        awaitSnackbar(screen, "No transaction " + id + " found in your account");
        assertEquals(id, text(screen, R.id.txn_id));
    }

    @Test
    public void commissionListsTheUsersRatePerOperator() {
        CommissionActivity screen = open(home("9876543210", "retail123"), R.id.CommissionMenu, CommissionActivity.class);
        ListView list = screen.findViewById(R.id.commissionList);
        // The list fills after a background request, so the test waits for all six rows before
        // reading any of them.
        await(() -> list.getAdapter().getCount() == 6);
        // Each row reads "operator : rate %", with the rate given to two decimals.
        assertEquals("Airtel : 2.50 %", list.getAdapter().getItem(0));
        assertEquals("Dish TV : 3.75 %", list.getAdapter().getItem(5));
    }

    @Test
    public void accountSettingsLoadsAndSavesTheProfile() {
        SettingsActivity screen = open(home("9876543210", "retail123"), R.id.AccountsettingsMenu, SettingsActivity.class);
        // A non-empty name field is taken as the sign that the profile has loaded.
        await(() -> !text(screen, R.id.nameEdit).isEmpty());
        assertEquals("Lakshmi Narayanan", text(screen, R.id.nameEdit));
        assertEquals("9840012345", text(screen, R.id.altmobileEdit));
        assertEquals("4 Temple Road", text(screen, R.id.residentAddressEdit));
        assertEquals("234512346789", text(screen, R.id.aadharEdit));
        assertEquals("33ABCPL1234K1Z5", text(screen, R.id.gstEdit));
        // The stored gender selects the matching radio button.
        assertTrue(((RadioButton) screen.findViewById(R.id.male)).isChecked());

        type(screen, R.id.altmobileEdit, "9840011111");
        type(screen, R.id.residentAddressEdit, "18 North Car Street");
        type(screen, R.id.cityEdit, "Dindigul");
        type(screen, R.id.panEdit, "ABCPL9999K");
        screen.findViewById(R.id.female).performClick();
        screen.findViewById(R.id.updateProfileBtn).performClick();
        awaitSnackbar(screen, "Profile updated");
        // The server keeps the resident address under the key address2 and stores the gender as
        // the radio button's label.
        Map<String, String> saved = portal.state.users.get("9876543210").profile;
        assertEquals("18 North Car Street", saved.get("address2"));
        assertEquals("Female", saved.get("gender"));

        // A fresh HomeActivity and settings screen reload the profile from the server. This checks
        // that the save round-trips, not just what the old screen still shows.
        SettingsActivity again = open(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                R.id.AccountsettingsMenu, SettingsActivity.class);
        await(() -> !text(again, R.id.nameEdit).isEmpty());
        assertEquals("9840011111", text(again, R.id.altmobileEdit));
        assertEquals("18 North Car Street", text(again, R.id.residentAddressEdit));
        assertEquals("Dindigul", text(again, R.id.cityEdit));
        assertEquals("ABCPL9999K", text(again, R.id.panEdit));
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
    }

    @Test
    public void accountSettingsReportsAFailedLoadAndSavesAProfileWithNoGender() {
        HomeActivity home = home("9876543211", "retail456");
        // The original handler is kept so it can be put back after the failing load.
        PortalServer.Endpoint profile = portal.endpoint(PortalServer.API + "update_user.php");
        // The settings screen also loads its profile from update_user.php, so making that route
        // throw makes the load fail.
        portal.route(PortalServer.API + "update_user.php", (params, path) -> {
            throw new IllegalStateException("down");
        });
        open(home, R.id.AccountsettingsMenu, SettingsActivity.class);
        await(() -> "Error while fetching details".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed on a failed load too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        portal.route(PortalServer.API + "update_user.php", profile);
        // The stored gender is made empty, so the save below must still go through with no gender
        // chosen.
        portal.state.users.get("9876543211").profile.put("gender", "");
        SettingsActivity screen = open(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                R.id.AccountsettingsMenu, SettingsActivity.class);
        await(() -> !text(screen, R.id.nameEdit).isEmpty());
        type(screen, R.id.cityEdit, "Karur");
        screen.findViewById(R.id.updateProfileBtn).performClick();
        awaitSnackbar(screen, "Profile updated");
        // Only the city is changed here, and the server now holds the new value.
        assertEquals("Karur", portal.state.users.get("9876543211").profile.get("city"));
    }

    @Test
    public void accountSettingsShowsTheServersRefusalInPlaceOfTheForm() {
        HomeActivity home = home("9876543211", "retail456");
        // The password changed on the portal after this device signed in.
        portal.state.users.get("9876543211").password = "changed1";
        SettingsActivity screen = open(home, R.id.AccountsettingsMenu, SettingsActivity.class);
        // The screen replaces the form with an error panel that shows the server's message.
        await(() -> screen.findViewById(R.id.errorRelative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.user_profile).getVisibility());
        assertEquals("Invalid user details", text(screen, R.id.error_message));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutusActivity screen = open(home("9876543210", "retail123"), R.id.AboutusMenu, AboutusActivity.class);
        // Both labels are filled while the screen is being built, so no wait is needed.
        assertEquals("B2B Retailer", text(screen, R.id.aboutAppName));
        assertEquals("Version 1", text(screen, R.id.aboutAppVersion));
    }
}
