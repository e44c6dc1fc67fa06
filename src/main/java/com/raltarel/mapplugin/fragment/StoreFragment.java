/*
 * Shows a list of store places as map markers and as a filterable, sortable list. The list comes
 * from AppConfigManager, or from a Firebase location when AppConfigManager holds none. The device
 * location is tracked to show a current-location marker and a distance for each place.
 * onCreateView inflates the layout and reads any saved list; onStart then starts the location
 * tracker and takes one of two paths. With location off it draws the markers at a default view
 * without distances; with location on it computes distances, draws the markers and zooms toward
 * the nearest place. Taps on markers and list items end in makeCall, onCallIconClicked or
 * checkToNavigate, which open the dialer or a maps app, fetching contact details first when a
 * place has no phone number. Flags shared by the camera listener, the location callback and the
 * click handlers decide what each event redraws, and mPlacesListModel is written back to
 * AppConfigManager after distances change.
 */
package com.raltarel.mapplugin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.raltarel.mapplugin.R;
import com.raltarel.mapplugin.adapter.PlacesAdapter;
import com.raltarel.mapplugin.comparators.DistanceComparator;
import com.raltarel.mapplugin.location.FallbackLocationTracker;
import com.raltarel.mapplugin.location.LocationTracker;
import com.raltarel.mapplugin.model.Geometry;
import com.raltarel.mapplugin.model.PlaceModel;
import com.raltarel.mapplugin.placesandmapdata.DetailedLocationParser;
import com.raltarel.mapplugin.placesandmapdata.LocationCallBack;
import com.raltarel.mapplugin.placesandmapdata.LocationDetailAsyncTask;
import com.raltarel.mapplugin.placesandmapdata.OnInfoWindowElemTouchListener;
import com.raltarel.mapplugin.util.AppConfigManager;
import com.raltarel.mapplugin.util.NetworkManager;
import com.raltarel.mapplugin.view.MapWrapperLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment Class for The Map View
 * 
 */

