/*
 * Immutable holder for one ledger row: id, date, type, balance, comment, and the credit and debit
 * amounts. Each value is kept as the string it was given, and its getter returns it unchanged.
 */
package com.b2b.slr.Model;

/**
 * One ledger entry.
 */
public class LedgerReportModel {
    private String id;
    private String date;
    private String type;
    private String balance;
    private String comment;
    private String credit;
    private String debit;

    /**
     * Credit and debit come last, after comment, so callers must pass all seven in this order.
     */
    public LedgerReportModel(String id, String date, String type, String balance, String comment,
                             String credit, String debit) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.balance = balance;
        this.comment = comment;
        this.credit = credit;
        this.debit = debit;
    }

    public String getID() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    public String getComment() {
        return comment;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }
}
