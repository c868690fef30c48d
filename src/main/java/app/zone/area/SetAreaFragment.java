/*
 * Lets the user position a map over a zone's area, then saves the camera's center and a radius
 * taken from the visible width. On each resume the fragment wires its buttons, creates or reuses
 * the map, and positions the camera. It tries a place picked in the autocomplete search first,
 * then the zone's stored area, then the device location after a settings check, and finally a
 * fixed default coordinate. Confirm saves through the zone repository and, for a new area, also
 * updates and refreshes the camera's area before navigating back. All Rx subscriptions share one
 * CompositeDisposable, which onPause clears along with the picked place and any live location
 * callback.
 */
package app.zone.area;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.maps.android.SphericalUtil;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.shared.core.common.logging.Logger2;
import app.main.core.data.model.zone.Area;
import app.main.core.data.repository.zone.ZoneRepository;
import app.main.core.databinding.FragmentSetAreaBinding;
import app.main.core.util.ApiKeyProvider;
import app.main.core.util.MapUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment for setting and loading zone. Provides functionality to view or edit any zone on
 * {@link GoogleMap}.
 */
public class SetAreaFragment extends Fragment implements OnMapReadyCallback {

  private static final String TAG = "SetAreaFragment";
  private static final String KEY_CREATE_NEW_AREA = "CREATE_NEW_AREA";

  // Fractions used for the search radius and the area camera padding
  private static final float RADIUS_FRACTION = 0.4f;
  private static final float WIDTH_FRACTION = 0.099999994f;
  private static final float HALF_RADIUS_FRACTION = RADIUS_FRACTION * 2;

  // Default zoom level for map view
  private static final float DEFAULT_ZOOM = 18f;
  //Minimum allowed zoom level for map view
  private static final float MIN_ZOOM = 10f;
  // Zoom level, used when moving the camera to a location
  private static final float AREA_ZOOM = 17f;
  // Amsterdam
  private final static double DEFAULT_LATITUDE = 52.3702;
  private final static double DEFAULT_LONGITUDE = 4.8952;

  private GoogleMap googleMap;

  /**
   * Emits each place picked in the search box; other code receives these through getPlaceFlowable.
   */
  private final PublishSubject<Place> placeSubject = PublishSubject.create();
  /**
   * clear() rather than dispose() in onPause, so the container stays usable for the subscriptions
   * added again on the next resume.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private FragmentSetAreaBinding binding;
  private FusedLocationProviderClient locationClient;
  private ZoneRepository zoneRepository;
  private AutocompleteSupportFragment placesFragment;

  /**
   * zoneId and cameraId come from the arguments in onCreate and are passed unchanged to the
   * repository calls.
   */
  private long zoneId;
  private long cameraId;
  private String selectedAddress;
  /**
   * Set together with selectedAddress when a place is picked and cleared in onPause; while
   * non-null it takes priority over the stored area in loadAreaOrMoveCamera.
   */
  private LatLng currentLatLng;

  private boolean createNewArea;

  /**
   * Non-null while one-shot location updates are requested; removed before replacement and on
   * pause so at most one callback stays registered.
   */
  private LocationCallback locationCallback;

