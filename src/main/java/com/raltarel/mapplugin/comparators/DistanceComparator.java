/*
 * Orders places by ascending stored distance; Float.compare gives a total order and puts NaN after
 * every number.
 */
package com.raltarel.mapplugin.comparators;

import com.raltarel.mapplugin.model.PlaceModel;

import java.util.Comparator;

public class DistanceComparator implements Comparator<PlaceModel> {
    @Override
    public int compare(PlaceModel lhs, PlaceModel rhs) {
            return Float.compare(lhs.getDistance(), rhs.getDistance());
    }
}
