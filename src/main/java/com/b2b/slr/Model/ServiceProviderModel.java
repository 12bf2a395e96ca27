package com.b2b.slr.Model;

/**
 * A service provider (operator) row: type "1" prepaid, "2" postpaid, "3" DTH, "4" landline,
 * "5" EB, "6" gas, "7" other utility.
 */
public class ServiceProviderModel {
    private String id;
    private String type;
    private String name;
    private String smscode;

    public ServiceProviderModel(String id, String type, String name, String smscode) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.smscode = smscode;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSmscode() {
        return smscode;
    }

    /**
     * The name, which is what the spinner row shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
