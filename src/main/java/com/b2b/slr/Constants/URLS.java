/*
 * Holds every endpoint address the app calls, each built once when the class initialises. The
 * optional server setting picks the base: when it is set, it replaces host and the three operator
 * and plan links; otherwise fixed addresses are used. Every other link is host plus a fixed portal
 * path. Callers read these public static strings directly and need no instance, except for
 * BANK_DETAILS at the end.
 */
package com.b2b.slr.Constants;

/**
 * our server urls to call api's servers in it.
 * External servers to call also mentioned here.
 */
public class URLS {

    /**
     * The setting slr.server (a system property, e.g. http://127.0.0.1:8080/) points host, the two
     * absolute links below and planLink at that server instead, such as the stand-in portal server in stubs/.
     */
    private static final String server = System.getProperty("slr.server");

    /**
     * Must end with "/" because every path below is appended with no separator. It must stay
     * declared before the links: static fields initialise in textual order, so links above it would be built
     * from null.
     */
    public static String host                       = server != null ? server : "https://www.portal-host.example/";


    /**
     * Unlike the links further down, these three are not built from host; without the server
     * setting they point at a fixed external operator-mapping and plans service, and with it they
     * share the server's base.
     */
    public static String operatorCheckLink          = server != null ? server + "rest/operators/mapping/V/" : "https://www.freecharge.in/rest/operators/mapping/V/";
    public static String operatorplanschecklink     = server != null ? server + "rest/plans/" : "https://www.freecharge.in/rest/plans/";
    public static String planLink                   = server != null ? server + "rest/plan-list.php" : "";
	public static String operatorCheckLinkReal          = host+"portal/ws2_api-v1/check-operator-new.php";
    public static String checkstatus                = host+"portal/ws2_api-v1/check-status.php";
    public static String loginLink                  = host+"portal/ws2_api-v1/secure_login.php";
    public static String userWalletBalLink          = host+"portal/ws2_api-v1/get-balance.php";
    public static String latestTransactionsLink     = host+"portal/ws2_api-v1/latest-transactions.php";
    public static String changePasswordLink         = host+"portal/ws2_api-v1/change-password.php";
    public static String userRegistterLink          = host+"portal/ws2_api-v1/user-register.php";
    public static String rechargeLink               = host+"portal/ws2_api-v1/recharge.php";
    public static String updateBalance              = host+"portal/ws2_api-v1/update-balance.php";
    public static String serviceProvidersLink       = host+"portal/ws2_api-v1/service-providers.php";
    public static String newsNotifLink              = host+"portal/ws2_api-v1/notifications.php";
    public static String commissionsLink            = host+"portal/ws2_api-v1/commissions.php";
    public static String complainsType              = host+"portal/ws2_api-v1/complaints-type.php";
    public static String complainRegister           = host+"portal/ws2_api-v1/complaint-register.php";
    public static String complainappRegister        = host+"portal/ws2_api-v1/appcomplaint.php";
    public static String complainStatusLink         = host+"portal/ws2_api-v1/complaint-status.php";
    public static String getSubUsersLink            = host+"portal/ws2_api-v1/get-childs.php";
    public static String ledgerReportLink           = host+"portal/ws2_api-v1/ledger-report-new.php";
    public static String longCodesLink              = host+"portal/ws2_api-v1/longcodes.php";
    /**
     * usersList and usersListBalLink resolve to the same address, so editing one path does not
     * move the other.
     */
    public static String usersList                  = host+"portal/ws2_api-v1/users-list.php";
    public static String usersListBalLink           = host+"portal/ws2_api-v1/users-list.php";
	public static String transactionStatusLink      = host+"portal/ws2_api-v1/transaction-status_old.php";
	public static String comontransactionStatusLink = host+"portal/ws2_api-v1/comon-transaction-status.php";
	public static String fundTransferLink      		= host+"portal/ws2_api-v1/fund-transfer-dev.php";
	public static String sendotp      			    = host+"portal/ws2_api-v1/otp-process.php";
    //Payment Request
    public static String fund_req = host+"portal/ws2_api-v1/payment_req.php";
    public static String fund_req_receivelist = host+"portal/ws2_api-v1/receive_payment_list.php";
    public static String my_fund_request = host+"portal/ws2_api-v1/my_payment_req_list.php";
    public static String check_engines = host+"portal/ws2_api-v1/check-engine.php";
    public static String app_dash = host+"portal/ws2_api-v1/app_dash.php";


    //Money Transfer
	public static String MT_balance                 = host+"portal/ws2_api-v1/get-dmr-balance.php";
	/**
	 * The money-transfer links all sit under the same portal path as the recharge links, so a
	 * change of host moves them together.
	 */
	public static String Do_MT                      = host+"portal/ws2_api-v1/money_transfer_v2.php";
	public static String Do_MT_ACCU                 = host+"portal/ws2_api-v1/money_transfer_accu.php";
	public static String MT_ledgerReport            = host+"portal/ws2_api-v1/dmr-ledger-report.php";
	public static String MT_Report                  = host+"portal/ws2_api-v1/dmr-transfer-report.php";
	public static String MT_UserList                = host+"portal/ws2_api-v1/dmr-users-list.php";
	public static String MT_Fundtransfer            = host+"portal/ws2_api-v1/dmr-fund-transfer.php";
	public static String MT_Last25Transaction       = host+"portal/ws2_api-v1/dmr-latest-transactions.php";
	public static String MT_Ret_comm                = host+"portal/ws2_api-v1/ret-commission.php";
	/**
	 * This is the same address as MT_Report, held under a separate name.
	 */
	public static String MT_Search_Trans            = host+"portal/ws2_api-v1/dmr-transfer-report.php";

	//EB Payment
    public static String Do_TNEB            = host+"portal/ws2_api-v1/eb-recharge.php";
    /**
     * TNEB_Report and TNEB_Zones are built the same way as Do_TNEB above, from host plus a fixed
     * path.
     */
    public static String TNEB_Report        = host+"portal/ws2_api-v1/eb-latesttransactions.php";
    public static String TNEB_Zones         = host+"portal/ws2_api-v1/get-eb-zones.php";

    public static String FUND_BANKS         = host+"portal/ws2_api-v1/get-bank-details.php";
    public static String USER_DETAILS_PROCESS         = host+"portal/ws2_api-v1/update_user.php";
    public static String PARENT_DETAILS         = host+"portal/ws2_api-v1/get-parents.php";


    /**
     * This one sits under portal/ws/ rather than portal/ws2_api-v1/, so it needs its own edit if
     * the API path prefix changes.
     */
    public static String users_overall_report         = host+"portal/ws/users_overall_report.php";

    /**
     * Unlike every other link, this one is not static. It can only be read through a URLS
     * instance, and its value is built from host when that instance is constructed.
     */
    public String BANK_DETAILS = host+"portal/ws2_api-v1/bank_info.php";
}
