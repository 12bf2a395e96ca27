/*
 * The stand-in portal server's services for utility bills and TNEB electricity bills (see PortalServer).
 */
package portal;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class UtilityApi {

    /** The TNEB provider id, which both TNEB requests send. */
    static final String TNEB = "56";
    /** Provider types of bill payments: 4 landline, 5 EB, 6 gas, 7 other utility. */
    static final List<String> BILL_TYPES = Arrays.asList("4", "5", "6", "7");

    /** A TNEB bill the server keeps for a consumer number (seed kind "tneb"). */
    static class Bill {
        String number, name, month;
        BigDecimal amount;
        boolean paid;
    }

    static void register(PortalServer portal) {
        State state = portal.state;
        List<Bill> bills = new ArrayList<>();
        for (String[] f : state.rows("tneb")) {
            Bill bill = new Bill();
            bill.number = f[1];
            bill.name = f[2];
            bill.amount = new BigDecimal(f[3]);
            bill.month = f[4];
            bills.add(bill);
        }

        // Bill payments (request_type "utility") are answered here; recharges go on to the recharge services.
        PortalServer.Endpoint recharge = portal.endpoint(API + "recharge.php");
        portal.route(API + "recharge.php", (p, path) -> "utility".equals(p.get("request_type"))
                ? payBill(state, bills, p) : recharge.answer(p, path));

        // The TNEB bill check (req_type "tneb_info") is answered here; operator checks go on as before.
        PortalServer.Endpoint check = portal.endpoint(API + "check-operator-new.php");
        portal.route(API + "check-operator-new.php", (p, path) -> "tneb_info".equals(p.get("req_type"))
                ? billInfo(bills, p.get("mobile")) : check.answer(p, path));
    }

    /** The consumer's name, the amount due and a summary of the unpaid bills, or "failed" with the reason. */
    private static JSONObject billInfo(List<Bill> bills, String number) throws Exception {
        List<Bill> known = billsOf(bills, number, false);
        if (known.isEmpty()) {
            return new JSONObject().put("status", "failed")
                    .put("html", "Consumer number <b>" + number + "</b> not found");
        }
        List<Bill> due = billsOf(bills, number, true);
        if (due.isEmpty()) {
            return new JSONObject().put("status", "failed")
                    .put("html", "No bill due for <b>" + known.get(0).name + "</b> (" + number + ")");
        }
        StringBuilder html = new StringBuilder("<b>" + due.get(0).name + "</b><br>Consumer No: " + number);
        for (Bill bill : due) {
            html.append("<br>").append(bill.month).append(": \u20B9").append(bill.amount.toPlainString());
        }
        BigDecimal total = total(due);
        html.append("<br><b>Amount due: \u20B9").append(total.toPlainString()).append("</b>");
        // The app puts the amount into its amount field, which it reads with Integer.parseInt: whole rupees.
        return new JSONObject().put("status", "success").put("name", due.get(0).name)
                .put("amount", total.toPlainString()).put("html", html.toString());
    }

    /**
     * Pays a bill from the wallet. A TNEB bill (provider 56) must be the whole amount due for a known consumer
     * number, and marks that number's bills paid.
     */
    private static JSONObject payBill(State state, List<Bill> bills, Map<String, String> p) {
        State.User user = state.user(p);
        State.Provider provider = state.provider(p.get("service_provider"));
        if (user == null) {
            return reply("failed", "Unknown user");
        }
        if (provider == null || !BILL_TYPES.contains(provider.type)) {
            return reply("failed", "Choose a bill payment operator");
        }
        String number = p.get("recharge_number");
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return reply("failed", "Invalid amount " + p.get("amount"));
        }
        List<Bill> due = null;
        if (TNEB.equals(provider.id)) {
            if (billsOf(bills, number, false).isEmpty()) {
                return reply("failed", "Consumer number " + number + " not found");
            }
            due = billsOf(bills, number, true);
            if (due.isEmpty()) {
                return reply("failed", "No bill due for consumer number " + number);
            }
            if (total(due).compareTo(amount) != 0) {
                return reply("failed", "The amount due for " + number + " is \u20B9" + total(due).toPlainString());
            }
        }
        State.Txn txn = state.charge(user, "Utility", provider.name, number, amount, BigDecimal.ZERO);
        if (txn == null) {
            return reply("failed", "Insufficient balance: \u20B9" + State.money(user.balance));
        }
        if (due != null) {
            for (Bill bill : due) {
                bill.paid = true;
            }
        }
        return reply("success", provider.name + " bill of \u20B9" + State.money(amount) + " paid for " + number
                + " (" + p.get("eb_name") + ")<br>Txn ID " + txn.id + ", balance \u20B9" + State.money(user.balance));
    }

    /** The bills of a consumer number: all of them, or only the unpaid ones. */
    private static List<Bill> billsOf(List<Bill> bills, String number, boolean unpaidOnly) {
        List<Bill> list = new ArrayList<>();
        for (Bill bill : bills) {
            if (bill.number.equals(number) && !(unpaidOnly && bill.paid)) {
                list.add(bill);
            }
        }
        return list;
    }

    private static BigDecimal total(List<Bill> bills) {
        BigDecimal total = BigDecimal.ZERO;
        for (Bill bill : bills) {
            total = total.add(bill.amount);
        }
        return total;
    }
}
