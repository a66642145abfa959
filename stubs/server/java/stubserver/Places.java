// The back end's small working replacement, for tests and the start command: place search, place details and reverse geocode from the table of places.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

final class Places {

    /** A position further than this from every place has no address. */
    private static final double NEAR_KM = 5;

    private Places() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/maps/api/place/autocomplete/json", Places::autocomplete);
        routes.put("/geocode", Places::geocode);
    }

    /** Places whose name or address contains input (ignoring case). */
    private static JsonObject autocomplete(Req r) {
        String input = r.opt("input").toLowerCase();
        JsonArray predictions = new JsonArray();
        for (JsonElement e : r.store.places) {
            JsonObject place = e.getAsJsonObject();
            // Input is matched as a plain substring of name or address, and an empty input yields
            // ZERO_RESULTS, whereas Google's Place Autocomplete answers a missing input with
            // INVALID_REQUEST.
            if (!input.isEmpty() && (Store.text(place, "name") + " " + Store.text(place, "address")).toLowerCase().contains(input)) {
                JsonObject p = new JsonObject();
                p.add("description", place.get("address"));
                p.add("place_id", place.get("place_id"));
                predictions.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        o.add("predictions", predictions);
        return o;
    }

    /** The place of place_id, or the nearest place to latlng ("lat,lng") within NEAR_KM. */
    private static JsonObject geocode(Req r) {
        JsonObject place = null;
        if (!r.opt("place_id").isEmpty()) {
            place = Store.first(r.store.places, "place_id", r.opt("place_id"));
        } else if (r.opt("latlng").matches("-?[\\d.]+\\s*,\\s*-?[\\d.]+")) {
            // A reverse lookup here answers with a single result object, as Place Details does,
            // while Google's reverse geocoding returns a results array.
            String[] at = r.opt("latlng").split(",");
            double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim()), best = NEAR_KM;
            for (JsonElement e : r.store.places) {
                double km = km(lat, lng, e.getAsJsonObject().get("latitude").getAsDouble(), e.getAsJsonObject().get("longitude").getAsDouble());
                if (km <= best) {
                    best = km;
                    place = e.getAsJsonObject();
                }
            }
        }
        JsonObject o = new JsonObject();
        if (place == null) {
            o.addProperty("status", r.opt("place_id").isEmpty() && r.opt("latlng").isEmpty() ? "INVALID_REQUEST" : "ZERO_RESULTS");
            return o;
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("place_id", place.get("place_id"));
        result.add("name", place.get("name"));
        result.add("formatted_address", place.get("address"));
        result.add("geometry", geometry);
        o.addProperty("status", "OK");
        o.add("result", result);
        return o;
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
