/*
 * The stand-in portal server's services for mobile, postpaid and DTH recharge, plans, transaction lists, ledger and dashboard (see PortalServer).
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class RechargeApi {

    /** Provider types this section recharges: prepaid, postpaid, DTH. */
    private static final String RECHARGE_TYPES = "123";
    private static final String RECHARGE = "Recharge";

    static void register(PortalServer portal) {
        State state = portal.state;
        ledgerHistory(state);

        // Operator check of a mobile number (by its first five digits), DTH customer details and DTH heavy refresh.
        portal.route(API + "check-operator-new.php", (p, path) -> {
            String type = p.getOrDefault("req_type", "");
            String number = p.getOrDefault("mobile", "");
            if (type.equals("check_operator")) {
                String[] prefix = number.length() < 5 ? null : find(state.rows("prefix"), 1, number.substring(0, 5));
                State.Provider provider = prefix == null ? null : state.provider(prefix[2]);
                if (provider == null) {
                    return reply("failed", "No operator known for " + number);
                }
                String[] master = find(state.rows("opmaster"), 1, provider.id);
                String[] circle = find(state.rows("circle"), 1, prefix[3]);
                return reply("success", provider.name).put("circle", prefix[3]).put("api", master[2])
                        .put("opMasterID", Integer.parseInt(master[3])).put("circleMasterId", circle[2]);
            }
            if (type.equals("dth_info") || type.equals("heavy_refresh")) {
                String[] customer = find(state.rows("dthcustomer"), 1, number);
                State.Provider provider = state.provider(p.get("operator_id"));
                if (customer == null || provider == null || !customer[2].equals(provider.id)) {
                    String error = "No " + (provider == null ? "DTH" : provider.name) + " customer with number " + number;
                    return type.equals("dth_info") ? reply("failed", error).put("customer_info", error) : reply("failed", error);
                }
                if (type.equals("dth_info")) {
                    return reply("success", "Customer found").put("customer_info", "Name: " + customer[3]
                            + "\nPlan: " + customer[4] + " (\u20B9" + customer[5] + " a month)"
                            + "\nBalance: \u20B9" + customer[6] + "\nStatus: " + customer[7]);
                }
                return "Active".equals(customer[7])
                        ? reply("success", "Heavy refresh sent to " + provider.name + " " + number
                                + ": channels return within 15 minutes")
                        : reply("failed", provider.name + " " + number + " is " + customer[7] + ": recharge it first");
            }
            return reply("failed", "Unknown request type " + type);
        });

        // Prepaid, postpaid and DTH recharge: debits the wallet, recording the transaction and its ledger entry;
        // an amount above the balance is refused.
        portal.route(API + "recharge.php", (p, path) -> {
            State.User user = state.user(p);
            State.Provider provider = state.provider(p.get("service_provider"));
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            if (provider == null || RECHARGE_TYPES.indexOf(provider.type) < 0) {
                return reply("failed", "Unknown operator " + p.get("service_provider"));
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.getOrDefault("amount", ""));
            } catch (NumberFormatException e) {
                return reply("failed", "Invalid amount " + p.get("amount"));
            }
            String number = p.getOrDefault("recharge_number", "");
            State.Txn txn = state.charge(user, RECHARGE, provider.name, number, amount, BigDecimal.ZERO);
            if (txn == null) {
                return reply("failed", "Recharge of \u20B9" + State.money(amount) + " to " + number
                        + " refused: your balance is \u20B9" + State.money(user.balance));
            }
            return reply("success", "<b>Recharge successful</b><br>" + provider.name + " " + number + " \u20B9"
                    + State.money(amount) + "<br>Transaction ID " + txn.id + ", balance \u20B9" + State.money(user.balance));
        });

        // The plans service: rest/plans/<operator master id>/<circle master id>/Mobile
        portal.route("rest/plans/", (p, path) -> {
            String[] part = path.split("/");
            return part.length > 3 ? plans(state, part[2], part[3]) : plans(state, "", "");
        });
        // URLS.planLink, the plans of the other plan APIs by operator id: rest/plan-list.php?op_name=&mobile=&plansApi=
        portal.route("rest/plan-list.php", (p, path) -> plans(state, p.get("plansApi"), p.get("op_name")));

        // The user's newest 25 transactions, newest first.
        portal.route(API + "latest-transactions.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            JSONArray rows = new JSONArray();
            List<State.Txn> txns = transactions(state, user);
            for (int i = txns.size() - 1; i >= 0 && rows.length() < 25; i--) {
                rows.put(txns.get(i).toJson());
            }
            return rows.length() == 0 ? reply("failed", "No transactions yet") : reply("success", rows);
        });

        // Transactions of a date range with a result filter (the status spinner's entries; "All" takes every one).
        portal.route(API + "comon-transaction-status.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            LocalDate from, to;
            try {
                from = State.day(p.getOrDefault("from", ""));
                to = State.day(p.getOrDefault("to", ""));
            } catch (DateTimeParseException e) {
                return reply("failed", "Invalid date");
            }
            String filter = p.getOrDefault("filter_type", "All");
            JSONArray rows = new JSONArray();
            List<State.Txn> txns = transactions(state, user);
            for (int i = txns.size() - 1; i >= 0; i--) {
                State.Txn txn = txns.get(i);
                if (!txn.day.isBefore(from) && !txn.day.isAfter(to)
                        && (filter.equalsIgnoreCase("All") || filter.equalsIgnoreCase(txn.result))) {
                    rows.put(txn.toJson());
                }
            }
            return rows.length() == 0
                    ? reply("failed", "No " + (filter.equalsIgnoreCase("All") ? "" : filter + " ")
                            + "transactions from " + p.get("from") + " to " + p.get("to"))
                    : reply("success", rows);
        });

        // Search by transaction id, recharged number or retailer mobile.
        portal.route(API + "transaction-status_old.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            String key = p.getOrDefault("txn_no", "").trim();
            JSONArray rows = new JSONArray();
            List<State.Txn> txns = transactions(state, user);
            for (int i = txns.size() - 1; i >= 0; i--) {
                State.Txn txn = txns.get(i);
                if (!key.isEmpty() && (key.equals(txn.id) || key.equals(txn.number) || key.equals(txn.mobile))) {
                    rows.put(txn.toJson());
                }
            }
            return rows.length() == 0 ? reply("failed", "No transaction found for " + key) : reply("success", rows);
        });

        // Ledger entries of a date range, oldest first, of one type (the ledger spinner's entries; "All" takes every one).
        portal.route(API + "ledger-report-new.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            LocalDate from, to;
            try {
                from = State.day(p.getOrDefault("from", ""));
                to = State.day(p.getOrDefault("to", ""));
            } catch (DateTimeParseException e) {
                return reply("failed", "Invalid date");
            }
            String type = p.getOrDefault("txn_type", "All");
            JSONArray rows = new JSONArray();
            for (State.Entry entry : state.ledger) {
                if (entry.user == user && !entry.day.isBefore(from) && !entry.day.isAfter(to)
                        && (type.equalsIgnoreCase("All") || type.equalsIgnoreCase(entry.type))) {
                    rows.put(new JSONObject().put("id", entry.id).put("type", entry.type).put("comment", entry.comment)
                            .put("debit", State.money(entry.debit)).put("credit", State.money(entry.credit))
                            .put("date", entry.stamp).put("balance", State.money(entry.balance)));
                }
            }
            return rows.length() == 0
                    ? reply("failed", "No ledger entries from " + p.get("from") + " to " + p.get("to"))
                    : reply("success", rows);
        });

        // Successful recharges today, yesterday and in the last seven days as "count~sales"; users registered
        // under a distributor.
        portal.route(API + "app_dash.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            LocalDate today = LocalDate.now();
            JSONObject rech = new JSONObject().put("today_info", sales(state, user, today, today))
                    .put("yesterday_info", sales(state, user, today.minusDays(1), today.minusDays(1)))
                    .put("lastweek_info", sales(state, user, today.minusDays(6), today));
            int total = 0, todays = 0, yesterdays = 0, lastweek = 0;
            for (String[] f : state.rows("downline")) {
                if (f[1].equals(user.mobile)) {
                    int ago = Integer.parseInt(f[3]);
                    total++;
                    todays += ago == 0 ? 1 : 0;
                    yesterdays += ago == 1 ? 1 : 0;
                    lastweek += ago < 7 ? 1 : 0;
                }
            }
            JSONObject reg = new JSONObject().put("total_register", total).put("today_register", todays)
                    .put("yesterday_register", yesterdays).put("lastweek_register", lastweek);
            return reply("success", "Dashboard").put("rech_info", rech.toString()).put("reg_info", reg.toString());
        });

        // The wallet's day from the ledger: opening balance, credits, debits (sales), commission credits, closing
        // balance and its difference from the opening one.
        portal.route("portal/ws/users_overall_report.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            LocalDate day;
            try {
                day = State.day(p.getOrDefault("selected_date", ""));
            } catch (DateTimeParseException e) {
                return reply("failed", "Invalid date");
            }
            BigDecimal closing = user.balance, credits = BigDecimal.ZERO, debits = BigDecimal.ZERO, commission = BigDecimal.ZERO;
            for (State.Entry entry : state.ledger) {
                if (entry.user == user && entry.day.isAfter(day)) {
                    closing = closing.subtract(entry.credit).add(entry.debit);
                } else if (entry.user == user && entry.day.equals(day) && "Commission".equals(entry.type)) {
                    commission = commission.add(entry.credit);
                    debits = debits.add(entry.debit);
                } else if (entry.user == user && entry.day.equals(day)) {
                    credits = credits.add(entry.credit);
                    debits = debits.add(entry.debit);
                }
            }
            BigDecimal opening = closing.subtract(credits).subtract(commission).add(debits);
            JSONObject report = new JSONObject().put("opening_bal", State.money(opening))
                    .put("amt_transfered", State.money(credits)).put("sales_amount", State.money(debits))
                    .put("tot_comm", State.money(commission)).put("customers_closed_bal", State.money(closing))
                    .put("difference", State.money(closing.subtract(opening)));
            return reply("success", report.toString());
        });
    }

    /** The user's transactions, oldest first. */
    private static List<State.Txn> transactions(State state, State.User user) {
        List<State.Txn> list = new ArrayList<>();
        for (State.Txn txn : state.transactions) {
            if (txn.user == user) {
                list.add(txn);
            }
        }
        list.sort(Comparator.comparing(txn -> LocalDateTime.parse(txn.stamp, State.STAMP)));
        return list;
    }

    /** "count~sales" of the user's successful recharges from one day to another. */
    private static String sales(State state, State.User user, LocalDate from, LocalDate to) {
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (State.Txn txn : transactions(state, user)) {
            if (RECHARGE.equals(txn.type) && "Success".equals(txn.result) && !txn.day.isBefore(from) && !txn.day.isAfter(to)) {
                count++;
                sum = sum.add(txn.amount);
            }
        }
        return count + "~" + State.money(sum);
    }

    /** The "plan" rows whose first two fields are key1 and key2, as the plans services answer them. */
    private static JSONObject plans(State state, String key1, String key2) throws Exception {
        JSONArray plans = new JSONArray();
        for (String[] f : state.rows("plan")) {
            if (f[1].equals(key1) && f[2].equals(key2)) {
                plans.put(new JSONObject().put("name", f[3]).put("amount", f[4]).put("talktime", f[5])
                        .put("status", f[6]).put("validity", f[7]).put("description", f[8]));
            }
        }
        return new JSONObject().put("ALL_RECHARGE_PLANS", plans);
    }

    private static String[] find(List<String[]> rows, int field, String value) {
        for (String[] f : rows) {
            if (f[field].equals(value)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Puts the seeded history in the ledger: the "walletcredit" rows and a debit for each successful seeded
     * transaction, oldest first, with running balances that end at the user's balance.
     */
    private static void ledgerHistory(State state) {
        Map<State.Entry, State.Txn> history = new LinkedHashMap<>();
        for (String[] f : state.rows("walletcredit")) {
            State.User user = state.users.get(f[1]);
            LocalDate day = LocalDate.now().minusDays(Integer.parseInt(f[2]));
            history.put(entry(user, day.atTime(9, 0).format(State.STAMP), "Credit", f[4], new BigDecimal(f[3]), BigDecimal.ZERO), null);
        }
        for (State.Txn txn : state.transactions) {
            if ("Success".equals(txn.result)) {
                history.put(entry(txn.user, txn.stamp, "Debit", txn.type + " " + txn.provider + " " + txn.number
                        + " (txn " + txn.id + ")", BigDecimal.ZERO, txn.amount), txn);
            }
        }
        List<State.Entry> entries = new ArrayList<>(history.keySet());
        entries.sort(Comparator.comparing(entry -> LocalDateTime.parse(entry.stamp, State.STAMP)));
        for (State.User user : state.users.values()) {
            BigDecimal balance = user.balance;
            for (State.Entry entry : entries) {
                if (entry.user == user) {
                    balance = balance.subtract(entry.credit).add(entry.debit);
                }
            }
            for (State.Entry entry : entries) {
                if (entry.user == user) {
                    balance = balance.add(entry.credit).subtract(entry.debit);
                    entry.balance = balance;
                    if (history.get(entry) != null) {
                        history.get(entry).balance = balance;
                    }
                }
            }
        }
        for (State.Entry entry : entries) {
            entry.id = String.valueOf(state.ledger.size() + 1);
            state.ledger.add(entry);
        }
    }

    private static State.Entry entry(State.User user, String stamp, String type, String comment, BigDecimal credit, BigDecimal debit) {
        State.Entry entry = new State.Entry();
        entry.user = user;
        entry.stamp = stamp;
        entry.day = LocalDateTime.parse(stamp, State.STAMP).toLocalDate();
        entry.type = type;
        entry.comment = comment;
        entry.credit = credit;
        entry.debit = debit;
        return entry;
    }
}
