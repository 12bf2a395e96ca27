/*
 * The stand-in portal server's services for money transfer through both gateways (see PortalServer).
 * ret-commission.php names the user's gateway and previews the fee; money_transfer_v2.php ("yapay") and
 * money_transfer_accu.php ("accupay") keep remitters and their beneficiaries, open a remitter's session
 * with an OTP that is printed as an SMS, and send transfers that debit the wallet by amount and fee.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class MoneyApi {

    /** The monthly limit a remitter gets when first seen. */
    private static final BigDecimal NEW_REMITTER_LIMIT = new BigDecimal("25000.00");
    private static final String RUPEE = "\u20B9";

    /** A sender of money transfers with the beneficiaries saved for that sender; a new one has no name yet. */
    static class Remitter {
        String mobile, name;
        BigDecimal limit;
        final List<Beneficiary> beneficiaries = new ArrayList<>();
    }

    static class Beneficiary {
        String id, name, account, ifsc, mobile, address;
    }

    /** A remitter's session, opened by getbeneficiary or send_otp, until its transfer is sent. */
    static class Session {
        String id, key, otp;
        State.User user;
        Remitter remitter;
        /** Set once the OTP and remitter name have been checked. */
        boolean verified;
        /** The beneficiary a "yapay" enrolment added or chose, which a transfer with dmr_bid "0" pays. */
        Beneficiary enrolled;
    }

    private final State state;
    private final Map<String, Remitter> remitters = new LinkedHashMap<>();
    /** Holder names by account number. */
    private final Map<String, String> holders = new HashMap<>();
    /** Open sessions by their key. */
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextBeneficiary = 1, nextSession = 1;

    private MoneyApi(State state) {
        this.state = state;
        for (String[] f : state.rows("mtremitter")) {
            Remitter remitter = new Remitter();
            remitter.mobile = f[1];
            remitter.name = f[2];
            remitter.limit = new BigDecimal(f[3]);
            remitters.put(remitter.mobile, remitter);
        }
        for (String[] f : state.rows("mtbene")) {
            Beneficiary beneficiary = new Beneficiary();
            beneficiary.id = f[2];
            beneficiary.name = f[3];
            beneficiary.account = f[4];
            beneficiary.ifsc = f[5];
            beneficiary.mobile = f[6];
            beneficiary.address = f[7];
            remitters.get(f[1]).beneficiaries.add(beneficiary);
            nextBeneficiary = Math.max(nextBeneficiary, Integer.parseInt(f[2]) + 1);
        }
        for (String[] f : state.rows("mtaccount")) {
            holders.put(f[1], f[2]);
        }
    }

    static void register(PortalServer portal) {
        State state = portal.state;
        MoneyApi money = new MoneyApi(state);

        // request_type "gateway" names the user's gateway; otherwise amount and sds preview the fee.
        portal.route(API + "ret-commission.php", (p, path) -> {
            if ("gateway".equals(p.get("request_type"))) {
                State.User user = state.user(p);
                return user == null ? reply("failed", "Unknown user") : reply("success", user.gateway);
            }
            String[] scheme = money.scheme(p.get("sds"));
            BigDecimal amount = amount(p.get("amount"));
            if (scheme == null) {
                return reply("failed", "No money transfer fees for scheme " + p.get("sds"));
            }
            if (amount == null) {
                return reply("failed", "Enter a valid amount");
            }
            BigDecimal fee = fee(scheme, amount);
            return reply("success", "Amount " + RUPEE + State.money(amount) + " + fee " + RUPEE + State.money(fee)
                    + ": " + RUPEE + State.money(amount.add(fee)) + " will be debited from your wallet.");
        });

        portal.route(API + "money_transfer_v2.php", (p, path) -> {
            State.User user = state.user(p);
            String type = p.get("req_type");
            JSONObject refused = refuse(user, "yapay");
            if (refused != null || "get_bank_details".equals(type)) {
                return refused != null ? refused : reply("success", money.banks());
            }
            if ("getbeneficiary".equals(type)) {
                refused = unfit(p);
                if (refused != null) {
                    return refused;
                }
                Session session = money.open(user, p.get("customer_number"));
                JSONArray records = new JSONArray();
                for (Beneficiary b : session.remitter.beneficiaries) {
                    records.put(new JSONObject().put("bid", b.id).put("beneficiaryName", b.name)
                            .put("beneficiaryAccountNo", b.account).put("beneficiaryIFSC", b.ifsc)
                            .put("beneficiaryAddress", b.address).put("beneficiaryMobile", b.mobile));
                }
                return reply("success", "OTP sent to " + session.remitter.mobile).put("id", session.id)
                        .put("session", session.key).put("records", records);
            }
            Session session = money.session(user, p);
            if (session == null) {
                return reply("failed", "Session expired, start again");
            }
            switch (String.valueOf(type)) {
                case "authenticate":
                    refused = verify(session, p);
                    return refused != null ? refused : reply("success", "Remitter verified");
                case "enrolment":
                    Beneficiary b;
                    String text;
                    if ("0".equals(p.get("dmr_bid"))) {
                        b = money.add(session.remitter, p.get("dmr_name"), p.get("dmr_acc"), p.get("dmr_ifsc"),
                                session.remitter.mobile, p.get("dmr_address"));
                        text = "Beneficiary " + b.name + " added";
                    } else {
                        b = find(session.remitter, p.get("dmr_bid"));
                        if (b == null) {
                            return reply("failed", "No such beneficiary");
                        }
                        text = "Beneficiary " + b.name + " chosen";
                    }
                    session.enrolled = b;
                    return reply("success", text + ". Enter the remitter's OTP to send the money.");
                case "transfer":
                    if (!session.verified) {
                        return reply("failed", "Verify the remitter's OTP first");
                    }
                    b = "0".equals(p.get("dmr_bid")) ? session.enrolled : find(session.remitter, p.get("dmr_bid"));
                    return b == null ? reply("failed", "Choose a beneficiary") : money.send(session, b, p);
                default:
                    return reply("failed", "Unknown request " + type);
            }
        });

        portal.route(API + "money_transfer_accu.php", (p, path) -> {
            State.User user = state.user(p);
            String type = p.get("req_type");
            JSONObject refused = refuse(user, "accupay");
            if (refused != null || "get_bank_details".equals(type)) {
                return refused != null ? refused : reply("success", money.banks());
            }
            if ("send_otp".equals(type)) {
                refused = unfit(p);
                if (refused != null) {
                    return refused;
                }
                Session session = money.open(user, p.get("customer_number"));
                return reply("success", "OTP sent to " + session.remitter.mobile).put("id", session.id)
                        .put("session", session.key);
            }
            Session session = money.session(user, p);
            if (session == null) {
                return reply("failed", "Session expired, start again");
            }
            if ("verify_otp".equals(type)) {
                refused = verify(session, p);
                return refused != null ? refused : reply("success", "Remitter verified")
                        .put("remitter_name", session.remitter.name)
                        .put("remitter_limit", State.money(session.remitter.limit))
                        .put("records", accuRecords(session.remitter));
            }
            if (!session.verified) {
                return reply("failed", "Verify the remitter's OTP first");
            }
            String[] scheme = money.scheme(user.sdsId);
            if (scheme == null) {
                return reply("failed", "No money transfer fees for your scheme");
            }
            switch (String.valueOf(type)) {
                case "make_trans":
                    if ("new".equals(p.get("dmr_bid"))) {
                        Beneficiary b = money.add(session.remitter, p.get("dmr_name"), p.get("dmr_acc"),
                                p.get("dmr_ifsc"), p.get("bene_phone"), p.get("dmr_address"));
                        return reply("success", "Beneficiary " + b.name + " added").put("bene_id", b.id)
                                .put("records", accuRecords(session.remitter));
                    }
                    Beneficiary b = find(session.remitter, p.get("dmr_bid"));
                    return b == null ? reply("failed", "No such beneficiary") : money.send(session, b, p);
                case "verification_charge":
                    return reply("success", "Verifying account " + p.get("dmr_acc") + " costs " + RUPEE
                            + State.money(new BigDecimal(scheme[4])) + " from your wallet.");
                case "account_verification":
                    String holder = money.holders.get(p.get("dmr_acc"));
                    if (holder == null) {
                        return reply("failed", "Account " + p.get("dmr_acc") + " not found");
                    }
                    if (state.charge(user, "Account Verification", holder, p.get("dmr_acc"),
                            new BigDecimal(scheme[4]), BigDecimal.ZERO) == null) {
                        return reply("failed", "Insufficient balance for the verification charge");
                    }
                    return reply("success", "Account " + p.get("dmr_acc") + " belongs to " + holder)
                            .put("bene_name", holder);
                case "unlink":
                    b = find(session.remitter, p.get("dmr_bid"));
                    if (b == null) {
                        return reply("failed", "No such beneficiary");
                    }
                    session.remitter.beneficiaries.remove(b);
                    return reply("success", "Beneficiary " + b.name + " removed")
                            .put("records", accuRecords(session.remitter));
                default:
                    return reply("failed", "Unknown request " + type);
            }
        });
    }

    /** The refusal of an unknown user or of a user whose gateway is the other one (provider "changed"), or null. */
    private static JSONObject refuse(State.User user, String gateway) throws Exception {
        if (user == null) {
            return reply("failed", "Unknown user");
        }
        return gateway.equals(user.gateway) ? null
                : reply("failed", "Your money transfer now goes through " + user.gateway).put("provider", "changed");
    }

    private JSONArray banks() throws Exception {
        JSONArray banks = new JSONArray();
        for (String[] f : state.rows("mtbank")) {
            banks.put(new JSONObject().put("bankcode", f[1]).put("bankname", f[2]).put("ifsc", f[3]));
        }
        return banks;
    }

    /** The refusal of a session for a remitter mobile that is not 10 digits or an amount that is not positive, or null. */
    private static JSONObject unfit(Map<String, String> p) {
        String mobile = p.get("customer_number");
        if (mobile == null || !mobile.matches("[0-9]{10}")) {
            return reply("failed", "Enter a valid remitter mobile");
        }
        return amount(p.get("amount")) == null ? reply("failed", "Enter a valid amount") : null;
    }

    /** Opens a session for the remitter's mobile and sends its OTP; a new mobile becomes a remitter without a name. */
    private Session open(State.User user, String mobile) {
        Remitter remitter = remitters.get(mobile);
        if (remitter == null) {
            remitter = new Remitter();
            remitter.mobile = mobile;
            remitter.limit = NEW_REMITTER_LIMIT;
            remitters.put(mobile, remitter);
        }
        Session session = new Session();
        session.id = String.valueOf(nextSession++);
        session.key = UUID.randomUUID().toString().replace("-", "");
        session.user = user;
        session.remitter = remitter;
        session.otp = State.sendOtp(mobile);
        sessions.put(session.key, session);
        return session;
    }

    /** The user's open session that dmr_session, dmr_id and customer_number name, or null. */
    private Session session(State.User user, Map<String, String> p) {
        Session session = sessions.get(p.get("dmr_session"));
        if (session == null || session.user != user || !session.id.equals(p.get("dmr_id"))
                || !session.remitter.mobile.equals(p.get("customer_number"))) {
            return null;
        }
        return session;
    }

    /** Checks the OTP and the remitter's name (a new remitter takes the name given): the failure, or null. */
    private static JSONObject verify(Session session, Map<String, String> p) {
        if (!session.otp.equals(p.get("dmr_otp_number"))) {
            return reply("failed", "Invalid OTP");
        }
        String name = String.valueOf(p.get("rmtt_name")).trim();
        Remitter remitter = session.remitter;
        if (remitter.name == null) {
            remitter.name = name;
        } else if (!remitter.name.equalsIgnoreCase(name)) {
            return reply("failed", "Remitter name does not match the one registered for " + remitter.mobile);
        }
        session.verified = true;
        return null;
    }

    private Beneficiary add(Remitter remitter, String name, String account, String ifsc, String mobile, String address) {
        Beneficiary b = new Beneficiary();
        b.id = String.valueOf(nextBeneficiary++);
        b.name = name;
        b.account = account;
        b.ifsc = ifsc;
        b.mobile = mobile;
        b.address = address;
        remitter.beneficiaries.add(b);
        return b;
    }

    /** Debits the wallet by the amount and the scheme's fee and records the transfer; the session then closes. */
    private JSONObject send(Session session, Beneficiary b, Map<String, String> p) {
        String[] scheme = scheme(session.user.sdsId);
        BigDecimal amount = amount(p.get("amount"));
        if (scheme == null || amount == null) {
            return reply("failed", scheme == null ? "No money transfer fees for your scheme" : "Enter a valid amount");
        }
        BigDecimal fee = fee(scheme, amount);
        State.Txn txn = state.charge(session.user, "Money Transfer", b.name, b.account, amount, fee);
        if (txn == null) {
            return reply("failed", "Insufficient balance: " + RUPEE + State.money(amount.add(fee)) + " needed, "
                    + RUPEE + State.money(session.user.balance) + " in your wallet");
        }
        sessions.remove(session.key);
        return reply("success", RUPEE + State.money(amount) + " sent to " + b.name + " (A/c " + b.account
                + "), transaction " + txn.id + ", fee " + RUPEE + State.money(fee));
    }

    /** The mtfee row of an sds id: percent, minimum fee and verification charge; null when there is none. */
    private String[] scheme(String sds) {
        for (String[] f : state.rows("mtfee")) {
            if (f[1].equals(sds)) {
                return f;
            }
        }
        return null;
    }

    private static BigDecimal fee(String[] scheme, BigDecimal amount) {
        BigDecimal fee = amount.multiply(new BigDecimal(scheme[2])).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        return fee.max(new BigDecimal(scheme[3]));
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Beneficiary find(Remitter remitter, String id) {
        for (Beneficiary b : remitter.beneficiaries) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static JSONArray accuRecords(Remitter remitter) throws Exception {
        JSONArray records = new JSONArray();
        for (Beneficiary b : remitter.beneficiaries) {
            records.put(new JSONObject().put("bene_id", b.id).put("bene_name", b.name).put("bene_acount", b.account)
                    .put("bene_ifsc", b.ifsc).put("bene_phone", b.mobile));
        }
        return records;
    }
}
