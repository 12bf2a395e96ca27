/*
 * Holds a bank's code, name and IFSC as set by the constructor or the setters. Only the IFSC has a
 * getter, so the code and name can be written here but not read back.
 */
package com.b2b.slr.Model;

/**
 * A bank of the money-transfer bank picker.
 */
public class BankListModel {
    private String bank_code;
    private String bank_name;
    private String bank_ifsc;

    public BankListModel(String bank_code, String bank_name, String bank_ifsc) {
        this.bank_code = bank_code;
        this.bank_name = bank_name;
        this.bank_ifsc = bank_ifsc;
    }

    public void set_bank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public void set_bank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void set_bank_ifsc(String bank_ifsc) {
        this.bank_ifsc = bank_ifsc;
    }

    public String get_bank_ifsc() {
        return bank_ifsc;
    }
}
