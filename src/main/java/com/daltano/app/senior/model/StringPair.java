/*
 * Serializable mutable pair of strings, each null until set; unlike IntPair, it has setters and a
 * default constructor.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class StringPair implements Serializable {
    private String first;
    private String second;

    public final String getFirst() {
        return first;
    }

    public final void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return second;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

}
