/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which is not served
 * by a public registry. A plain android.location.Location; the address parts come from the fix's
 * extras ("province", "city", "district", "address") when the provider put them there.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    private String extra(String key) {
        Bundle extras = getExtras();
        return extras == null ? "" : extras.getString(key, "");
    }

    public String getProvince() {
        return extra("province");
    }

    public String getCity() {
        return extra("city");
    }

    public String getDistrict() {
        return extra("district");
    }

    public String getAddress() {
        return extra("address");
    }
}
