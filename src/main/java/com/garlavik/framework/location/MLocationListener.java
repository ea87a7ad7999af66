/*
 * Callback that receives each location fix from an MLocate source.
 */
package com.garlavik.framework.location;

import android.location.Location;

public interface MLocationListener {
    public void onLocationChanged(Location mLocation);

}