public class StoreFragment extends Fragment implements View.OnClickListener,
		LocationCallBack, TextWatcher, LocationTracker.LocationUpdateListener {

	//Class to hold the index of Model in the mPlacesListModel and Corresponding place Model
	//****************************************************************************
	public class PlaceMarker {
		/**
		 * This is the position in mPlacesListModel when the marker was created. A later sort
		 * can move the place, so makeCall looks its position up in the list.
		 */
		public int index;
		/**
		 * The place the marker shows; makeCall and checkToNavigate reach it through
		 * _markerMapping.
		 */
		public PlaceModel placeModel;
	}
	//****************************************************************************

	private View view;
	/**
	 * The shared place list, taken from AppConfigManager, from Firebase or from
	 * onDetailParseComplete. calculateDistance and the distance sort in populateMapView change it
	 * in place.
	 */
	private List<PlaceModel> mPlacesListModel;
	private View _searchView;
	private Activity _homeActivity;
	private GoogleMap _googleMap;
	private PlacesAdapter _placesAdapter;
	private FallbackLocationTracker _currentLocationTrack;
	private LatLng _currentLatLng;
	private ProgressBar _progressBar;
	/**
	 * Position in mPlacesListModel of the place whose contact details are being fetched.
	 * onCallIconClicked or makeCall sets it, and onDetailResponseReceive and onDetailParseComplete
	 * read it.
	 */
	private int _index;
	/**
	 * True while a detail fetch started for a call is pending; onDetailParseComplete dials only
	 * when it is set, then clears it.
	 */
	private boolean callIntended;
	private Marker _currentLocationMarker;
	/**
	 * Maps a marker id to its place and is rebuilt on each population. It stays null until the
	 * first population, and onStart uses that to draw the markers only once.
	 */
	private HashMap<String, PlaceMarker> _markerMapping;
	private Firebase _placesRef;
	private ValueEventListener _placesListener;
	/**
	 * True when the map view is the one on screen; onTextChanged goes back to the map on empty
	 * search text only when it is set.
	 */
	private boolean _isMapOpen;
	/**
	 * The last place marker whose info window contents were built, so that a later camera move or
	 * the list view can hide it.
	 */
	private Marker infoWindowShowingMarker;
	/**
	 * A marker tap sets it false. The first camera change after that sets it true, and the next
	 * one hides the open info window, so the camera move caused by the tap itself leaves the
	 * window open.
	 */
	private boolean isHideInfoWindowOnCameraChange;
	/**
	 * True when the markers were drawn without a location. onResume then adds the current-location
	 * marker once a fix exists, and the flag is also passed on to the adapter.
	 */
	private boolean isGPSDisabledMapPopulated;
	/**
	 * First entry of the list after the distance sort in populateMapView; the camera fitting loop
	 * zooms out until this place fits.
	 */
	private PlaceModel nearestPlaceModel;
	/**
	 * The zoom level the fitting loop animates to next; it is lowered by a step on each camera
	 * change while the loop runs.
	 */
	private float nearestZoomLevel;
	/**
	 * True from populateMapView until the camera listener ends its zoom-fitting loop.
	 */
	private boolean isMapPopulating;
	/**
	 * Number of decimal places getIndexedEquivalent keeps when comparing the camera centre with
	 * the current location, where -1 compares whole degrees only. It is 0 until the first camera
	 * change sets it.
	 */
	private int indexLevel;
	/**
	 * Set by setMapToCurrentLocation so that the next camera change recomputes indexLevel even
	 * when the other conditions of that block do not hold.
	 */
	private boolean setLocationCalled;

	// Info Window Fields
	// ************************************************************************
	private ViewGroup _infoWindow, _infoWindowCurrent;
	private TextView _infoTitle, _infoTitleCurrent;
	private TextView _infoSnippet;
	private ImageButton _imgBtn_Call, _imgBtn_Nav;
	/**
	 * Touch listeners on the call and navigate buttons inside the place info window;
	 * getInfoContents hands each one the marker being shown.
	 */
	private OnInfoWindowElemTouchListener _infoButtonListener_call,_infoButtonListener_navigate;
	// ************************************************************************

	/**
	 * Method which will Inflate the UI Layout for the map view //
	 * ******************************************************
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A view can have only one parent, so a view this fragment made before is detached from its
		// old container before a new one is inflated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			// A failed inflate is only printed, which leaves view holding its earlier value, or
			// null on the first call.
			view = inflater.inflate(R.layout.fragment_store, container, false);
		} catch (InflateException e) {
			e.printStackTrace();
		}

		// The activity is kept for toasts, dialogs, the tracker and the keyboard, all used later
		// from callbacks.
		_homeActivity = getActivity();
		//Called to hide Soft Key Board on touching any of the field in UI
		if (view != null) {
			setupUI(view.findViewById(R.id.rr_store));
		}
		
		// The list container starts hidden, so the map is what shows first.
		_searchView = view.findViewById(R.id.search_container);
		_searchView.setVisibility(View.GONE);
		
		//Setup the Map View
		createMapView();
		// A list saved in AppConfigManager by an earlier load lets onStart skip the Firebase
		// fetch.
		if(AppConfigManager.mAppConfigFields != null) {
			mPlacesListModel = AppConfigManager.mAppConfigFields.getPlacesListModel();
		}
		// The tracker is created here, started in onStart and stopped in onStop.
		_currentLocationTrack = new FallbackLocationTracker(_homeActivity);
			
		return view;
	}

	//Called on start of the screen
	@Override
	public void onStart() {
		super.onStart();

		// This is only a warning; the flow below runs even when offline.
		if (!NetworkManager.isOnline(_homeActivity)) {
			NetworkManager.showNetworkAlert(_homeActivity);
		}
		
		// Recreates the tracker if it was not created in onCreateView.
		if (_currentLocationTrack == null) {
			_currentLocationTrack = new FallbackLocationTracker(_homeActivity);
		}
		// Passing this fragment registers onUpdate for location changes.
		_currentLocationTrack.start(StoreFragment.this);

		// Location off: the settings prompt is shown, then the places are drawn without distances.
		if (!_currentLocationTrack.isLocationEnabled()) {
			_currentLocationTrack.showSettingsAlert(_homeActivity);

			// With a saved list, the markers are drawn straight away without the zoom-fitting loop
			// (populateMapView(false)), and the camera goes to the fixed default view.
			if (mPlacesListModel != null && mPlacesListModel.size() != 0) {
				if (_googleMap == null) {
					createMapView();
				}
				// The flag is set before setAdapter, so the adapter is built with it, and onResume
				// can later add the current-location marker.
				isGPSDisabledMapPopulated = true;
				if (_googleMap == null) {
					Toast.makeText(_homeActivity, "Error creating map",
							Toast.LENGTH_SHORT).show();
				}
				initViews();
				((EditText) view.findViewById(R.id.editTxt_store_search))
						.setText("");
				
				setListMapLayoutVisibility(true);
				setTopBarButtonSelected(true);
				
				populateMapView(false);
				zoomToAfrica();
				setAdapter();
			} else {
				// No saved list: the flag is already set when the fetch starts, so
				// onLocationParseComplete takes its no-location branch.
				setListMapLayoutVisibility(true);
				setTopBarButtonSelected(true);
				isGPSDisabledMapPopulated = true;
				loadPlaceIdsFromFireBase();
			}

		} else {
			
			//Try to get reference to Google Play Services
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(_homeActivity
							.getBaseContext());

			// When Play Services are unavailable, only the error dialog from
			// GooglePlayServicesUtil is shown, and no markers are drawn.
			if (status != ConnectionResult.SUCCESS) {
				//Show an error dialog when Google Play Services are not available on this device
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						_homeActivity, requestCode);
				dialog.show();

			} else {

				// Google Play Services are available
				initViews();
				// A fresh fix is used when there is one, otherwise the possibly stale one. With
				// neither, _currentLatLng keeps its earlier value, which may be null.
				if (_currentLocationTrack.hasLocation()
						|| _currentLocationTrack.hasPossiblyStaleLocation()) {
					Location currentLocation = _currentLocationTrack
							.getLocation();
					if (currentLocation != null) {
						_currentLatLng = new LatLng(
								currentLocation.getLatitude(),
								currentLocation.getLongitude());
					} else {
						Location staleLocation = _currentLocationTrack
								.getPossiblyStaleLocation();
						if (staleLocation != null) {
							_currentLatLng = new LatLng(
									staleLocation.getLatitude(),
									staleLocation.getLongitude());
						}
					}
				}
				
				if (_googleMap == null) {
					createMapView();
				}
				
				if(mPlacesListModel == null || mPlacesListModel.size() == 0) {
					// No saved place list, so fetch the places from Firebase
					setListMapLayoutVisibility(true);
					setTopBarButtonSelected(true);
					loadPlaceIdsFromFireBase();
					
				} else {

					// _markerMapping is null only before the first population, so a restart with
					// markers already drawn does not redraw them.
					if (_markerMapping == null  && mPlacesListModel != null ) {

						//Setting List and Map visibility
						setListMapLayoutVisibility(true);
						setTopBarButtonSelected(true);
						// Distances are set before populateMapView(true), because its distance
						// sort picks the nearest place from them.
						calculateDistance();
						
						//Adding marker for shops in map
						populateMapView(true);

						setAdapter();

					}
				}
			}
		}
	}

	/**
	 * Starts a read of the place list from Firebase with the progress bar shown; the results
	 * arrive through onDataChange or onCancelled.
	 */
	private void loadPlaceIdsFromFireBase() {
		showProgressBar();
		// addValueEventListener keeps listening after the first read. onDataChange runs again on
		// every change at this path and rebuilds the list, markers and adapter each time, until
		// the listener is removed by a later load or in onDestroy.
		if (_placesListener != null) {
			_placesRef.removeEventListener(_placesListener);
		}
		// The base URL comes from the firebase.url system property, with a built-in default when
		// that property is unset.
		Firebase refData = new Firebase(System.getProperty("firebase.url", "https://YOUR_FIREBASE_APP_ID.firebaseio.com/"));
		_placesRef = refData.child("kauai/locations");
		_placesListener = _placesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
            	// Each child under the path becomes one PlaceModel, in the order the snapshot
            	// gives its children.
            	List<PlaceModel> fBPlacesList = new ArrayList<PlaceModel>();
				for (DataSnapshot postSnapshot : snapshot.getChildren()) {
					PlaceModel post = postSnapshot.getValue(PlaceModel.class);
					fBPlacesList.add(post);
                }
				// The progress bar is hidden only after the new list has been processed.
				onLocationParseComplete(fBPlacesList);
				hideProgresBar();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                System.out.println("The read failed: " + firebaseError.getMessage());
                // onError also swaps the buttons' listeners for no-ops, so the screen ignores taps
                // after a failed read.
                onError();
                hideProgresBar();
            }
        });
	}
	
	// Tracking is started again in onStart.
	@Override
	public void onStop() {
		super.onStop();
		// Location updates stop while the fragment is not visible.
		_currentLocationTrack.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the Firebase listener stops onDataChange from running against a destroyed
		// fragment.
		if (_currentLocationTrack != null) {
			_currentLocationTrack.stop();
		}
		if (_placesListener != null) {
			_placesRef.removeEventListener(_placesListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs only after a population without location. Once the tracker has any fix, the
		// current-location marker is added, the flag is cleared and the adapter is given the
		// cleared flag.
		if (_currentLocationTrack != null && isGPSDisabledMapPopulated) {
			if (_currentLocationTrack.hasLocation()
					|| _currentLocationTrack.hasPossiblyStaleLocation()) {
				Location currentLocation = _currentLocationTrack.getLocation();
				if (currentLocation != null) {
					_currentLatLng = new LatLng(currentLocation.getLatitude(),
							currentLocation.getLongitude());
					setCurrentLocationMarker();
				} else {
					Location staleLocation = _currentLocationTrack
							.getPossiblyStaleLocation();
					if (staleLocation != null) {
						_currentLatLng = new LatLng(
								staleLocation.getLatitude(),
								staleLocation.getLongitude());
						setCurrentLocationMarker();
					} else {
						Toast.makeText(_homeActivity,
								"Fetching Current Location..",
								Toast.LENGTH_SHORT).show();

					}
				}
				// The flag is cleared whenever the tracker reported a fix, even if neither getter
				// then returned one.
				isGPSDisabledMapPopulated = false;

				if (_placesAdapter != null) {
					_placesAdapter
							.setGPSDisabledMapPopulated(isGPSDisabledMapPopulated);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Five buttons route here: initViews sets this fragment as their listener, and
		// disableViews replaces it.
		int viewID = v.getId();
		if (viewID == R.id.imgbtn_store_list
				|| viewID == R.id.imgbtn_store_maps) {
			if (viewID == R.id.imgbtn_store_list) {
				//Indicates that List is to open
				showInList();
				_isMapOpen = false;
			} else {
				//Indicates that Map is to open
				showMap();
				_isMapOpen = true;
			}
			
		} else if (viewID == R.id.btn_store_sortAlphabetic) {
			showInAlphabateSortOrder();
		} else if (viewID == R.id.imgbtn_store_sortDistance) {
			
			// The location setting is read again on each tap, since it can change while the screen
			// is open.
			if (_currentLocationTrack != null) {
				isGPSDisabledMapPopulated = _currentLocationTrack.isLocationEnabled() ? false : true;
			}
			
			// With location on, distances are refreshed, handed to the adapter and saved to
			// AppConfigManager before the list switches to distance order.
			if(!isGPSDisabledMapPopulated) {
				calculateDistance();
				if (mPlacesListModel != null && mPlacesListModel.size() != 0) {
					_placesAdapter.setGPSDisabledMapPopulated(isGPSDisabledMapPopulated);
					_placesAdapter.setStoreList(mPlacesListModel);
					if(AppConfigManager.mAppConfigFields != null) {
						AppConfigManager.mAppConfigFields.setPlacesListModel(mPlacesListModel);
					}
			 	}
				showInDistanceSortOrder();
			} else {
				if(_currentLocationTrack != null) {
					_currentLocationTrack.showSettingsAlert(_homeActivity);
				}
			}
			
		} else if (viewID == R.id.imgbtn_store_currentLocationTracker) {
			
			// The tracker button toggles. A selected button only loses its highlight; an
			// unselected one moves the map to the known location.
			if (_currentLocationTrack.isLocationEnabled()) {
				
				if (view.findViewById(R.id.imgbtn_store_currentLocationTracker)
						.isSelected()) {
					setCurrentLocationButtonSelected(false);
				} else {
					if(_currentLatLng != null) {
						setCurrentLocationMarker();
						setMapToCurrentLocation();
					} else {
						Toast.makeText(_homeActivity,
								"Fetching Current Location..",
								Toast.LENGTH_SHORT).show();

					}
				}
			} else {
				_currentLocationTrack.showSettingsAlert(_homeActivity);
			}
		}
	}

	// Implemented to accept the location update data from the abstract class
	// *****************************************************************************
	@Override
	public void onUpdate(Location oldLoc, long oldTime, Location newLoc,
			long newTime) {
		
		// A null new location is ignored, and the last marker and distances stay as they were.
		if(newLoc != null) {
			 //Process new location according to distance updation
			_currentLatLng = new LatLng(newLoc.getLatitude(),
					newLoc.getLongitude());
			setCurrentLocationMarker();
			isGPSDisabledMapPopulated = false;
			try {
				
				// Distances and the camera follow the location only while the tracker button is
				// highlighted, that is, while the map centre matched the earlier location.
				if (view.findViewById(R.id.imgbtn_store_currentLocationTracker)
						.isSelected() && _currentLatLng != null) {
					//Updating Distance
					calculateDistance();
					
					if (mPlacesListModel != null && mPlacesListModel.size() != 0) {
						_placesAdapter.setStoreList(mPlacesListModel);
						if(AppConfigManager.mAppConfigFields != null) {
							AppConfigManager.mAppConfigFields.setPlacesListModel(mPlacesListModel);
						}
				 	}
					if (view.findViewById(R.id.imgbtn_store_currentLocationTracker)
							.isSelected()) {
						
						//Moving Map to new location
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(_currentLatLng, _googleMap.getCameraPosition().zoom);
						_googleMap.moveCamera(cu);
						_googleMap.animateCamera(cu);
					}
				}

			} catch (Exception e) {
			}
			// The adapter learns that a location exists even when the block above threw.
			if (_placesAdapter != null) {
				_placesAdapter.setGPSDisabledMapPopulated(isGPSDisabledMapPopulated);
			}
		} 
	}

	//CallBack method after completing fetching the detailed response
	@Override
	public void onDetailResponseReceive(String responseJson) {
		// Runs after a detail fetch started by onCallIconClicked or makeCall. The parser gets the
		// list and _index, and onDetailParseComplete reads the number at that same _index.
		new DetailedLocationParser(StoreFragment.this, mPlacesListModel, _index).parseDetailDataForFetchingContactDetail(responseJson);
	}

	//Called once the place list has been loaded
	private void onLocationParseComplete(List<PlaceModel> placesListModel) {
		
		// Location available: distances, the saved copy, the markers with the zoom-fitting loop,
		// and the adapter are all rebuilt from the new list.
		if (!isGPSDisabledMapPopulated) {
			mPlacesListModel = placesListModel;
			calculateDistance();
			if(AppConfigManager.mAppConfigFields != null) {
				AppConfigManager.mAppConfigFields.setPlacesListModel(mPlacesListModel);
			}
			populateMapView(true);
			setAdapter();
		} else {

			// No location: an empty result only shows a message and leaves the map without
			// markers, while a non-empty one is drawn at the default view without distances.
			mPlacesListModel = placesListModel;
			if (mPlacesListModel != null	&& mPlacesListModel.size() > 0) {
				initViews();
				setListMapLayoutVisibility(true);
				setTopBarButtonSelected(true);
				populateMapView(false);
				zoomToAfrica();
				setAdapter();
			} else {
				Toast.makeText(_homeActivity, "No Stores To Show",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	//CallBack after setting of the detail information for calling
	@Override
	public void onDetailParseComplete(List<PlaceModel> list) {
		// The returned list replaces mPlacesListModel; the number is then read at the _index
		// recorded before the fetch.
		hideProgresBar();
		mPlacesListModel = list;
		if (callIntended) {
			String num = mPlacesListModel.get(_index).getFormattedPhoneNumber();
			// Falls back to the configured reference number when the place still has no phone
			// number; with neither, only a message appears.
			if (num == null || num.length() == 0) {
				if(AppConfigManager.mAppConfigFields != null && AppConfigManager.mAppConfigFields.getReferenceNumber() != null) {
					num = AppConfigManager.mAppConfigFields.getReferenceNumber();
					passToDialPad(num);
				} else {
					Toast.makeText(_homeActivity, "No Contact Detail Available",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				passToDialPad(num);
			}
			// Cleared so that a later detail result not tied to a call does not dial.
			callIntended = false;
		}
	}

	//Method called on errors while fetching the stores
	private void onError() {
		Toast.makeText(_homeActivity, "Error Fetching Stores",
				Toast.LENGTH_SHORT).show();
		disableViews();
	}

	@Override
	public void populateMapForSingleInfoWindow(final PlaceModel _placeModel) {
	
		// Closes the keyboard before the map is redrawn around the chosen place.
		hideSoftKeyboard(_homeActivity);
		
		view.findViewById(R.id.editTxt_store_search).clearFocus();
		if (mPlacesListModel != null && mPlacesListModel.size() > 0) {

			// Redraws every marker from scratch, so _markerMapping matches the markers now on the
			// map.
			_googleMap.clear();
			
			((EditText) view.findViewById(R.id.editTxt_store_search)).setText("");

			initializeMapWrapper();

			// i is the list position stored in each PlaceMarker.
			int i = 0;
			List<Marker> markers = new ArrayList<Marker>();
			_markerMapping = new HashMap<String, PlaceMarker>();
			for (PlaceModel placeModel : mPlacesListModel) {

				MarkerOptions markerOptions = new MarkerOptions();
				LatLng latLng = new LatLng(placeModel.getGeometry()
						.getLocation().getLat(), placeModel.getGeometry()
						.getLocation().getLng());
				markerOptions.title(placeModel.getName());
				markerOptions.snippet(placeModel.getFormattedAddress());
				markerOptions.position(latLng);
				
				if (AppConfigManager.mAppConfigFields != null) {
					int pinResId = AppConfigManager.mAppConfigFields.getMapPinResourceId();
					if ( pinResId > 0) {
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(pinResId);
						markerOptions.icon(icon);
					} else {
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher);
						markerOptions.icon(icon);
					}
				}
				Marker marker = _googleMap.addMarker(markerOptions);
				PlaceMarker placeMarker = new PlaceMarker();
				placeMarker.index = i++;
				placeMarker.placeModel = placeModel;
				_markerMapping.put(marker.getId(), placeMarker);
				
				markers.add(marker);

				// Only the chosen place opens its info window and gets the camera, at zoom 15 over
				// one second. PlaceModel.equals decides the match.
				if (_placeModel.equals(placeModel)) {
					marker.showInfoWindow();
					Geometry.Location loc = _placeModel.getGeometry().getLocation();
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLat(), loc.getLng()), 15);
					smoothAnimateCamera(cu, 1000);
				}

			}
			
			// The map layout is made visible after drawing, whatever the search listener did when
			// the text was cleared.
			setListMapLayoutVisibility(true);
			setTopBarButtonSelected(true);
			_isMapOpen = true;

		} else {
			Toast.makeText(_homeActivity, "Error Occured ", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Nothing to do here; location changes reach this fragment through onUpdate.
	 */
	@Override
	public void onCurrentLocationChange() {
	}

	@Override
	public void onCallIconClicked(PlaceModel mPlaceModel) {
		// Finds the tapped place by equals and stops at the first match; _index stays -1 when
		// nothing matches.
		int i = 0;
		_index = -1;

		for (PlaceModel placeModel : mPlacesListModel) {
			if (placeModel.equals(mPlaceModel)) {
				_index = i;
				break;
			}
			i++;
		}

		// A number on the model is dialled directly. Otherwise the details are fetched, and the
		// call is completed in onDetailParseComplete.
		if (_index != -1) {
			if (mPlaceModel.getFormattedPhoneNumber() != null
					&& mPlaceModel.getFormattedPhoneNumber().length() > 0) {
				passToDialPad(mPlaceModel.getFormattedPhoneNumber());
			} else {
				new LocationDetailAsyncTask(this).execute(mPlaceModel);
				callIntended = true;
			}
		} else {
			// A place not found in the list falls back to the configured reference number after
			// the message.
			Toast.makeText(_homeActivity, "No contact detail Available",
					Toast.LENGTH_SHORT).show();
			if (AppConfigManager.mAppConfigFields != null) {
				passToDialPad(AppConfigManager.mAppConfigFields
						.getReferenceNumber());
			} else {
				Toast.makeText(_homeActivity,
						"No Reference Detail Available", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Methods to Filter Stores Implementation
	// *************************************************************************

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text with the map open shows the map again. Any other text shows the list, with
		// the sort button that matches the location state.
		if(s.length() == 0 && _isMapOpen) {
			 setTopBarButtonSelected(true);
			 setListMapLayoutVisibility(true);
		} else {
			// As in showInList, location off means alphabetical order is selected.
			if(_currentLocationTrack != null) {
				isGPSDisabledMapPopulated = _currentLocationTrack.isLocationEnabled() ? false : true;
			}
			setTopBarButtonSelected(false);
			setListMapLayoutVisibility(false);
			if (isGPSDisabledMapPopulated) {
				setSortButtonsSelected(true);
			} else {
				setSortButtonsSelected(false);
			}
		}
		if(_placesAdapter != null) {
			_placesAdapter.setGPSDisabledMapPopulated(isGPSDisabledMapPopulated);
			_placesAdapter.setDistanceEnabled(_currentLocationTrack.isLocationEnabled());
			// The adapter's filter narrows the list to the typed text; it runs only once
			// setAdapter has created an adapter.
			_placesAdapter.getFilter().filter(s);
		}
	}
	
	//Method to call dial pad to call store or any Reference number
	private void passToDialPad(String phnNo) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent dial = new Intent();
		dial.setAction(Intent.ACTION_DIAL);
		dial.setData(Uri.parse("tel:" + phnNo));
		_homeActivity.startActivity(dial);
	}

	//Method to create the Map view
	private void createMapView() {

		// The map is looked up in the child fragment manager because the map fragment is nested in
		// this fragment's layout. A missing fragment throws NullPointerException, which is
		// printed.
		try {
			if (_googleMap == null) {
				_googleMap = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.mapView)).getMap();
			}

			// getMap can return null, and then the camera is not moved.
			if (_googleMap != null) {
				zoomToAfrica();
			}
		} catch (NullPointerException exception) {
			exception.printStackTrace();
		}
	}
	
	//Animation zooming to a view centered at Africa, then to the current location if known, and then setting up the map properties
	private void zoomToAfrica() {
		// Animates to a fixed point at zoom 5 over 1.5 s, then to the current location if known,
		// at the same zoom. Only after that does it install the listeners in setMapProperty. If
		// either animation is cancelled, setMapProperty is not called from here.
		if (_googleMap != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
					-28.5, 24.5), 5);
			_googleMap.animateCamera(cu, 1500, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					if (_currentLatLng != null) {
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
								_currentLatLng, _googleMap.getCameraPosition().zoom);
						_googleMap.animateCamera(cu, 1500,
								new GoogleMap.CancelableCallback() {

									@Override
									public void onFinish() {
										setMapProperty();
									}

									@Override
									public void onCancel() {

									}

								});
					} else {
						setMapProperty();
					}
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

	//Method to call when the current location icon has been clicked to move the current map view centered at the current location
	private void setMapToCurrentLocation() {
		// Keeps the current zoom. setLocationCalled makes the next camera change recompute
		// indexLevel, so the tracker button can light when the centre arrives.
		if (_googleMap != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
					_currentLatLng, _googleMap.getCameraPosition().zoom);
			smoothAnimateCamera(cu, 1000);
			setLocationCalled = true;
			calculateDistance();
			if (mPlacesListModel != null	&& mPlacesListModel.size() > 0) {
				_placesAdapter.setStoreList(mPlacesListModel);
				if(AppConfigManager.mAppConfigFields != null) {
					AppConfigManager.mAppConfigFields.setPlacesListModel(mPlacesListModel);
				}
			}
		}
	}

	//Method for animating the map Reset the camera position of Map
	private void smoothAnimateCamera(CameraUpdate cameraUpdate,	int durationMillis) {
		// The callbacks are empty: the animation only gets a duration, and nothing follows it.
		_googleMap.animateCamera(cameraUpdate, durationMillis,
				new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {

					}

					@Override
					public void onCancel() {

					}
				});
	}

	//Method to show the list sorted by distance
	private void showInDistanceSortOrder() {
		// Distance order: false highlights the distance button, and the adapter switches to
		// distance mode.
		setSortButtonsSelected(false);
		openListView(true);
	}

	//Method to show the list sorted alphabetically
	private void showInAlphabateSortOrder() {
		// Alphabetical order: the alphabetical button is highlighted, and the adapter's distance
		// mode is turned off.
		setSortButtonsSelected(true);
		openListView(false);
	}

	//Method to set various properties of the Google map once it is built
	private void setMapProperty() {
		// Returning false keeps the map's default tap behaviour, which centres the marker and
		// opens its info window.
		_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				isHideInfoWindowOnCameraChange = false;
				return false;
			}
		});
		_googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			
				// The first change after a marker tap only arms the flag; the next one closes the
				// window.
				if (!isHideInfoWindowOnCameraChange) {
					isHideInfoWindowOnCameraChange = true;
				} else {
					if (infoWindowShowingMarker != null) {
						isHideInfoWindowOnCameraChange = false;
						infoWindowShowingMarker.hideInfoWindow();
					}
				}
				/*
				 * Logic for Zoom in Control After moving the camera to
				 * the current location or no. of zooming of the camera
				 * from constant values (maximum zoom)
				 */

				boolean notThisTime = false;
				
				// Zoom-fitting loop after populateMapView(true): it measures the visible width and
				// zooms out step by step until that width exceeds 2.1 times the distance to the
				// nearest place.
				if (isMapPopulating && nearestPlaceModel != null) {
					VisibleRegion visibleRegion = _googleMap
							.getProjection().getVisibleRegion();
					LatLngBounds bounds = visibleRegion.latLngBounds;
					LatLng ne = bounds.northeast;
					LatLng sw = bounds.southwest;
					nearestZoomLevel = _googleMap.getCameraPosition().zoom;
					// West and east share the south-west latitude, so distanceTo gives the width
					// of the visible area along its southern edge, in metres.
					Location west = new Location("West");
					Location east = new Location("East");
					west.setLatitude(sw.latitude);
					west.setLongitude(sw.longitude);
					east.setLatitude(sw.latitude);
					east.setLongitude(ne.longitude);
					float distance = west.distanceTo(east);
					// Example: nearest place 4000 m away, width 6000 m at zoom 13. Since 6000 <=
					// 8400, the target zoom drops by 0.2 to 12.8 and indexLevel becomes 3. The
					// loop also stops at the map's minimum zoom.
					if (distance <= nearestPlaceModel.getDistance() * 2.1f	&& nearestZoomLevel != _googleMap.getMinZoomLevel()) {
						
						//index level defines no. of decimal places to compare while change in zooming
						if (nearestZoomLevel > 18) {
							nearestZoomLevel -= 0.1f;
							indexLevel = 5;
						} else if (nearestZoomLevel > 15) {
							nearestZoomLevel -= 0.1f;
							indexLevel = 4;
						} else if (nearestZoomLevel <= 15 && nearestZoomLevel > 12) {
							indexLevel = 3;
							nearestZoomLevel -= 0.2f;
						} else if (nearestZoomLevel <= 12 && nearestZoomLevel > 8) {
							indexLevel = 2;
							nearestZoomLevel -= 0.4f;
						} else if (nearestZoomLevel <= 8 && nearestZoomLevel > 5) {
							indexLevel = 1;
							nearestZoomLevel -= 0.5f;
						} else if (nearestZoomLevel <= 5 && nearestZoomLevel > _googleMap
									.getMinZoomLevel()) {
							indexLevel = -1;
							nearestZoomLevel -= 0.5f;
						} else {
							indexLevel = -1;
							nearestZoomLevel = _googleMap.getMinZoomLevel();
						}
					} else {
						// Ends the loop. notThisTime keeps the block below from overwriting
						// indexLevel on this same change.
						isMapPopulating = false;
						notThisTime = true;
						
						 //Explicit creation of current location marker to move accuracy circle above other markers
						setCurrentLocationMarker();
					}
					// Without a current location, only a message is shown. If the loop is still
					// running, it waits for the next camera change.
					if (_currentLatLng == null) {
						Toast.makeText(_homeActivity,
								"Location not available", Toast.LENGTH_SHORT)
								.show();
					} else if (isMapPopulating) {
						// Zooming out to nearestZoomLevel fires this listener again. That keeps
						// the fitting loop going until the width check above fails.
						_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_currentLatLng, nearestZoomLevel));
					} else {
						// Loop finished: the camera frames the nearest place together with the
						// current location.
						showNearestShop(nearestPlaceModel, _currentLatLng);
					}
				}
				// && binds before ||, so indexLevel is recomputed in two cases. Either the loop is
				// not running, the zoom differs from nearestZoomLevel and the loop did not just
				// end, or setMapToCurrentLocation asked for it.
				if(!isMapPopulating && (cameraPosition.zoom != nearestZoomLevel && !notThisTime) 
						|| setLocationCalled) {
					
					float currentZoom = cameraPosition.zoom;
					setLocationCalled = false;
					// Higher zoom keeps more decimals. For example, zoom 16.5 gives 4, zoom 10
					// gives 2, and zoom 5 or less gives -1 (whole degrees). The last two branches
					// both give -1.
					if (currentZoom > 18) {
						indexLevel = 5;
					} else if (currentZoom > 15) {
						indexLevel = 4;
					} else if (currentZoom <= 15 && currentZoom > 12) {
						indexLevel = 3;
					} else if (currentZoom <= 12 && currentZoom > 8) {
						indexLevel = 2;
					} else if (currentZoom <= 8 && currentZoom > 5) {
						indexLevel = 1;
					} else if (currentZoom <= 5 && currentZoom > _googleMap
								.getMinZoomLevel()) {
						indexLevel = -1;
					} else {
						indexLevel = -1;
					}
				}
				
				//Logic for making the current location button highlighted when map reaches the current location
				if(_currentLatLng != null) {
					// Centre and location are cut to indexLevel decimals before comparing. At
					// level 4, 21.97651 and 21.97659 both become 21.9765, so the button lights.
					LatLng center = _googleMap.getCameraPosition().target;
					float centerLat = getIndexedEquivalent(center.latitude);
					float centerLong = getIndexedEquivalent(center.longitude);
					float currentLocLat = getIndexedEquivalent(_currentLatLng.latitude);
					float currentLocLong = getIndexedEquivalent(_currentLatLng.longitude);
					if(centerLat == currentLocLat && centerLong == currentLocLong) {
						setCurrentLocationButtonSelected(true);
					} else {
						setCurrentLocationButtonSelected(false);
					}
				}
			}
		});
		if(_currentLatLng != null) {
			setCurrentLocationMarker();
		}
	}

	//Method to Create Bounding box between nearest shop and current location and show it
	private void showNearestShop(PlaceModel place, LatLng currentLocation) {

		// Bounds of the two points with 50 px padding. The second step then recentres on the
		// current location one zoom level further out.
		LatLngBounds.Builder bc = new LatLngBounds.Builder();
		bc.include(currentLocation);
		Geometry.Location nearestLocation = place.getGeometry().getLocation();
		bc.include(new LatLng(nearestLocation.getLat(), nearestLocation.getLng()));
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bc.build(), 50);
		_googleMap.animateCamera(cu, 1000, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(_currentLatLng,	_googleMap	.getCameraPosition().zoom - 1.0f);
				smoothAnimateCamera(cu, 500);
			}

			@Override
			public void onCancel() {
			}

		});
	}

	//This method places the current location marker on the current position
	private void setCurrentLocationMarker() {
		if(_currentLatLng != null) {
			// The previous marker is removed, so each call leaves a single current-location marker
			// referenced by _currentLocationMarker.
			if (_currentLocationMarker != null) {
				_currentLocationMarker.remove();
			}
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(_currentLatLng);
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.blue_dot);
			markerOptions.icon(icon);
			_currentLocationMarker = _googleMap.addMarker(markerOptions);
			_currentLocationMarker.hideInfoWindow();
		}
	}

	//Method to set the CurrentZoom value as on the set no. of decimal place value as at the time of comparison of zoom
	private float getIndexedEquivalent(double value) {
		// Works on the decimal text of the value. With indexLevel 3, 21.3456789 splits into "21"
		// and "3456789", the fraction is cut to "345", and the result is 21.345f.
		String valString = value + "";
		float f ;
		
		// -1 truncates toward zero, so -28.7 becomes -28.
		if(indexLevel == -1 ) {
			f = (int)value;
		} else if (valString.length() > 0) {
			String[] valArr = valString.split("\\.");
			if (valArr.length > 1) {
				String decimal = valArr[1];
				if (decimal.length() > indexLevel) {
					decimal = decimal.substring(0, indexLevel);
				} else {
					StringBuilder stringBuilder = new StringBuilder(decimal);
					// A shorter fraction is padded with zeros, which keeps its value. For example,
					// 1.5 at level 3 becomes "1.5000", which is 1.5f.
					for (int j = decimal.length(); j <= indexLevel; j++) {
						stringBuilder.append("0");
					}
					decimal = stringBuilder.toString();
				}
				valString = valArr[0] + "." + decimal;
			} else {
				// Text without a point is parsed as it stands.
				valString = valArr[0];
			}
			f = Float.parseFloat(valString);
		} else {
			f = (float) value;
		}
		return f;
	}
	
	
	// Initializing various view elements
	// ********************************************************
	private void initViews() {
		ImageButton btn_listView = (ImageButton) view.findViewById(R.id.imgbtn_store_list);
		btn_listView.setOnClickListener(this);
		
		ImageButton btn_mapView = (ImageButton) view.findViewById(R.id.imgbtn_store_maps);
		btn_mapView.setOnClickListener(this);
		
		EditText serachEditBox = (EditText) view.findViewById(R.id.editTxt_store_search);
		// initViews runs from several paths, so the watcher is removed before it is added; that
		// avoids a second registration that would handle each keystroke twice.
		serachEditBox.removeTextChangedListener(this);
		serachEditBox.addTextChangedListener(this);
		
		// The font name comes from AppConfigManager. Any failure, such as a missing config or
		// asset, is ignored, and the default typeface stays.
		try {
            Typeface face = Typeface.createFromAsset(_homeActivity.getAssets(), AppConfigManager.mAppConfigFields.getFont());
            serachEditBox.setTypeface(face);
		} catch (Exception e) {
		}
		serachEditBox.clearFocus();
		
		view.findViewById(R.id.btn_store_sortAlphabetic).setOnClickListener(this);
		view.findViewById(R.id.imgbtn_store_sortDistance).setOnClickListener(this);
		
		view.findViewById(R.id.imgbtn_store_currentLocationTracker)
				.setOnClickListener(this);
		
		// Looked up here, so showProgressBar and hideProgresBar do nothing until initViews has
		// run.
		_progressBar = (ProgressBar) view.findViewById(R.id.progressBar_store);
	}
	// ********************************************************
	
	//Method to disable all the views in the UI
	private void disableViews() {
		// The buttons still receive taps, but the no-op listener ignores them.
		View.OnClickListener disable = new View.OnClickListener(){
				@Override
				public void onClick(View v) {}};
		
		ImageButton btn_listView = (ImageButton) view.findViewById(R.id.imgbtn_store_list);
		btn_listView.setOnClickListener(disable);
		
		ImageButton btn_mapView = (ImageButton) view.findViewById(R.id.imgbtn_store_maps);
		btn_mapView.setOnClickListener(disable);
		
		btn_mapView.setSelected(true);
		view.findViewById(R.id.btn_store_sortAlphabetic).setOnClickListener(disable);
		view.findViewById(R.id.imgbtn_store_sortDistance).setOnClickListener(disable);
		view.findViewById(R.id.imgbtn_store_currentLocationTracker).setOnClickListener(disable);
	}

	//To fill the Map with pre populated list
	private void populateMapView(boolean isInitial) {
		
		// A null or empty list leaves the map, _markerMapping and isMapPopulating untouched.
		if (mPlacesListModel != null && mPlacesListModel.size() > 0) {
			
			isMapPopulating = true;
			
			// Markers of an earlier population are removed, so each place has one marker and
			// every marker is in _markerMapping. clear() also removes the current-location
			// marker, which is put back after the places.
			_googleMap.clear();
			initializeMapWrapper();

			int i = 0;
			// i is each place's position at drawing time.
			_markerMapping = new HashMap<String, PlaceMarker>();
			for (PlaceModel placeModel : mPlacesListModel) {

				MarkerOptions markerOptions = new MarkerOptions();
				LatLng latLng = new LatLng(placeModel.getGeometry()
						.getLocation().getLat(), placeModel.getGeometry()
						.getLocation().getLng());
				markerOptions.title(placeModel.getName());
				markerOptions.snippet(placeModel.getFormattedAddress());
				markerOptions.position(latLng);
				// Pin icon: the configured resource id when it is positive, else the launcher
				// icon. With no config, the map's default pin is used.
				if (AppConfigManager.mAppConfigFields != null) {
					int id = AppConfigManager.mAppConfigFields
							.getMapPinResourceId();
					if (id > 0) {
						BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(id);
						markerOptions.icon(icon);
					} else {
						BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_launcher);
						markerOptions.icon(icon);
					}
				}
				// The marker id is the key makeCall and checkToNavigate use to find the place.
				Marker marker = _googleMap.addMarker(markerOptions);
				PlaceMarker placeMarker = new PlaceMarker();
				placeMarker.index = i++;
				placeMarker.placeModel = placeModel;
				_markerMapping.put(marker.getId(), placeMarker);
			}
			setCurrentLocationMarker();
			
			if(isInitial) {
				// This sort reorders mPlacesListModel itself. Element 0 is then the entry that
				// DistanceComparator puts first. The PlaceMarker indexes above were assigned
				// before this sort, and makeCall does not use them.
				Collections.sort(mPlacesListModel, new DistanceComparator());
				nearestPlaceModel = mPlacesListModel.get(0);
			}
			_isMapOpen = true;
		}
	}

	//Initialise Map Wrapper for showing Info window
	private void initializeMapWrapper() {
		// getPixelsFromDp converts the dp value for the screen density before the wrapper receives
		// it with the map.
		MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.mapWrapperLayout);
		mapWrapperLayout.init(_googleMap, getPixelsFromDp(59));

		// Inflating with a null parent gives detached views, which getInfoContents hands to the
		// map as info window contents.
		_infoWindow = (ViewGroup) _homeActivity.getLayoutInflater().inflate(R.layout.info_window, null);
		_infoWindowCurrent = (ViewGroup) _homeActivity.getLayoutInflater().inflate(R.layout.info_window_current, null);
		_infoTitleCurrent = (TextView) _infoWindowCurrent.findViewById(R.id.titleCurrent);
		_infoTitle = (TextView) _infoWindow.findViewById(R.id.title);
		_infoSnippet = (TextView) _infoWindow.findViewById(R.id.snippet);
		_imgBtn_Call = (ImageButton) _infoWindow.findViewById(R.id.imgbtn_info_call);
		_imgBtn_Nav = (ImageButton) _infoWindow.findViewById(R.id.imgbtn_info_navigate);
		
		try {
            Typeface face = Typeface.createFromAsset(_homeActivity.getAssets(), AppConfigManager.mAppConfigFields.getFont());
            _infoTitle.setTypeface(face);
            _infoSnippet.setTypeface(face);
		} catch (Exception e) {
		}
		
		// onClickConfirmed is where a confirmed tap on each button lands, with the marker set in
		// getInfoContents.
		_infoButtonListener_call = new OnInfoWindowElemTouchListener(_imgBtn_Call, getResources()
				.getDrawable(R.drawable.kauai_phone), getResources()
				.getDrawable(R.drawable.kauai_phone)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				makeCall(marker);
			}
		};
		
		_infoButtonListener_navigate = new OnInfoWindowElemTouchListener(_imgBtn_Nav, getResources()
				.getDrawable(R.drawable.kauai_direction), getResources()
				.getDrawable(R.drawable.kauai_direction)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				checkToNavigate(marker);
			}
		};
		_imgBtn_Call.setOnTouchListener(_infoButtonListener_call);
		_imgBtn_Nav.setOnTouchListener(_infoButtonListener_navigate);

		_googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null here makes the map draw its default frame and ask getInfoContents
				// for the inside.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				
				ViewGroup group = null;
				
				// The current-location marker's view is registered with the wrapper, but group
				// stays null for it, so the map's default contents are shown.
				if(_currentLocationMarker != null && marker.getId().equalsIgnoreCase(_currentLocationMarker.getId()) ) {
					
					_infoTitleCurrent.setText("My Current Location");
					mapWrapperLayout.setMarkerWithInfoWindow(marker, _infoWindowCurrent);
				} else {
					_infoTitle.setText(marker.getTitle());
					_infoSnippet.setText(marker.getSnippet());
					_infoButtonListener_call.setMarker(marker);
					_infoButtonListener_navigate.setMarker(marker);
					mapWrapperLayout.setMarkerWithInfoWindow(marker, _infoWindow);
					// Remembered so that a camera move or showInList can hide this window.
					infoWindowShowingMarker = marker;
					group = _infoWindow;
				}
				return group;
			}
		});
	}
	
	//Method for calling the place represented by the InfoWindow of marker once it has been clicked
	private void makeCall(Marker marker) {
		try {
			// A marker without a mapping, such as the current-location one, gives a null
			// PlaceMarker; the exception that follows is caught and printed.
			PlaceMarker placeMarker = _markerMapping.get(marker.getId());
			PlaceModel placeModel = placeMarker.placeModel;

			if (placeModel.getFormattedPhoneNumber() != null && placeModel.getFormattedPhoneNumber().length() != 0) {
				passToDialPad(placeModel.getFormattedPhoneNumber());
			} else {

				showProgressBar();
				// indexOf uses PlaceModel.equals, so the index comes from the current order even
				// after a sort.
				_index = mPlacesListModel.indexOf(placeModel);
				new LocationDetailAsyncTask(this).execute(placeModel);
				callIntended = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Method for checking GPS Settings and navigate to the place represented by the InfoWindow of marker
	private void checkToNavigate(Marker marker) {
		
		
		try {
			
			// Navigation needs location on; otherwise the settings prompt is shown.
			if ( _currentLocationTrack.isLocationEnabled()) {
				PlaceMarker placeMarker = _markerMapping.get(marker.getId());
				PlaceModel placeModel = placeMarker.placeModel;
				
				//Trigger Navigation Intent
				Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + placeModel.getGeometry().getLocation().getLat()
						+ "," + placeModel.getGeometry().getLocation().getLng());
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// First tries an explicit maps activity, then any app that handles the URI, and
				// shows a message when neither exists.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						Intent unrestrictedIntent = new Intent(
								Intent.ACTION_VIEW, uri);
						startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerException) {
						Toast.makeText(_homeActivity,
								"Please install a maps application",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				 _currentLocationTrack.showSettingsAlert(_homeActivity);
			}
		} catch (NullPointerException ne) {
			// A null on this path, such as an unmapped marker, rebuilds distances, markers, the
			// saved list and the adapter instead of navigating.
			if(mPlacesListModel != null) {
				calculateDistance();
				populateMapView(false);
				if(AppConfigManager.mAppConfigFields != null) {
					AppConfigManager.mAppConfigFields.setPlacesListModel(mPlacesListModel);
				}
				setAdapter();
			}
		}
	}

	// Method to Call list view when the "List" icon has been clicked
	private void showInList() {
		// The top bar and the layouts switch to the list before the sort mode is chosen.
		setTopBarButtonSelected(false);
		setListMapLayoutVisibility(false);
		
		if (_currentLocationTrack != null) {
			isGPSDisabledMapPopulated = _currentLocationTrack.isLocationEnabled() ? false : true;
		}
		if (_placesAdapter != null) {
			_placesAdapter.setGPSDisabledMapPopulated(isGPSDisabledMapPopulated);
			_placesAdapter.setDistanceEnabled(_currentLocationTrack.isLocationEnabled());

		}
		
		// Location off selects alphabetical order; location on selects distance order.
		if (isGPSDisabledMapPopulated) {
			setSortButtonsSelected(true);
			openListView(false);
		} else {
			setSortButtonsSelected(false);
			openListView(true);
		}
		// Closes any open info window so it is not still open on the way back to the map, and
		// resets the tap flag.
		if (infoWindowShowingMarker != null) {
			infoWindowShowingMarker.hideInfoWindow();
			isHideInfoWindowOnCameraChange = false;
		}
	}
	
	// Method to Show List View 
	private void openListView(boolean isDistanceEnabled) {
		
		// Does nothing before setAdapter has run. Otherwise it sets the distance mode and scrolls
		// the list to the top.
		if (_placesAdapter != null) {
			_placesAdapter.setDistanceEnabled(isDistanceEnabled);
			((ListView) view.findViewById(R.id.listView_sortedList)).setSelection(0);
		}
	}

	// Method to Show Map
	private void showMap() {
		((EditText) view.findViewById(R.id.editTxt_store_search)).setText("");
		// Clearing the search text can run onTextChanged, so the map state is set after it here.
		setTopBarButtonSelected(true);
		setListMapLayoutVisibility(true);
	}

	//Method to set the adapter for the List View
	private void setAdapter() {
		// Each call replaces the adapter with a new one bound to mPlacesListModel, with distance
		// mode off to start.
		if (mPlacesListModel != null) {
			_placesAdapter = new PlacesAdapter(_homeActivity,
					R.layout.place_list_item, mPlacesListModel, this, isGPSDisabledMapPopulated);
			_placesAdapter.setDistanceEnabled(false);
			((ListView) _searchView.findViewById(R.id.listView_sortedList)).setAdapter(_placesAdapter);
		}
	}

	//Method to calculate distance between current location and remote locations
	private void calculateDistance() {
		// Needs location enabled and a list. The fresh fix is preferred, and the stale one is used
		// when there is none. With no fix, only a message is shown and the old distances stay.
		if (_currentLocationTrack.isLocationEnabled() && mPlacesListModel != null) {
			Location currentLocation = _currentLocationTrack
					.getLocation();
			if (currentLocation == null) {
				currentLocation = _currentLocationTrack
						.getPossiblyStaleLocation();
			}

			if (currentLocation != null) {
				for (int i = 0; i < mPlacesListModel.size(); i++) {
					PlaceModel placeModel = mPlacesListModel.get(i);
					Location loc = new Location(placeModel.getName());
					loc.setLatitude(placeModel.getGeometry()
							.getLocation().getLat());
					loc.setLongitude(placeModel.getGeometry()
							.getLocation().getLng());

					// The entry is removed and put back at the same index, so the list order is
					// unchanged. The stored distance is in metres.
					mPlacesListModel.remove(i);
					placeModel.setDistance(loc
							.distanceTo(currentLocation));
					mPlacesListModel.add(i, placeModel);
				}
			} else {
				Toast.makeText(_homeActivity,
						"Fetching current Location..", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Converts DP to Pixels
	 */
	public int getPixelsFromDp(float dp) {

		// Rounds to the nearest pixel: 59 dp at density 1.5 gives 88.5, plus 0.5 is 89.0, cast to
		// 89.
		final float scale = _homeActivity.getResources().getDisplayMetrics().density;
		int mPixel = (int) (dp * scale + 0.5f);
		return mPixel;
	}

	//Method to set selection state for sort buttons
	private void setSortButtonsSelected(boolean isAlphabetic) {

		// Exactly one sort button is highlighted: true selects alphabetical, false selects
		// distance.
		view.findViewById(R.id.btn_store_sortAlphabetic).setSelected(
				isAlphabetic);
		view.findViewById(R.id.imgbtn_store_sortDistance).setSelected(
				!isAlphabetic);

	}

	//Method to set selection state for List and Map button
	private void setTopBarButtonSelected(boolean isMap) {
		// Exactly one of the list and map buttons is highlighted; true selects the map.
		view.findViewById(R.id.imgbtn_store_list).setSelected(!isMap);
		view.findViewById(R.id.imgbtn_store_maps).setSelected(isMap);
	}

	//Method to change State of visibility of map and list view
	private void setListMapLayoutVisibility(boolean isMapVisible) {
		// Exactly one of the map and list containers is visible.
		view.findViewById(R.id.mapWrapperLayout).setVisibility(isMapVisible ? View.VISIBLE : View.GONE);
		_searchView.setVisibility(!isMapVisible ? View.VISIBLE : View.GONE);
		
	}

	//Method to toggle selection state of current location button
	private void setCurrentLocationButtonSelected(boolean isSelected) {
		view.findViewById(R.id.imgbtn_store_currentLocationTracker).setSelected(
				isSelected);
	}
	
	/*
	 * Method to hide the Keyboard if touched anywhere outside EditText View
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Each non-text view closes the keyboard on touch. Returning false lets the touch go
			// on to the view's own handling.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					hideSoftKeyboard(_homeActivity);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// The recursion covers the whole view tree under the starting view.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	//Method to hide softkeyboard
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		// Nothing to hide when no view has focus
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	//Method to visible loading progress bar
	private void showProgressBar() {
		// _progressBar is null until initViews has run.
		if (_progressBar != null) {
			_progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	//Method to hide the loading Progress bar
	private void hideProgresBar() {
		if (_progressBar != null) {
			_progressBar.setVisibility(View.GONE);
		}
	}
}
