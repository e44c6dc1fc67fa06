/*
 * Robolectric tests of the store list rules. PlacesAdapter must filter by name or address, keep
 * its chosen order, and format distances. The comparators must sort by distance, or by name then
 * address. DetailedLocationParser must update only the indexed place. The callback records what
 * the parser hands back in parsed.
 */
package com.raltarel.mapplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltarel.mapplugin.adapter.PlacesAdapter;
import com.raltarel.mapplugin.comparators.DistanceComparator;
import com.raltarel.mapplugin.comparators.NameComparator;
import com.raltarel.mapplugin.model.PlaceModel;
import com.raltarel.mapplugin.placesandmapdata.DetailedLocationParser;
import com.raltarel.mapplugin.placesandmapdata.LocationCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cyvivik.kauai.StandIn;

/**
 * Robolectric supplies the Application and the layouts that PlacesAdapter inflates, with no
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {

    private List<PlaceModel> parsed;

    /**
     * Only onDetailParseComplete does anything: it keeps the list so the tests can assert it is
     * the same object they passed in.
     */
    private final LocationCallBack callBack = new LocationCallBack() {
        public void onDetailResponseReceive(String responseJson) {
        }

        public void onDetailParseComplete(List<PlaceModel> list) {
            parsed = list;
        }

        public void populateMapForSingleInfoWindow(PlaceModel placeModel) {
        }

        public void onCurrentLocationChange() {
        }

        public void onCallIconClicked(PlaceModel placeModel) {
        }
    };

    /**
     * A place with a name, an address and a distance in metres, and no other fields.
     */
    private static PlaceModel place(String name, String address, float distance) {
        PlaceModel place = new PlaceModel();
        place.setName(name);
        place.setFormattedAddress(address);
        place.setDistance(distance);
        return place;
    }

    private static List<String> names(List<PlaceModel> places) {
        List<String> names = new ArrayList<String>();
        for (PlaceModel place : places) {
            names.add(place.getName());
        }
        return names;
    }

    /**
     * When gpsDisabledMapPopulated is true, no distances are shown even when enabled, as the last
     * assertions of the distance test check.
     */
    private PlacesAdapter adapter(List<PlaceModel> places, boolean gpsDisabledMapPopulated) {
        return new PlacesAdapter(RuntimeEnvironment.getApplication(), R.layout.place_list_item, places, callBack,
                gpsDisabledMapPopulated);
    }

    @Test
    public void filterMatchesNameOrAddressIgnoringCaseAndBlankShowsAll() throws Exception {
        final PlacesAdapter adapter = adapter(new ArrayList<PlaceModel>(Arrays.asList(
                place("Kauai Rosebank", "50 Bath Ave, Johannesburg", 0),
                place("Kauai Canal Walk", "Century Blvd, Cape Town", 0),
                place("Kauai Waterfront", "V&A Waterfront, Cape Town", 0))), false);
        // Filter.filter works off the calling thread and publishes later, so each count is checked
        // through StandIn.await rather than right after the call.
        adapter.getFilter().filter("ROSEBANK");
        StandIn.await("by name", () -> adapter.getCount() == 1);
        // "cape town" matches no name but two addresses, and the upper-case "ROSEBANK" matched in
        // lower case: both show the match ignores case.
        adapter.getFilter().filter("cape town");
        StandIn.await("by address", () -> adapter.getCount() == 2);
        adapter.getFilter().filter("durban");
        StandIn.await("none", () -> adapter.getCount() == 0);
        // A filter of spaces only counts as blank and restores all three places.
        adapter.getFilter().filter("   ");
        StandIn.await("all", () -> adapter.getCount() == 3);
    }

    /**
     * Input distances 30, 10, 20 give distance order Rosebank, Canal Walk, Waterfront, while name
     * order is Canal Walk, Rosebank, Waterfront.
     */
    @Test
    public void anOrderChosenWhileFilteredHoldsWhenTheFilterChanges() throws Exception {
        final PlacesAdapter adapter = adapter(new ArrayList<PlaceModel>(Arrays.asList(
                place("Kauai Waterfront", "V&A Waterfront, Cape Town", 30),
                place("Kauai Rosebank", "50 Bath Ave, Johannesburg", 10),
                place("Kauai Canal Walk", "Century Blvd, Cape Town", 20))), false);
        adapter.setDistanceEnabled(true);
        adapter.getFilter().filter("cape town");
        StandIn.await("filtered", () -> adapter.getCount() == 2);
        // Distance order is switched off while the filter shows two places. Clearing the filter
        // must then give name order for all three, not distance order or input order.
        adapter.setDistanceEnabled(false);
        adapter.getFilter().filter("");
        StandIn.await("all", () -> adapter.getCount() == 3);
        assertEquals(Arrays.asList("Kauai Canal Walk", "Kauai Rosebank", "Kauai Waterfront"),
                Arrays.asList(adapter.getItem(0).getName(), adapter.getItem(1).getName(), adapter.getItem(2).getName()));
    }

    @Test
    public void distanceIsWholeMetresUpTo999ThenKilometresAndOnlyWhenShown() {
        List<PlaceModel> places = Arrays.asList(place("A", "a", 0.6f), place("B", "b", 999.9f),
                place("C", "c", 1000f), place("D", "d", 1234.9f), place("E", "e", 56789f));
        PlacesAdapter adapter = adapter(new ArrayList<PlaceModel>(places), false);
        adapter.setDistanceEnabled(true);
        // Metres are cut to whole numbers, not rounded: 0.6 gives 0m and 999.9 gives 999m. From
        // 1000 on, kilometres are shown with two decimals: 1234.9 gives 1.23km and 56789 gives
        // 56.79km.
        String[] shown = {"0m", "999m", "1.00km", "1.23km", "56.79km"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], distance(adapter, i).getText().toString());
        }

        adapter.setDistanceEnabled(false);
        assertEquals(View.GONE, distance(adapter, 0).getVisibility());
        // A second adapter with gpsDisabledMapPopulated true hides the distance even after
        // setDistanceEnabled(true).
        PlacesAdapter withoutFix = adapter(new ArrayList<PlaceModel>(places), true);
        withoutFix.setDistanceEnabled(true);
        assertEquals(View.GONE, distance(withoutFix, 0).getVisibility());
    }

    /**
     * This inflates a fresh row each time, with no recycled view, and returns its distance
     * TextView.
     */
    private static TextView distance(PlacesAdapter adapter, int position) {
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return row.findViewById(R.id.tv_place_list_item_distance);
    }

    @Test
    public void comparatorsOrderByDistanceOrByNameThenAddress() {
        // There are two places named "Kauai b" whose addresses differ, to test the tie on name.
        List<PlaceModel> places = new ArrayList<PlaceModel>(Arrays.asList(place("Kauai b", "2 Road", 30),
                place("Kauai Z", "1 Road", 10), place("Kauai b", "1 Road", 20)));
        Collections.sort(places, new DistanceComparator());
        assertEquals(Arrays.asList(10f, 20f, 30f), Arrays.asList(places.get(0).getDistance(),
                places.get(1).getDistance(), places.get(2).getDistance()));
        Collections.sort(places, new NameComparator());
        // "Kauai Z" sorts before "Kauai b", so names compare case-sensitively: 'Z' comes before
        // 'b'.
        assertEquals(Arrays.asList("Kauai Z", "Kauai b", "Kauai b"), names(places));
        // Of the two "Kauai b" places, the one at "1 Road" comes first, so equal names fall back
        // to address order.
        assertEquals("1 Road", places.get(1).getFormattedAddress());
    }

    @Test
    public void detailsParserSetsThePhoneOfTheIndexedPlaceOnlyFromAResult() {
        List<PlaceModel> places = Arrays.asList(place("A", "a", 0), place("B", "b", 0));
        // The result also carries name and rating. Only the phone is copied, and only onto the
        // place at index 1.
        new DetailedLocationParser(callBack, places, 1).parseDetailDataForFetchingContactDetail(
                "{\"status\":\"OK\",\"result\":{\"name\":\"B\",\"formatted_phone_number\":\"011 555 0199\",\"rating\":4.5}}");
        assertSame(places, parsed);
        assertNull(places.get(0).getFormattedPhoneNumber());
        assertEquals("011 555 0199", places.get(1).getFormattedPhoneNumber());

        // A status with no result, text that is not JSON, and null each still reach
        // onDetailParseComplete with the same list. The phone set earlier stays as it was.
        for (String answer : new String[] {"{\"status\":\"INVALID_REQUEST\"}", "not json", null}) {
            parsed = null;
            new DetailedLocationParser(callBack, places, 1).parseDetailDataForFetchingContactDetail(answer);
            assertSame(places, parsed);
            assertEquals("011 555 0199", places.get(1).getFormattedPhoneNumber());
        }
    }
}
