/*
 * Serializable price holding an INR amount, an amount in one other currency with that currency's
 * code and symbol, and an approval level.
 */
package com.daltano.app.senior.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class PriceInfo implements Serializable {

    private int inrAmount;
    /**
     * Has a setter but no getter; amountFor is the only reader.
     */
    private int otherAmount;
    private String currencyCode;
    private int approvalLevel;
    private String symbol;

    public final String getSymbol() {
        return symbol;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final void setOtherAmount(int otherAmount) {
        this.otherAmount = otherAmount;
    }

    public final int getApprovalLevel() {
        return approvalLevel;
    }

    public final void setApprovalLevel(int approvalLevel) {
        this.approvalLevel = approvalLevel;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Picks an amount for a currency code. A null or empty code gives inrAmount, and INR in any
     * letter case also gives inrAmount. Any other code, for example USD, gives otherAmount. The
     * argument is never compared with currencyCode.
     */
    public final int amountFor(String currency) {
        if (!TextUtils.isEmpty(currency)) {
            if (currency.equalsIgnoreCase("INR")) {
                return inrAmount;
            }
        } else {
            return inrAmount;
        }
        return otherAmount;
    }


    public final int getInrAmount() {
        return inrAmount;
    }

    public final void setInrAmount(int inrAmount) {
        this.inrAmount = inrAmount;
    }

}
