/*
 * The stand-in portal server's services for mobile, postpaid and DTH recharge, plans, transaction lists, ledger and dashboard (see PortalServer).
 */
package portal;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class RechargeApi {

    static void register(PortalServer portal) {
        State state = portal.state;
    }
}
