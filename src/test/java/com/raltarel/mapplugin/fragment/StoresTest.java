/*
 * Drives the stores screen end to end under Robolectric. Each test opens Home for its own new
 * number through StandIn, shows the stores fragment from the side menu, and waits until its
 * markers are built. It then checks the map, the list, search, sorting and the call and navigate
 * buttons. Location comes from the shadow LocationManager: fix feeds it and locationOff switches
 * it off, either before the screen opens or between steps. Private fields of the fragment and of
 * the map are read by reflection, and each test ends by signing the shared database client out.
 */
package com.raltarel.mapplugin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.raltarel.mapplugin.R;
import com.raltarel.mapplugin.model.PlaceModel;
import com.raltarel.mapplugin.util.AppConfigManager;
import com.raltarel.mapplugin.view.MapWrapperLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * The Robolectric application and its location service; fix and locationOff work on the shadow
     * of this manager, which the app gets from the same application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Set by openStores, or directly by a test, and used by the helpers below; null until then.
     */
    private HomeActivity home;
    private StoreFragment stores;

    @Before
    public void setUp() {
        // Both location permissions are granted to the application before each test, so location
        // checks in the code under test find them held.
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Signs out and waits for the database to answer, so events for this test's account are
        // delivered now and not at the start of the next test.
        StandIn.signOutDatabase();
    }

    /**
     * Feeds one fix from the named provider to the shadow manager, stamped with the current
     * wall-clock and elapsed-realtime times so it reads as just taken.
     */
    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
    }

    /**
     * Disables the GPS and network providers, the two the tests feed; with both off the screen
     * raises its turn-on-location alert.
     */
    private void locationOff() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses, so the name must be
     * declared there; an unknown name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Waits until _markerMapping is set, which the tests take as the stores having arrived and
     * been marked. Each test passes its own number, so no two tests share an account.
     */
    private void openStores(String msisdn) throws Exception {
        home = StandIn.openHome(msisdn).get();
        StandIn.showFromMenu(home, za.co.cyvivik.kauai.R.id.btn_menu_stores, StoreFragment.class);
        stores = (StoreFragment) StandIn.screen(home);
        StandIn.await("markers", () -> field(stores, "_markerMapping") != null);
    }

    private GoogleMap map() {
        return ((SupportMapFragment) stores.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    /**
     * Asserts that the point the tests take as Kauai Sandton City, -26.1076, 28.0567, lies
     * strictly inside the visible bounds; a point on an edge fails.
     */
    private void assertSandtonCityInView() {
        LatLngBounds seen = map().getProjection().getVisibleRegion().latLngBounds;
        assertTrue(seen.southwest.latitude < -26.1076 && -26.1076 < seen.northeast.latitude);
        assertTrue(seen.southwest.longitude < 28.0567 && 28.0567 < seen.northeast.longitude);
    }

    private ListView list() {
        return home.findViewById(R.id.listView_sortedList);
    }

    /**
     * Names in adapter order, which is the order and the search filter the list shows at that
     * moment.
     */
    private List<String> listed() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((PlaceModel) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The row of a store, scrolled to and laid out by the list. */
    private View row(String name) throws Exception {
        // Only laid-out children are searched below, so the list is first scrolled to the row;
        // without this a row far down would not be found.
        list().setSelection(listed().indexOf(name));
        // The rows are laid out on the main looper, which await runs until at least one child
        // exists.
        StandIn.await("rows", () -> list().getChildCount() > 0);
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_place_list_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so several dials in one test each read
     * their own; the number is the URI part after its scheme.
     */
    private String dialled() throws Exception {
        StandIn.await("dialler", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    /** Taps a button of the info window shown on the map, where the map wrapper passes it on. */
    private void tapInfoWindow(String button) throws Exception {
        View target = (View) field(stores, button);
        View window = (View) target.getParent();
        Marker marker = (Marker) field(stores, "infoWindowShowingMarker");
        Point point = map().getProjection().toScreenLocation(marker.getPosition());
        // The info window is centred above the marker, so the button's x is the marker's x, less
        // half the window, plus the button's centre. For example, a marker at 300, a window 200
        // wide and a button at left 150 and 40 wide give 300 - 100 + 150 + 20 = 370.
        float x = point.x - window.getWidth() / 2f + target.getLeft() + target.getWidth() / 2f;
        // The window's bottom sits 59 dp above the marker's point, converted with the fragment's
        // own getPixelsFromDp; the button's centre is then its top plus half its height.
        float y = point.y - window.getHeight() - stores.getPixelsFromDp(59) + target.getTop() + target.getHeight() / 2f;
        MapWrapperLayout wrapper = home.findViewById(R.id.mapWrapperLayout);
        // A down and an up at one point, 10 ms apart, go to the map wrapper rather than the
        // button, since the window is drawn on the map.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void initDataIsReadWhenHomeOpens() throws Exception {
        // AppConfigManager keeps these fields statically, so opening Home alone fills them; the
        // reference number is the fallback the call test expects to be dialled for a store with no
        // number of its own.
        StandIn.openHome("27825557001");
        assertEquals(za.co.cyvivik.kauai.R.drawable.kauai_pin, AppConfigManager.mAppConfigFields.getMapPinResourceId());
        assertEquals("fonts/tradegothic.ttf", AppConfigManager.mAppConfigFields.getFont());
        assertEquals("021 555 0100", AppConfigManager.mAppConfigFields.getReferenceNumber());
        assertEquals("kauai-places-key", AppConfigManager.mAppConfigFields.getServerApiKey());
    }

    @Test
    public void withLocationOffStoresAreMarkedAndListedByName() throws Exception {
        // With location off before the screen opens, it raises the turn-on-location alert and
        // still marks all five stores, with the map shown first.
        locationOff();
        openStores("27825557002");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Turn on location"));
        assertEquals(5, ((Map<?, ?>) field(stores, "_markerMapping")).size());
        assertTrue(home.findViewById(R.id.mapWrapperLayout).isShown());

        // Without a fix the list is in name order and a row's distance is hidden.
        home.findViewById(R.id.imgbtn_store_list).performClick();
        assertTrue(list().isShown());
        assertEquals(List.of("Kauai Cape Town Station", "Kauai Gateway", "Kauai Menlyn", "Kauai Sandton City",
                "Kauai Stellenbosch"), listed());
        assertEquals(View.GONE, row("Kauai Menlyn").findViewById(R.id.tv_place_list_item_distance).getVisibility());
    }

    @Test
    public void aLocationFixGivesDistancesTheNearestFirstAndTheCameraFitsIt() throws Exception {
        // The GPS fix is fed before the screen opens, so the current-location marker sits at its
        // latitude once the stores are in.
        fix(LocationManager.GPS_PROVIDER, -26.1110, 28.0540);
        openStores("27825557003");
        assertNotNull(field(stores, "_currentLocationMarker"));
        assertEquals(-26.1110, ((Marker) field(stores, "_currentLocationMarker")).getPosition().latitude, 1e-9);

        home.findViewById(R.id.imgbtn_store_list).performClick();
        // Nearest first: a distance under a kilometre shows in metres, as 463m, and a longer one
        // in kilometres with two decimals, as 42.66km.
        assertEquals("Kauai Sandton City", listed().get(0));
        assertEquals("Kauai Menlyn", listed().get(1));
        assertEquals("463m", ((TextView) row("Kauai Sandton City").findViewById(R.id.tv_place_list_item_distance)).getText().toString());
        assertEquals("42.66km", ((TextView) row("Kauai Menlyn").findViewById(R.id.tv_place_list_item_distance)).getText().toString());

        home.findViewById(R.id.imgbtn_store_maps).performClick();
        home.findViewById(R.id.imgbtn_store_currentLocationTracker).performClick();
        // isMapPopulating turning false marks the camera fit as finished, after which the Sandton
        // City point must be in view and the tracker selected.
        StandIn.await("fit", () -> !(Boolean) field(stores, "isMapPopulating"));
        assertSandtonCityInView();
        assertTrue(home.findViewById(R.id.imgbtn_store_currentLocationTracker).isSelected());
    }

    @Test
    public void theNetworkFixServesUntilGpsHasOne() throws Exception {
        // Only the network provider is enabled, so the first fix comes from it and the list leads
        // with the store nearest to it.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(LocationManager.NETWORK_PROVIDER, -33.9300, 18.4300);
        openStores("27825557004");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        assertEquals("Kauai Cape Town Station", listed().get(0));

        // A GPS fix followed by a newer network fix: the marker must stay at the GPS latitude, so
        // a later network fix does not replace a GPS one. The await whose condition is already
        // true runs one 50 ms round of the main looper, which delivers both fixes.
        fix(LocationManager.GPS_PROVIDER, -29.7300, 31.0600);
        fix(LocationManager.NETWORK_PROVIDER, -33.9300, 18.4300);
        StandIn.await("fixes", () -> true);
        assertEquals(-29.7300, ((Marker) field(stores, "_currentLocationMarker")).getPosition().latitude, 1e-9);
    }

    @Test
    public void searchFiltersByNameOrAddressAndClearingReturnsToTheMap() throws Exception {
        locationOff();
        openStores("27825557005");
        EditText search = home.findViewById(R.id.editTxt_store_search);
        // DURBAN is in no store's name, so Gateway matches by its address, and the upper case
        // shows the match ignores case; any text shows the list.
        search.setText("DURBAN");
        StandIn.await("filtered", () -> listed().equals(List.of("Kauai Gateway")));
        assertTrue(list().isShown());
        // Of the names all starting with Kauai, only Menlyn contains "kauai m".
        search.setText("kauai m");
        StandIn.await("filtered by name", () -> listed().equals(List.of("Kauai Menlyn")));
        // No await follows: emptying the text switches back to the map at once.
        search.setText("");
        assertTrue(home.findViewById(R.id.mapWrapperLayout).isShown());
        assertFalse(list().isShown());
    }

    @Test
    public void callDialsTheStoreItsPlacesDetailsOrTheReferenceNumber() throws Exception {
        locationOff();
        openStores("27825557006");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        // Three sources of a number: Cape Town Station dials its own, Sandton City the one from
        // its places details, and Stellenbosch, with neither, the reference number read when Home
        // opened.
        row("Kauai Cape Town Station").findViewById(R.id.img_btn_place_list_call).performClick();
        assertEquals("021 555 0101", dialled());
        row("Kauai Sandton City").findViewById(R.id.img_btn_place_list_call).performClick();
        assertEquals("011 555 0102", dialled());
        row("Kauai Stellenbosch").findViewById(R.id.img_btn_place_list_call).performClick();
        assertEquals("021 555 0100", dialled());
    }

    @Test
    public void callFromTheInfoWindowDialsThePlacesDetailsNumber() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -26.1110, 28.0540);
        openStores("27825557007");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        // The row's map button switches to the map and opens that store's info window, which
        // tapInfoWindow finds through infoWindowShowingMarker.
        row("Kauai Sandton City").findViewById(R.id.img_btn_place_list_map).performClick();
        assertTrue(home.findViewById(R.id.mapWrapperLayout).isShown());
        tapInfoWindow("_imgBtn_Call");
        assertEquals("011 555 0102", dialled());
    }

    /** Taps a store's marker on the map: its info window opens. */
    private void tapMarker(String name) throws Exception {
        // Reads the map's private markers list by reflection and opens the titled marker's info
        // window directly, as a tap on the marker would.
        for (Marker marker : (List<Marker>) field(map(), "markers")) {
            if (name.equals(marker.getTitle())) {
                marker.showInfoWindow();
                return;
            }
        }
        throw new AssertionError(name + " has no marker");
    }

    @Test
    public void aCallFromAMarkerPutsTheFetchedNumberOnThatStoreOnly() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -25.7800, 28.3000);
        openStores("27825557010");
        // Menlyn's number is fetched when its info window's call is tapped; the Gateway row must
        // then still dial its own number, so the fetched number was put on Menlyn alone.
        tapMarker("Kauai Menlyn");
        tapInfoWindow("_imgBtn_Call");
        assertEquals("012 555 0104", dialled());

        home.findViewById(R.id.imgbtn_store_list).performClick();
        row("Kauai Gateway").findViewById(R.id.img_btn_place_list_call).performClick();
        assertEquals("031 555 0103", dialled());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFitToAStoreDueNorthEndsWithTheStoreInView() throws Exception {
        // The fix shares the Sandton City point's longitude, 28.0567, and lies south of it
        // (-26.1213 is below -26.1076), so the store is due north. The qualifier gives the screen
        // a set size of 360 by 740 dp.
        fix(LocationManager.GPS_PROVIDER, -26.1213, 28.0567);
        openStores("27825557011");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        row("Kauai Sandton City").findViewById(R.id.img_btn_place_list_map).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 500, so a fit that keeps posting camera
        // moves ends the loop and fails the assertion instead of hanging the test.
        for (int task = 0; task < 500 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue("the fit ends", looper.isIdle() && !(Boolean) field(stores, "isMapPopulating"));
        assertSandtonCityInView();
    }

    @Test
    public void aChangeToTheStoresMarksEachOnceAndKeepsTheirOtherGeometry() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -26.1110, 28.0540);
        openStores("27825557012");
        // Compared by identity below: a new mapping object shows the stores were read and marked
        // again after the change.
        final Object before = field(stores, "_markerMapping");
        String viewport = "kauai/locations/menlyn/geometry/viewport";
        // Adds a viewport to Menlyn's geometry in the shared database, which changes the stores
        // the screen follows.
        StandIn.dbPut(viewport, "{\"northeast\":{\"lat\":-25.78,\"lng\":28.28},\"southwest\":{\"lat\":-25.79,\"lng\":28.27}}");
        try {
            StandIn.await("stores again", () -> field(stores, "_markerMapping") != before);
            // Six is the five stores of the location-off test plus the current-location marker;
            // markers left over from the first pass would raise it.
            assertEquals(6, ((List<?>) field(map(), "markers")).size());
            home.findViewById(R.id.imgbtn_store_list).performClick();
            PlaceModel menlyn = (PlaceModel) list().getAdapter().getItem(listed().indexOf("Kauai Menlyn"));
            // The viewport key is kept in the geometry's additional properties, so fields the
            // model does not name survive the read.
            assertTrue(menlyn.getGeometry().getAdditionalProperties().containsKey("viewport"));
        } finally {
            // Removed even when an assertion fails, since the tests that follow share this
            // database.
            StandIn.http("DELETE", StandIn.DB + "/" + viewport + ".json", null);
        }
    }

    @Test
    public void sortingByDistanceBeforeTheStoresArriveLeavesThemToCome() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -26.1110, 28.0540);
        home = StandIn.openHome("27825557013").get();
        // While offline the stores cannot arrive before the distance sort is tapped; going online
        // again in finally keeps the shared client connected for later steps and tests.
        Firebase.goOffline();
        try {
            StandIn.showFromMenu(home, za.co.cyvivik.kauai.R.id.btn_menu_stores, StoreFragment.class);
            stores = (StoreFragment) StandIn.screen(home);
            home.findViewById(R.id.imgbtn_store_sortDistance).performClick();
        } finally {
            Firebase.goOnline();
        }
        // Once online the stores arrive, and they must come out in the distance order requested
        // before.
        StandIn.await("stores", () -> field(stores, "_markerMapping") != null);
        home.findViewById(R.id.imgbtn_store_list).performClick();
        assertEquals("Kauai Sandton City", listed().get(0));
    }

    @Test
    public void navigateFromTheInfoWindowOrAskForLocation() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -26.1110, 28.0540);
        openStores("27825557008");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        row("Kauai Menlyn").findViewById(R.id.img_btn_place_list_map).performClick();
        // With a fix, navigate starts a view intent for map directions to the store's coordinates.
        tapInfoWindow("_imgBtn_Nav");
        StandIn.await("directions", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent directions = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=-25.7823,28.2758", directions.getDataString());

        // With location off, the same tap raises the turn-on-location alert instead. The list
        // button is clicked again because the map button left the map showing.
        locationOff();
        home.findViewById(R.id.imgbtn_store_list).performClick();
        row("Kauai Menlyn").findViewById(R.id.img_btn_place_list_map).performClick();
        tapInfoWindow("_imgBtn_Nav");
        StandIn.await("settings alert", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                .toString().contains("Turn on location"));
    }

    @Test
    public void viewAndSortButtonsSwitchTheViewAndTheOrder() throws Exception {
        fix(LocationManager.GPS_PROVIDER, -33.9400, 18.8600);
        openStores("27825557009");
        home.findViewById(R.id.imgbtn_store_list).performClick();
        assertTrue(home.findViewById(R.id.imgbtn_store_list).isSelected());
        // The list opens sorted by distance, so the store nearest this fix leads; alphabetic puts
        // Cape Town Station first, and distance brings back the first two.
        assertEquals("Kauai Stellenbosch", listed().get(0));

        home.findViewById(R.id.btn_store_sortAlphabetic).performClick();
        assertTrue(home.findViewById(R.id.btn_store_sortAlphabetic).isSelected());
        assertEquals("Kauai Cape Town Station", listed().get(0));
        home.findViewById(R.id.imgbtn_store_sortDistance).performClick();
        assertTrue(home.findViewById(R.id.imgbtn_store_sortDistance).isSelected());
        assertEquals(List.of("Kauai Stellenbosch", "Kauai Cape Town Station"), listed().subList(0, 2));

        home.findViewById(R.id.imgbtn_store_maps).performClick();
        assertTrue(home.findViewById(R.id.imgbtn_store_maps).isSelected());
        assertTrue(home.findViewById(R.id.mapWrapperLayout).isShown());
        assertFalse(list().isShown());
    }
}
