package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DirectionsParserTest {

    @Test
    public void polylineEncodingMatchesGooglesExampleAndDecodesBack() {
        List<LatLng> points = Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453));
        String encoded = DirectionsParser.encodePolyline(points);
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", encoded);

        List<LatLng> decoded = DirectionsParser.decodePolyline(encoded);
        assertEquals(3, decoded.size());
        assertEquals(43.252, decoded.get(2).latitude, 1e-9);
        assertEquals(-126.453, decoded.get(2).longitude, 1e-9);
    }
}
