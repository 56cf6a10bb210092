/*
 * BizGroup variant that also keeps a route URL and a distance URL in its own fields, overriding
 * the parent's accessors for both.
 */
package com.daltano.app.senior.custom.groups;

public class CourierGroup extends BizGroup {
    /**
     * Both URLs stay null until their setters are called.
     */
    private String routeUrl;
    private String distanceUrl;

    @Override
    public String getRouteUrl() {
        return routeUrl;
    }

    @Override
    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    @Override
    public String getDistanceUrl() {
        return distanceUrl;
    }

    @Override
    public void setDistanceUrl(String distanceUrl) {
        this.distanceUrl = distanceUrl;
    }
}
