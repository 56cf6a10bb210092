/*
 * Sugar ORM record holding two longs, sT and eT. sT is set only by the one-argument constructor
 * and eT only by seteT.
 */
package com.daltano.app.junior.models;

import com.orm.SugarRecord;

public class AppSession extends SugarRecord {
    long sT, eT;

    /**
     * Sugar ORM needs this no-argument constructor to build instances when loading rows.
     */
    public AppSession() {
    }


    @Override
    public String toString() {
        return "AppSession{" +
                "sT=" + sT +
                ", eT=" + eT +
                '}';
    }

    public AppSession(long sT) {
        this.sT = sT;
    }

    public long getsT() {
        return sT;
    }

    public long geteT() {
        return eT;
    }

    public void seteT(long eT) {
        this.eT = eT;
    }

}
