package com.b2b.slr.Model;

/**
 * A money-transfer beneficiary. The records spinner puts a "New" entry with id "0" first.
 */
public class MTRecordsModel {
    private String id;
    private String name;
    private String acc;
    private String ifsc;
    private String address;
    private String beneMobile;

    public MTRecordsModel(String id, String name, String acc, String ifsc, String address, String beneMobile) {
        this.id = id;
        this.name = name;
        this.acc = acc;
        this.ifsc = ifsc;
        this.address = address;
        this.beneMobile = beneMobile;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAcc() {
        return acc;
    }

    public String getIFSC() {
        return ifsc;
    }

    public String getAddress() {
        return address;
    }

    public String getbeneMobile() {
        return beneMobile;
    }

    /**
     * The name, which is what the spinner row shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
