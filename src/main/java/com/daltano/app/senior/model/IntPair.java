/*
 * Immutable pair of ints created only through of; device and distance models use it to cache their
 * colour pair.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class IntPair implements Serializable {
    private int first;
    private int second;


    /**
     * Private, so the only way to get an instance is of.
     */
    private IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public static IntPair of(int first, int second) {
        return new IntPair(first, second);

    }

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }
}
