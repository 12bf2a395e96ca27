/*
 * The stand-in portal server's services for sign-in, OTP and the home screen (see PortalServer).
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class HomeApi {

    static void register(PortalServer portal) {
        State state = portal.state;

        portal.route(API + "secure_login.php", (p, path) -> {
            State.User user = state.users.get(p.get("user_mob"));
            if (user == null || !user.password.equals(p.get("password"))
                    || !State.sha1(user.mobile).equals(p.get("user_name"))) {
                return reply("failed", "Invalid mobile number or password");
            }
            user.otp = State.sendOtp(user.mobile);
            return reply("success", "OTP sent to " + user.mobile).put("name", user.name)
                    .put("user_type", user.type).put("fund_req", user.fundReq)
                    .put("money_transfer", user.moneyTransfer).put("sds_id", user.sdsId);
        });

        portal.route(API + "otp-process.php", (p, path) -> {
            State.User user = state.user(p);
            if (user == null || user.otp == null || !user.otp.equals(p.get("otp"))) {
                return reply("failed", "Invalid OTP");
            }
            user.otp = null;
            return reply("success", "Welcome " + user.name);
        });

        portal.route(API + "get-balance.php", (p, path) -> {
            State.User user = state.user(p);
            return user == null ? reply("failed", "Unknown user") : reply("success", State.money(user.balance));
        });

        // A GET is the app's reachability check; a POST lists the notifications' texts.
        portal.route(API + "notifications.php", (p, path) -> reply("success", new JSONArray(state.notifications)));

        portal.route(API + "service-providers.php", (p, path) -> {
            JSONArray list = new JSONArray();
            for (State.Provider provider : state.providers) {
                list.put(new JSONObject().put("id", provider.id).put("type", provider.type)
                        .put("name", provider.name).put("smscode", provider.smscode));
            }
            return reply("success", list).put("version", String.valueOf(state.providers.size()));
        });

        portal.route(API + "get-bank-details.php", (p, path) -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> bank : state.banks.entrySet()) {
                list.put(new JSONObject().put("id", bank.getKey()).put("name", bank.getValue()));
            }
            return reply("success", list);
        });

        portal.route(API + "check-engine.php", (p, path) -> "test".equals(p.get("key_pwd"))
                ? reply("success", "Engine running").put("version", String.valueOf(state.providers.size()))
                : reply("failed", "Wrong key"));
    }
}
