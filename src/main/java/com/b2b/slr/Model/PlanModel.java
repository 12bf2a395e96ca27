/*
 * Immutable holder for one recharge plan's amount, validity, description and talktime. Each is
 * stored as the string passed to the constructor and returned unchanged by its getter.
 */
package com.b2b.slr.Model;

/**
 * A recharge plan as listed by the plans screens.
 */
public class PlanModel {
    private String amount;
    private String validity;
    private String description;
    private String talktime;

    public PlanModel(String amount, String validity, String description, String talktime) {
        this.amount = amount;
        this.validity = validity;
        this.description = description;
        this.talktime = talktime;
    }

    public String getAmount() {
        return amount;
    }

    public String getValidity() {
        return validity;
    }

    public String getDescription() {
        return description;
    }

    public String getTalktime() {
        return talktime;
    }
}
