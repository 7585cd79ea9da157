// Stand-in for the AdColony SDK (not served here): the zone a request was made for.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
