package com.raltarel.mapplugin.placesandmapdata;

import com.raltarel.mapplugin.model.PlaceModel;

import java.util.List;

/**
 * What the store screen hears from the list, the details request and its parser.
 */
public interface LocationCallBack {

    void onDetailResponseReceive(String responseJson);

    void onDetailParseComplete(List<PlaceModel> list);

    void populateMapForSingleInfoWindow(PlaceModel placeModel);

    void onCurrentLocationChange();

    void onCallIconClicked(PlaceModel placeModel);
}
