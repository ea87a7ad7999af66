/*
 * Contract for a location source: start it with a listener, then stop it.
 */
package com.garlavik.framework.location;

public interface MLocate {
    public void startLocate(MLocationListener mLocationListener);

    public void stopLocate();

}
