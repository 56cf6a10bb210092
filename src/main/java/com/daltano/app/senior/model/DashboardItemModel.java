/*
 * Mutable holder for one dashboard tile: a header with its colour, two numeric values each paired
 * with a description, and up to three click handlers. Callers fill it through the setters and read
 * it back through the getters, and nothing here checks or derives any value.
 */
package com.daltano.app.senior.model;

import android.view.View;

public final class DashboardItemModel  {
    /**
     * The left and right values are primitive longs, so a tile whose value was never set reads 0
     * rather than null.
     */
    private long leftValue;
    private long rightValue;
    private String leftDescription;
    private String rightDescription;
    private String header;
    /**
     * Held as a plain int; this class does no conversion or validation on it.
     */
    private int headerColor;
    /**
     * The three listeners are separate slots that callers attach to different parts of the tile;
     * any of them may be null if never set.
     */
    private View.OnClickListener itemClickListener;
    private View.OnClickListener secondClickListener;
    private View.OnClickListener thirdClickListener;

    public long getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(long leftValue) {
        this.leftValue = leftValue;
    }

    public long getRightValue() {
        return rightValue;
    }

    public void setRightValue(long rightValue) {
        this.rightValue = rightValue;
    }

    public String getLeftDescription() {
        return leftDescription;
    }

    public void setLeftDescription(String leftDescription) {
        this.leftDescription = leftDescription;
    }

    public String getRightDescription() {
        return rightDescription;
    }

    public void setRightDescription(String rightDescription) {
        this.rightDescription = rightDescription;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public android.view.View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(android.view.View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View.OnClickListener getSecondClickListener() {
        return secondClickListener;
    }

    public void setSecondClickListener(View.OnClickListener secondClickListener) {
        this.secondClickListener = secondClickListener;
    }

    public View.OnClickListener getThirdClickListener() {
        return thirdClickListener;
    }

    public void setThirdClickListener(View.OnClickListener thirdClickListener) {
        this.thirdClickListener = thirdClickListener;
    }

    /**
     * The log text covers the values, descriptions, header, colour and itemClickListener, but
     * leaves out secondClickListener and thirdClickListener, and begins with the literal prefix in
     * the string rather than the class name.
     */
    @Override
    public String toString() {
        return "NewBizDashBoardItemModel{" +
                "leftValue=" + leftValue +
                ", rightValue=" + rightValue +
                ", leftDescription='" + leftDescription + '\'' +
                ", rightDescription='" + rightDescription + '\'' +
                ", header='" + header + '\'' +
                ", headerColor=" + headerColor +
                ", itemClickListener=" + itemClickListener +
                '}';
    }
}
