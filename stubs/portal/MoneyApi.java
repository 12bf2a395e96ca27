/*
 * The stand-in portal server's services for money transfer through both gateways (see PortalServer).
 */
package portal;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class MoneyApi {

    static void register(PortalServer portal) {
        State state = portal.state;
    }
}
