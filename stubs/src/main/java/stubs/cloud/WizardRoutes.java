package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud stand-in's routes for the add-camera wizard (rest/v2.2): the kinds of camera that the
 * account's subscription lets it add (from the device types the cloud supports: Nubo cameras, and
 * "PlugNPlay" cameras found on the LAN; doorbells have a wizard of their own), by brand; and the
 * account's default zone, made when the account has none.
 */
final class WizardRoutes {

    private static final String NUBO_FAMILY = "Nubo";
    private static final String DOORBELL_FAMILY = "DB11";

    private WizardRoutes() {
    }

    static void register(CloudServer server) {
        CloudState state = server.state;
        server.route("GET", AppRoutes.PATH + "/wizard/models", request -> {
            JsonObject capabilities = request.account().capabilities;
            JsonArray models = new JsonArray();
            if (capabilities.get("canAddPnP").getAsBoolean()) {
                models.add(model(state, "PlugNPlay", false));
            }
            if (capabilities.get("canAddNubo").getAsBoolean()) {
                models.add(model(state, "Nubo", true));
            }
            return CloudServer.Reply.json(models);
        });
        server.route("GET", AppRoutes.PATH + "/zones/default", request -> {
            CloudState.Account account = request.account();
            return CloudServer.Reply.json(account.zones.isEmpty() ? state.addZone(account, "Home") : account.zones.get(0));
        });
    }

    /** The device types of one kind, by brand: {type, details: [{name, modelIds}]}. */
    private static JsonObject model(CloudState state, String type, boolean nubo) {
        Map<String, JsonArray> brands = new LinkedHashMap<>();
        for (JsonObject deviceType : state.deviceTypes) {
            String family = deviceType.getAsJsonObject("localConnection").get("apiFamilyId").getAsString();
            if (!family.equals(DOORBELL_FAMILY) && family.equals(NUBO_FAMILY) == nubo) {
                brands.computeIfAbsent(deviceType.getAsJsonObject("display").get("brand").getAsString(), brand -> new JsonArray())
                        .add(deviceType.get("deviceTypeId"));
            }
        }
        JsonArray details = new JsonArray();
        brands.forEach((brand, ids) -> details.add(json("name", brand, "modelIds", ids)));
        return json("type", type, "details", details);
    }
}
