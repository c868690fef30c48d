package app.core.client.feature.home.zones.model;

import com.norlenex.nubo.data.model.zone.Zone;

import app.data.model.AddedCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the zones dashboard shows: the zones in order, each with its cameras. The zone list is the
 * one the adapter changes when a row is swiped away or put back.
 */
public class ZoneDashboardModel {

    private final List<Zone> zones;
    private final List<AddedCamera> cameras;

    public ZoneDashboardModel(List<Zone> zones) {
        this(zones, Collections.emptyList());
    }

    public ZoneDashboardModel(List<Zone> zones, List<AddedCamera> cameras) {
        this.zones = new ArrayList<>(zones);
        this.cameras = cameras;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /** The known cameras of the zone. */
    public List<AddedCamera> getCameraZones(Long zoneId) {
        Zone zone = findZone(zoneId);
        List<AddedCamera> zoneCameras = new ArrayList<>();
        for (AddedCamera camera : cameras) {
            if (zone != null && zone.getCameraIds().contains(camera.getId())) {
                zoneCameras.add(camera);
            }
        }
        return zoneCameras;
    }

    /** How many cameras the zone holds, the ones not (yet) known among them. */
    public int getCameraZoneCount(Long zoneId) {
        Zone zone = findZone(zoneId);
        return zone == null ? 0 : zone.getCameraIds().size();
    }

    /**
     * The zones whose name, or the name of one of whose cameras, holds the text (in any case);
     * all zones for an empty text.
     */
    public ZoneDashboardModel filtered(String text) {
        String query = text.toLowerCase(Locale.ROOT);
        List<Zone> matching = new ArrayList<>();
        for (Zone zone : zones) {
            if (matches(zone.getName(), query)) {
                matching.add(zone);
                continue;
            }
            for (AddedCamera camera : getCameraZones(zone.getId())) {
                if (matches(camera.getName(), query)) {
                    matching.add(zone);
                    break;
                }
            }
        }
        return new ZoneDashboardModel(matching, cameras);
    }

    /** A copy whose zone list can change apart from this one's. */
    @Override
    public ZoneDashboardModel clone() {
        return new ZoneDashboardModel(zones, cameras);
    }

    private static boolean matches(String name, String query) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(query);
    }

    private Zone findZone(Long zoneId) {
        for (Zone zone : zones) {
            if (zoneId != null && zone.getId() == zoneId) {
                return zone;
            }
        }
        return null;
    }
}