  /**
   * Creates a new instance of {@link SetAreaFragment}.
   * @return the fragment instance.
   */
  public static SetAreaFragment newInstance(long zoneId, long cameraId, boolean createNewArea) {
    // onCreate reads these same three keys, so a renamed key must change in both places.
    Bundle bundle = new Bundle();
    bundle.putLong("ZONE_ID", zoneId);
    bundle.putLong("CAMERA_ID", cameraId);
    bundle.putBoolean(KEY_CREATE_NEW_AREA, createNewArea);

    SetAreaFragment instance = new SetAreaFragment();
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Assumes the fragment was built by newInstance; without arguments getArguments returns null
    // and this line throws.
    zoneId = args.getLong("ZONE_ID");
    cameraId = args.getLong("CAMERA_ID");
    createNewArea = args.getBoolean(KEY_CREATE_NEW_AREA);

    //Fused location client
    locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    zoneRepository = M2Application.getInstance().getZoneRepository();

    //Initialize places API
    if (!Places.isInitialized()) {
      Places.initialize(
              getContext(),
              ApiKeyProvider.getApiKey(getContext()));
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding =
        (FragmentSetAreaBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_set_area, container, false);

    // Both buttons stay disabled until showMapReady runs after the first camera move, so confirm
    // never reads the camera of a map that does not exist yet.
    binding.confirmButton.setEnabled(false);
    binding.myLocationButton.setEnabled(false);

    return binding.getRoot();
  }

  @Override
  public void onPause() {
    super.onPause();
    currentLatLng = null;
    selectedAddress = null;

    disposables.clear();

    // Pending location updates are requested again through loadAreaOrMoveCamera on resume.
    if (locationCallback != null) {
      locationClient.removeLocationUpdates(locationCallback);
      locationCallback = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, so listeners are set again and camera positioning restarts each time
    // the fragment returns.
    setupBackButton();
    setupMap();
    setupConfirmButton();
    setupPlacesAutocomplete();
  }

  /**
   * Callback on confirm button.
   */
  private void setupConfirmButton() {
    binding.confirmButton.setOnClickListener(v -> onConfirmClick(v));
  }

  private void onConfirmClick(View v) {
    binding.confirmButton.startProgress();
    // The current camera target becomes the center and getSearchRadius the radius; the id from the
    // repository's Single then leads into saveAreaIfNew.
    final Completable saveArea = zoneRepository.saveZoneArea(zoneId, googleMap.getCameraPosition().target, getSearchRadius())
        .flatMapCompletable(centerId -> saveAreaIfNew(centerId));

    //Perform the save operation and stop the animation
    disposables.add(saveArea
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSaveSuccess, this::onSaveError));
  }

  /**
   * Saves the area as a {@link CompletableSource}.
   * If not a new area, the operation will complete right away.
   */
  private CompletableSource saveAreaIfNew(String centerId) throws Exception {
    // The result depends only on createNewArea.
    return createSaveCompletable();
  }

  /**
   * Called when save operation is finished.
   */
  private void onSaveSuccess() {
    binding.confirmButton.stopProgress(true);
    // Success closes this screen; on failure the user stays here and sees the error message
    // instead.
    getActivity().onBackPressed();
  }

  /**
   * Called when save operation fails.
   */
  private void onSaveError(Throwable t) {
    binding.confirmButton.stopProgress(true);
    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
  }

  //Create the toolbar and back navigation
  private void setupBackButton() {
    binding.backButton.setOnClickListener(v -> onBackClick(v));
  }

  private void onBackClick(View v) {
    getActivity().onBackPressed();
  }

  private void setupMap() {
    binding.progressLayout.progressContainer.setVisibility(View.VISIBLE);
    //Show progress bar
    showLoading();
    //Instantiate map
    if (((SupportMapFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.container_map)) == null
        || googleMap == null) {
      SupportMapFragment mapFragment = SupportMapFragment.newInstance();
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_map, mapFragment).commit();
      // Leads to onMapReady, which waits for the map to finish loading before positioning the
      // camera.
      mapFragment.getMapAsync(this);
    } else {
      loadAreaOrMoveCamera();
    }

    //Go to my location on click
    binding.myLocationButton.setOnClickListener(v -> onGoToMyLocationClick(v));
  }

  @Override
  @SuppressLint("MissingPermission")
  public void onMapReady(GoogleMap googleMap) {
    this.googleMap = googleMap;
    // Assumes location permission was already granted; the lint check is suppressed above.
    this.googleMap.setMyLocationEnabled(true);
    // The layout's own myLocationButton replaces the built-in button.
    this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    this.googleMap.setMaxZoomPreference(DEFAULT_ZOOM);
    this.googleMap.setMinZoomPreference(MIN_ZOOM);
    this.googleMap.setOnMapLoadedCallback(() -> loadAreaOrMoveCamera());
  }

  /**
   * Lets other code reposition the map using the same priority rules as a resume.
   */
  public void refreshMapArea() {
    loadAreaOrMoveCamera();
  }

  private void onGoToMyLocationClick(View v) {
    goToMyLocation();
  }

