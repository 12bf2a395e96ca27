/*
 * The stand-in portal server's services for fund requests, complaints, commissions and the account profile (see PortalServer).
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class AccountApi {

    /** The keys of the profile in update_user.php's "edu" reply; the seed's "profile" fields in this order, but mobile. */
    static final String[] PROFILE = {"username", "name", "agency_name", "email", "mobile", "alt_mobile", "address",
            "address2", "city", "state", "pincode", "Aadhar", "pan_no", "gst_no", "gender"};
    /** The "kudu" request's parameter names and the profile key each one saves. */
    static final String[][] EDITS = {{"agency_name", "agency_name"}, {"email", "email"}, {"alt_mob", "alt_mobile"},
            {"address", "address"}, {"area", "address2"}, {"city", "city"}, {"state", "state"},
            {"pincode", "pincode"}, {"aadhar", "Aadhar"}, {"pan", "pan_no"}, {"gst", "gst_no"}, {"gender", "gender"}};

    static void register(PortalServer portal) {
        State state = portal.state;
        for (String[] f : state.rows("profile")) {
            State.User user = state.users.get(f[1]);
            int field = 2;
            for (String key : PROFILE) {
                user.profile.put(key, key.equals("mobile") ? user.mobile : f[field++]);
            }
        }
        List<Map<String, String>> fundRequests = new ArrayList<>();
        List<Map<String, String>> complaints = new ArrayList<>();

        // A fund request is recorded for the portal's staff to approve; the wallet is not credited here.
        portal.route(API + "payment_req.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.get("amount").trim());
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                return reply("failed", "Enter a valid amount");
            }
            fundRequests.add(p);
            String id = "FR" + (1000 + fundRequests.size());
            return reply("success", "Fund request " + id + " for \u20b9" + State.money(amount) + " (ref "
                    + p.get("ref_id").trim() + ") sent for approval");
        });

        portal.route(API + "complaint-register.php", (p, path) -> {
            State.User user = state.user(p);
            String txnId = p.get("txn_id").trim();
            for (State.Txn txn : state.transactions) {
                if (txn.user == user && txn.id.equals(txnId)) {
                    complaints.add(p);
                    return reply("success", "Complaint registered for transaction " + txnId
                            + ". Ticket number: CMP" + (5000 + complaints.size()));
                }
            }
            return reply("failed", "No transaction " + txnId + " found in your account");
        });

        portal.route(API + "commissions.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null) {
                return reply("failed", "Unknown user");
            }
            JSONArray list = new JSONArray();
            for (String[] f : state.rows("commission")) {
                if (f[1].equals(user.mobile)) {
                    list.put(new JSONObject().put("operator", state.provider(f[2]).name)
                            .put("commission", f[3] + " %"));
                }
            }
            return reply("success", list);
        });

        // "edu" reads the profile, "kudu" saves the fields the settings screen sends.
        portal.route(API + "update_user.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null || !user.password.equals(p.get("password"))) {
                return reply("failed", "Invalid user details");
            }
            if ("edu".equals(p.get("type"))) {
                JSONObject profile = new JSONObject();
                for (String key : PROFILE) {
                    profile.put(key, user.profile.getOrDefault(key, ""));
                }
                return reply("success", profile.toString());
            }
            if ("kudu".equals(p.get("type"))) {
                for (String[] edit : EDITS) {
                    user.profile.put(edit[1], p.get(edit[0]));
                }
                return reply("success", "Profile updated");
            }
            return reply("failed", "Unknown request type");
        });
    }
}
