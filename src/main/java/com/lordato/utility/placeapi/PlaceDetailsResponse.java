/*
 * Gson model of a geocode reply: a status and a single result whose nested geometry.location holds
 * the position. Gson leaves any absent object null, so a caller checks result, geometry and
 * location in turn, as PlaceSearchActivity does.
 */
package com.lordato.utility.placeapi;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /geocode, asked either for a place ("place_id") or for a position ("latlng" as
 * "lat,lng"): {"status": "OK", "result": {"place_id": "...", "name": "...",
 * "formatted_address": "...", "geometry": {"location": {"lat": 0.0, "lng": 0.0}}}}.
 */
public class PlaceDetailsResponse {

    @SerializedName("status")
    private String status;
    @SerializedName("result")
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("place_id")
        private String placeId;
        @SerializedName("name")
        private String name;
        /**
         * May be empty or null, in which case PlaceSearchActivity falls back to the prediction's
         * description.
         */
        @SerializedName("formatted_address")
        private String formattedAddress;
        @SerializedName("geometry")
        private Geometry geometry;

        public String getPlaceId() {
            return placeId;
        }

        public String getName() {
            return name;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        @SerializedName("location")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        /**
         * These are primitive doubles, so a location object that lacks lat or lng reads as 0.0
         * rather than null.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
