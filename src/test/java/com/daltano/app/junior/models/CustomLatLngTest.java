package com.daltano.app.junior.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/**
 * The address-cache key: fixes within a few metres of each other share it.
 */
public class CustomLatLngTest {

    @Test
    public void keyRoundsToFourDecimals() {
        assertEquals("12.9716,77.5946", new CustomLatLng(12.971598, 77.594562).toString());
        assertEquals(new CustomLatLng(12.97161, 77.59461).toString(), new CustomLatLng(12.97159, 77.59459).toString());
        assertNotEquals(new CustomLatLng(12.9716, 77.5946).toString(), new CustomLatLng(12.9718, 77.5946).toString());

        CustomLatLng fromLatLng = new CustomLatLng();
        fromLatLng.setLatLng(new LatLng(-33.86882, 151.20929));
        assertEquals("-33.8688,151.2093", fromLatLng.toString());
    }
}