  private void loadAreaOrMoveCamera() {
    if (currentLatLng != null) {
      // A place was searched for by the user in the 'search places' menu,
      // so position the camera to the searched place and preserve the selected address
      moveCamera(currentLatLng, selectedAddress);
    } else {
      // Otherwise load the zone's area and position the camera accordingly.
      disposables.add(zoneRepository.getZoneArea(zoneId)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::showArea, this::onMyLocationError));
    }
  }

  private void showArea(Area area) {
    // The padding comes from getMapWidth, so the area fits inside the screen with a margin.
    applyCameraUpdate(MapUtils.getAreaCameraUpdate(area, getMapWidth()), null);
  }

  private void moveToMyLocation(LatLng latLng) throws Exception {
    moveCamera(latLng, null);
  }

  /**
   * Any failure to load the stored area falls back to the device location.
   */
  private void onMyLocationError(Throwable throwable) throws Exception {
    //Go to my location if the area could not be loaded
    goToMyLocation();
  }

  private void goToMyLocation() {
    // andThen makes the location lookup start only after the settings check completes. An error in
    // either step logs and centers the map on the default coordinate.
    disposables.add(checkLocationSettings()
            .andThen(getCurrentLocationSingle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::moveToMyLocation, throwable -> {
              Logger2.exception(TAG, "goToMyLocation()::Failed", throwable);
              moveCamera(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), null);
            }));
  }

  private void applyCameraUpdate(CameraUpdate cameraUpdate, String address) {
    // Jumps without animation, then hides the progress and enables the buttons. The address is
    // written only when non-empty, so area and device-location moves keep the search box text.
    googleMap.moveCamera(cameraUpdate);
    showMapReady();
    if (placesFragment != null && !TextUtils.isEmpty(address)) {
      placesFragment.setText(address);
    }
  }

  private void moveCamera(LatLng latLng, String address) {
    applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(latLng, AREA_ZOOM), address);
  }

  private float getSearchRadius() {
    // Uses the bottom edge of the visible region. For example, a 500 m edge gives 500 * 0.4 = 200
    // m.
    VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
    //Distance between two points of the visible region
    return (float) SphericalUtil.computeDistanceBetween(visibleRegion.nearLeft, visibleRegion.nearRight) * RADIUS_FRACTION;
  }

  /**
   * Padding is a fraction of the display width; for a 1080 px display, (int)(1080 * 0.099999994)
   * truncates 107.99999 to 107.
   */
  private int getMapWidth() {
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return (int) (metrics.widthPixels * WIDTH_FRACTION);
  }

  private void requestLocationSettings(CompletableEmitter emitter) throws Exception {
    LocationRequest locationRequest = createLocationRequest();
    LocationSettingsRequest.Builder locationSettingBuilder =
        new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

    // The check is asynchronous; its outcome arrives in onLocationSettingsResult.
    LocationServices.getSettingsClient(getActivity())
        .checkLocationSettings(locationSettingBuilder.build())
        .addOnCompleteListener(task -> onLocationSettingsResult(emitter, task));
  }

  private void onLocationSettingsResult(CompletableEmitter emitter, Task task) {
    // After disposal, for example when onPause clears the disposables, nothing is emitted.
    if (emitter.isDisposed()) {
      return;
    }

    // Check if the location settings meet our requirements.
    if (task.isSuccessful()) {
      emitter.onComplete();
    } else {
      // Location settings are not satisfactory.
      //Check if user has control to change settings and try show notice
      Exception e = task.getException();
      // A resolvable failure shows the system dialog, whose result returns to the activity under
      // request code 632. The emitter still errors, so this attempt falls back to the default
      // location, and a later tap can retry.
      if (e instanceof ResolvableApiException) {
        try {
          ((ResolvableApiException) e).startResolutionForResult(getActivity(), 632);
        } catch (IntentSender.SendIntentException ex) {
          // Ignore the error.
        }
      }

      // RxJava rejects a null Throwable, so a missing exception is replaced.
      emitter.onError(e != null ? e : new IOException("Failed to check Location Settings"));
    }
  }

  private void requestLastLocation(SingleEmitter emitter) throws Exception {
    locationClient.getLastLocation()
        .addOnCompleteListener(task -> onLastLocationResult(emitter, task));
  }

  private void onLastLocationResult(SingleEmitter emitter, Task task) {
    if (emitter.isDisposed()) {
      return;
    }

    if (task.isSuccessful()) {
      //Location is set or not
      Location location = (Location) task.getResult();
      LatLng locationLatLng;
      if (location != null) {
        locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      } else {
        // Emits the default at once, then requests updates that move the camera again when a real
        // fix arrives.
        locationLatLng = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
        startLocationUpdates();
      }
      emitter.onSuccess(locationLatLng);
    } else {
      Exception e = task.getException();
      emitter.onError(e != null ? e : new IOException("Failed to get last known location"));
    }
  }

  @SuppressLint("MissingPermission")
  private void startLocationUpdates() {
    Logger2.debug(TAG, "startLocationUpdates()::");
    //Request updates - the last known location is not available
    if (locationCallback != null) {
      locationClient.removeLocationUpdates(locationCallback);
    }
    locationCallback = createLocationCallback();
    // A null looper uses the calling thread's looper; here that is the thread running the task
    // listener.
    locationClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);
  }

  private LocationCallback createLocationCallback() {
    return new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
          Logger2.warn(TAG, "onLocationResult()::Result is NULL");
          return;
        }

        Location lastLocation = locationResult.getLastLocation();
        if (lastLocation == null) {
          Logger2.warn(TAG, "onLocationResult()::Last location is NULL");
          return;
        }

        // Moves the camera on the first usable fix, then unregisters itself, making the updates
        // one-shot.
        moveCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), null);

        Logger2.debug(TAG, "stopLocationUpdates()::");
        //We want only one to get location, we stop updates then
        locationClient.removeLocationUpdates(this);
      }
    };
  }

  private LocationRequest createLocationRequest() {
    LocationRequest locationRequest = new LocationRequest();

    return locationRequest;
  }

  @SuppressLint("MissingPermission")
  private Single<LatLng> getCurrentLocationSingle() {
    // The emitter passes to requestLastLocation; observeOn moves the emission to io, and
    // goToMyLocation moves it back to the main thread.
    return Single.<LatLng>create(this::requestLastLocation)
        .observeOn(Schedulers.io());
  }

  private Completable checkLocationSettings() {
    // subscribeOn issues the settings request from an io thread.
    return Completable.create(this::requestLocationSettings).subscribeOn(Schedulers.io());
  }

  private void showMapReady() {
    binding.progressLayout.progressContainer.setVisibility(View.GONE);
    binding.contentLayout.setVisibility(View.VISIBLE);
    binding.confirmButton.setEnabled(true);
    binding.myLocationButton.setEnabled(true);
    hideLoading();
  }

  private void showLoading() {
    binding.progressLayout.progressImage.setVisibility(View.VISIBLE);
    // Assumes the progress image's drawable is an AnimationDrawable; any other drawable makes this
    // cast throw.
    AnimationDrawable loading = (AnimationDrawable) binding.progressLayout.progressImage.getDrawable();
    loading.setVisible(true, false);
    loading.start();
  }

  private void hideLoading() {
    binding.progressLayout.progressImage.setVisibility(View.GONE);
    AnimationDrawable loading = (AnimationDrawable) binding.progressLayout.progressImage.getDrawable();
    loading.stop();
    loading.setVisible(false, false);
  }

  private void setupPlacesAutocomplete() {
    //Obtain reference to fragment managed by Google Places API
    placesFragment = (AutocompleteSupportFragment)
        getChildFragmentManager().findFragmentById(R.id.search_places_fragment);

    //Specify place data
    List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS);
    placesFragment.setPlaceFields(placeFields);

    //Handle place selection
    placesFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
      @Override
      public void onPlaceSelected(@NonNull Place place) {
        Logger2.info(TAG,
            "PlaceAutocompleteFragment::onPlaceSelected()::" + place.getAddress());
        // Stored so the next loadAreaOrMoveCamera centers on the picked place and shows its
        // address in the search box.
        currentLatLng = place.getLatLng();
        selectedAddress = place.getAddress();
        placeSubject.onNext(place);
      }

      @Override
      public void onError(@NonNull Status status) {
        Logger2.error(TAG,
            "PlaceAutocompleteFragment::onError()::Failed: " + status.getStatusMessage());
      }
    });
  }

  public Flowable<Place> getPlaceFlowable() {
    // Subscribers that fall behind receive only the most recent place.
    return placeSubject.toFlowable(BackpressureStrategy.LATEST);
  }

  private Completable createSaveCompletable() {
    //Only save the area if it is new
    if (createNewArea) {
      // concatArray starts the refresh only after the update completes. An error in either one
      // fails the whole save, and onSaveError shows it.
      return Completable.concatArray(
          zoneRepository.updateCameraArea(cameraId, true),
          zoneRepository.refreshCameraArea(cameraId, true)
      );
    }

    //Return no operation otherwise
    return Completable.complete();
  }
}
