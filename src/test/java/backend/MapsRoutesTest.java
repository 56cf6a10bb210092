package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Google web services the server replacement answers: directions and the static map. */
public class MapsRoutesTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject get(String pathAndQuery) {
        return new JsonParser().parse(server.call("GET", pathAndQuery, null).text()).getAsJsonObject();
    }

    private static JsonObject leg(JsonObject directions, int index) {
        return directions.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(index).getAsJsonObject();
    }

    @Test
    public void aRouteRunsStraightWithTheModesSpeedAndTrafficOnlyWhenDepartureIsGiven() {
        // MG Road to Hebbal: 7.1 km as the crow flies
        JsonObject driving = get("/maps/api/directions/json?origin=12.9716,77.5946&destination=place_id:pl-hebbal");
        assertEquals("OK", driving.get("status").getAsString());
        int metres = leg(driving, 0).getAsJsonObject("distance").get("value").getAsInt();
        assertEquals(7145, metres, 5);
        assertEquals(Math.round(metres / (30 / 3.6)), leg(driving, 0).getAsJsonObject("duration").get("value").getAsInt());
        assertTrue(!leg(driving, 0).has("duration_in_traffic"));

        JsonObject walking = get("/maps/api/directions/json?origin=12.9716,77.5946&destination=Hebbal&mode=walking"
                + "&departure_time=now&traffic_model=pessimistic");
        int seconds = leg(walking, 0).getAsJsonObject("duration").get("value").getAsInt();
        assertEquals(Math.round(metres / (5 / 3.6)), seconds, 1);
        assertEquals(Math.round(seconds * 1.5), leg(walking, 0).getAsJsonObject("duration_in_traffic").get("value").getAsInt(), 1);
    }

    @Test
    public void optimizedWaypointsAreVisitedNearestFirstAndEncodedOnesMakeALegEach() {
        JsonObject trip = get("/maps/api/directions/json?origin=12.9716,77.5946&destination=12.9716,77.5946"
                + "&waypoints=optimize:true%7C13.0358,77.597%7C12.9719,77.596%7C12.9346,77.6113");
        JsonArray order = trip.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("waypoint_order");
        assertEquals("[1,2,0]", order.toString());
        assertEquals(4, trip.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").size());

        // an encoded polyline (which may hold "|") gives one stopover per point
        String encoded = MapsRoutes.encodePolyline(Arrays.asList(new double[]{12.95, 77.65}, new double[]{12.94, 77.64}));
        JsonObject walk = get("/maps/api/directions/json?origin=12.9569,77.7011&destination=12.9141,77.6101&mode=walking"
                + "&waypoints=enc:" + encoded.replace("|", "%7C") + ":");
        assertEquals(3, walk.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").size());
    }

    @Test
    public void anEndNoPlaceMatchesIsNotFound() {
        JsonObject none = get("/maps/api/directions/json?origin=Atlantis&destination=12.9716,77.5946");
        assertEquals("NOT_FOUND", none.get("status").getAsString());
        assertEquals(0, none.getAsJsonArray("routes").size());
    }

    @Test
    public void theStaticMapIsAPngOfTheAskedSize() throws Exception {
        Response map = server.call("GET", "/maps/api/staticmap?center=12.9716,77.5946&zoom=15&size=320x200"
                + "&markers=size:mid%7Ccolor:0xFF0000%7C12.9716,77.5946", null);
        assertEquals("image/png", map.contentType);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.bytes));
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(0xFF0000, image.getRGB(160, 100) & 0xFFFFFF); // the marker at the centre
    }
}
