/*
 * Holds one parent entry in a group listing: its route element, parent name and id, stop name and
 * an int selection, all reached through accessors.
 */
package com.daltano.app.senior.model;

public final class GroupParents {

    private RouteElement routeElement;
    private String parentName;
    /**
     * An int with no range check here.
     */
    private int selection;
    /**
     * A boxed Long, so it can be null. Comparing two ids with == checks object identity rather
     * than value.
     */
    private Long parentId;
    private String stopName;

    public final String getParentName() {
        return parentName;
    }

    public final void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public final int getSelection() {
        return selection;
    }

    public final void setSelection(int selection) {
        this.selection = selection;
    }

    public final Long getParentId() {
        return parentId;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final String getStopName() {
        return stopName;
    }

    public final void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public final RouteElement getRouteElement() {
        return routeElement;
    }

    public final void setRouteElement(RouteElement routeElement) {
        this.routeElement = routeElement;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GroupParents{");
        sb.append("routeElement=").append(routeElement);
        sb.append(", parentName='").append(parentName).append('\'');
        sb.append(", parentId=").append(parentId);
        sb.append(", groupId=").append((Object) null);
        sb.append(", stopId=").append((Object) null);
        sb.append(", stopName='").append(stopName).append('\'');
        sb.append(", baseAdapter=").append((Object) null);
        sb.append(", selection=").append(selection);
        sb.append('}');
        return sb.toString();
    }


}
