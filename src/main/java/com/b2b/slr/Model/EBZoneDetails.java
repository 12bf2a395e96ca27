package com.b2b.slr.Model;

/**
 * An id and a name: an EB zone (EbZoneSQL) or a fund bank (FundBanksSQL).
 */
public class EBZoneDetails {
    private String id;
    private String zoneName;

    public EBZoneDetails(String id, String zoneName) {
        this.id = id;
        this.zoneName = zoneName;
    }

    public String getID() {
        return id;
    }

    public String getZoneName() {
        return zoneName;
    }
}
