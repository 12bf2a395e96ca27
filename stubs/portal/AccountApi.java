/*
 * The stand-in portal server's services for fund requests, complaints, commissions and the account profile (see PortalServer).
 */
package portal;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class AccountApi {

    static void register(PortalServer portal) {
        State state = portal.state;
    }
}
