/*
 * Gson model of the place search reply: a status plus a list of predictions. Each prediction pairs
 * display text with a place_id for the details lookup.
 */
package com.lordato.utility.placeapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the place search (/maps/api/place/autocomplete/json and /search):
 * {"status": "OK", "predictions": [{"description": "...", "place_id": "..."}]}.
 */
public class PlaceAutocompleteResponse {

    @SerializedName("status")
    private String status;
    /**
     * Gson leaves this null when the reply has no predictions field, and
     * PlaceSearchActivity.showPredictions accepts a null list.
     */
    @SerializedName("predictions")
    private List<Prediction> predictions;

    public String getStatus() {
        return status;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {

        @SerializedName("description")
        private String description;
        /**
         * PlaceSearchActivity sends this back as the place_id of the geocode request.
         */
        @SerializedName("place_id")
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
