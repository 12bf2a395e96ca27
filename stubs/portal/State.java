/*
 * The stand-in portal server's memory (see PortalServer): users and their wallets, operators, transactions,
 * ledger entries, notifications and banks, seeded from stubs/portal/seed.txt.
 */
package portal;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static final String SEED = "stubs/portal/seed.txt";
    /** Takes both forms the app sends: 5-3-2024 and 05-03-2024. */
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public String mobile, password, name, type, fundReq, moneyTransfer, sdsId, gateway, otp;
        public BigDecimal balance;
        /** Profile fields of update_user.php, by the keys its reply uses. */
        public final Map<String, String> profile = new LinkedHashMap<>();
    }

    public static class Provider {
        public String id, type, name, smscode;
    }

    public static class Txn {
        public String id, type, provider, number, result, authCode, stamp, mobile;
        public BigDecimal amount, fee, balance;
        public LocalDate day;
        public User user;

        /** The row of the transaction lists: the 7 keys of latest-transactions and the 12 of the status lists. */
        public JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("type", type).put("ticket", id)
                    .put("serviceprovider", provider).put("mobilenumber", number).put("amount", money(amount))
                    .put("rdate", stamp).put("result", result).put("auth_code", authCode)
                    .put("ret_name", user.name).put("ret_mobile", user.mobile).put("cur_bal", money(balance));
        }
    }

    public static class Entry {
        public String id, type, comment, stamp;
        public BigDecimal credit, debit, balance;
        public LocalDate day;
        public User user;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Provider> providers = new ArrayList<>();
    public final List<Txn> transactions = new ArrayList<>();
    public final List<Entry> ledger = new ArrayList<>();
    public final List<String> notifications = new ArrayList<>();
    public final Map<String, String> banks = new LinkedHashMap<>();
    /** Every seed line, split on "|", by its first field: endpoints read their own kinds from here. */
    public final Map<String, List<String[]>> seed = new LinkedHashMap<>();
    private int nextId = 1001;

    public static State seeded() throws IOException {
        State state = new State();
        for (String line : Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                state.seed.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        for (String[] f : state.rows("user")) {
            User user = new User();
            user.mobile = f[1];
            user.password = f[2];
            user.name = f[3];
            user.type = f[4];
            user.fundReq = f[5];
            user.moneyTransfer = f[6];
            user.sdsId = f[7];
            user.gateway = f[8];
            user.balance = new BigDecimal(f[9]);
            state.users.put(user.mobile, user);
        }
        for (String[] f : state.rows("provider")) {
            Provider provider = new Provider();
            provider.id = f[1];
            provider.type = f[2];
            provider.name = f[3];
            provider.smscode = f[4];
            state.providers.add(provider);
        }
        for (String[] f : state.rows("txn")) {
            Txn txn = new Txn();
            txn.id = String.valueOf(state.nextId++);
            txn.user = state.users.get(f[1]);
            txn.mobile = txn.user.mobile;
            txn.day = LocalDate.now().minusDays(Integer.parseInt(f[2]));
            txn.stamp = txn.day.atTime(10, 30).format(STAMP);
            txn.type = f[3];
            txn.provider = f[4];
            txn.number = f[5];
            txn.amount = new BigDecimal(f[6]);
            txn.fee = BigDecimal.ZERO;
            txn.balance = txn.user.balance;
            txn.result = f[7];
            txn.authCode = "OP" + txn.id;
            state.transactions.add(txn);
        }
        for (String[] f : state.rows("bank")) {
            state.banks.put(f[1], f[2]);
        }
        for (String[] f : state.rows("notification")) {
            state.notifications.add(f[1]);
        }
        return state;
    }

    public List<String[]> rows(String kind) {
        return seed.getOrDefault(kind, new ArrayList<>());
    }

    /** The user a request names: user_name (the SHA-1 of the mobile), else username, else user_mob. */
    public User user(Map<String, String> params) {
        for (String key : new String[]{"user_name", "username", "user_mob"}) {
            String value = params.get(key);
            for (User user : users.values()) {
                if (value != null && (value.equals(sha1(user.mobile)) || value.equals(user.mobile))) {
                    return user;
                }
            }
        }
        return null;
    }

    public Provider provider(String id) {
        for (Provider provider : providers) {
            if (provider.id.equals(id)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Debits amount plus fee from the user's wallet and records the transaction and its ledger entry.
     * Returns null, debiting nothing, when the balance does not cover it.
     */
    public Txn charge(User user, String type, String provider, String number, BigDecimal amount, BigDecimal fee) {
        BigDecimal total = amount.add(fee);
        if (total.signum() <= 0 || total.compareTo(user.balance) > 0) {
            return null;
        }
        user.balance = user.balance.subtract(total);
        Txn txn = new Txn();
        txn.id = String.valueOf(nextId++);
        txn.type = type;
        txn.provider = provider;
        txn.number = number;
        txn.amount = amount;
        txn.fee = fee;
        txn.balance = user.balance;
        txn.result = "Success";
        txn.authCode = "OP" + txn.id;
        txn.user = user;
        txn.mobile = user.mobile;
        LocalDateTime now = LocalDateTime.now();
        txn.day = now.toLocalDate();
        txn.stamp = now.format(STAMP);
        transactions.add(txn);
        entry(user, "Debit", type + " " + provider + " " + number + " (txn " + txn.id + ")", BigDecimal.ZERO, total);
        return txn;
    }

    /** Adds a ledger entry with the user's balance after it. */
    public Entry entry(User user, String type, String comment, BigDecimal credit, BigDecimal debit) {
        Entry entry = new Entry();
        entry.id = String.valueOf(ledger.size() + 1);
        entry.type = type;
        entry.comment = comment;
        entry.credit = credit;
        entry.debit = debit;
        entry.balance = user.balance;
        entry.user = user;
        LocalDateTime now = LocalDateTime.now();
        entry.day = now.toLocalDate();
        entry.stamp = now.format(STAMP);
        ledger.add(entry);
        return entry;
    }

    /** A fresh six-digit code, "sent" by printing it as an SMS gateway would. */
    public static String sendOtp(String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("SMS to " + mobile + ": OTP: " + otp);
        return otp;
    }

    public static LocalDate day(String text) {
        return LocalDate.parse(text.trim(), DAY);
    }

    public static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
