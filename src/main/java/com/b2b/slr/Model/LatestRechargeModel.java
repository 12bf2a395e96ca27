/*
 * Plain value holder for one transaction row, with two constructors: a seven-argument one for the
 * short form, and a twelve-argument one that calls it and then adds the extra fields. Every field
 * is read through a getter, and none can change after construction.
 */
package com.b2b.slr.Model;

/**
 * One recharge / transaction row. The latest-recharges list fills the first seven fields; the
 * transaction status list also fills the ticket, auth code and the retailer's name, mobile and
 * balance.
 */
public class LatestRechargeModel {
    private String id;
    private String type;
    private String ticket;
    private String operator;
    private String mobile;
    private String amount;
    private String date;
    private String result;
    private String authCode;
    private String retName;
    private String retMobile;
    private String curBal;

    public LatestRechargeModel(String id, String type, String operator, String mobile, String amount,
                               String date, String result) {
        this.id = id;
        this.type = type;
        this.operator = operator;
        this.mobile = mobile;
        this.amount = amount;
        this.date = date;
        this.result = result;
    }

    /**
     * Note the argument order: ticket comes third, between type and operator, which differs from
     * the short constructor.
     */
    public LatestRechargeModel(String id, String type, String ticket, String operator, String mobile,
                               String amount, String date, String result, String authCode,
                               String retName, String retMobile, String curBal) {
        // Delegating first keeps the seven shared fields set in one place. The short constructor
        // leaves ticket, authCode, retName, retMobile and curBal null, so their getters return
        // null for rows built that way.
        this(id, type, operator, mobile, amount, date, result);
        this.ticket = ticket;
        this.authCode = authCode;
        this.retName = retName;
        this.retMobile = retMobile;
        this.curBal = curBal;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTicket() {
        return ticket;
    }

    public String getOperator() {
        return operator;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getResult() {
        return result;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getRetName() {
        return retName;
    }

    public String getRetMobile() {
        return retMobile;
    }

    public String getCurBal() {
        return curBal;
    }
}
