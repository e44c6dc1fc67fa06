package com.raltarel.mapplugin.placesandmapdata;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltarel.mapplugin.model.PlaceModel;

import java.util.List;

/**
 * Reads a Places details answer and puts its phone number on the place at the given index of the
 * list. An answer without a result leaves the place as it was.
 */
public class DetailedLocationParser {

    private LocationCallBack mLocationCallBack;
    private List<PlaceModel> mPlacesList;
    private int mIndex;

    public DetailedLocationParser(LocationCallBack locationCallBack, List<PlaceModel> placesList, int index) {
        mLocationCallBack = locationCallBack;
        mPlacesList = placesList;
        mIndex = index;
    }

    public void parseDetailDataForFetchingContactDetail(String responseJson) {
        try {
            ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JsonNode result = mapper.readTree(responseJson).get("result");
            if (result != null) {
                PlaceModel details = mapper.treeToValue(result, PlaceModel.class);
                mPlacesList.get(mIndex).setFormattedPhoneNumber(details.getFormattedPhoneNumber());
            }
        } catch (Exception e) {
            Log.e("DetailedLocationParser", "Cannot read the details", e);
        }
        mLocationCallBack.onDetailParseComplete(mPlacesList);
    }
}
