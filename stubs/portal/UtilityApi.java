/*
 * The stand-in portal server's services for utility bills and TNEB electricity bills (see PortalServer).
 */
package portal;

import static portal.PortalServer.API;
import static portal.PortalServer.reply;

class UtilityApi {

    static void register(PortalServer portal) {
        State state = portal.state;
    }
}
