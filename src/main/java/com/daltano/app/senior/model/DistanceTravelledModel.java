/*
 * Serializable row of a name, a distance kept as text and an id, set directly through public
 * fields, with a colour pair fetched lazily.
 */
package com.daltano.app.senior.model;

import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.MyApplication;

import java.io.Serializable;

public final class DistanceTravelledModel implements Serializable {

    public String name;
    public String distance;
    public long id;
    private IntPair colorCombo;

    /**
     * Fetched from ColorComboManager on the first call and cached; IntPair is Serializable, so the
     * pair travels with the object.
     */
    public final IntPair getColorCombo() {
        if (colorCombo == null) {
            colorCombo = ColorComboManager.getInstance(MyApplication.getInstance()).getColorCombo();
        }
        return colorCombo;
    }


    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DistanceTravelledModel{");
        // date always prints as null because it is not a field here.
        sb.append("date='").append((String) null).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", distance='").append(distance).append('\'');
        sb.append(", id=").append(id);
        sb.append(", colorCombo=").append(colorCombo);
        sb.append('}');
        return sb.toString();
    }

}
