package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * What the cloud stand-in keeps: accounts, each with its zones and cameras (JSON objects, so that
 * each area reads and writes the fields it serves). Tests change it directly to set up a case.
 */
public class CloudState {

    public static final String DEMO_EMAIL = "demo@nubo.example";
    public static final String DEMO_PASSWORD = "demo";

    public static final class Account {
        public final long id;
        public String email;
        public String password;
        public final List<String> tokens = new ArrayList<>();
        public final List<JsonObject> zones = new ArrayList<>();
        public final List<JsonObject> cameras = new ArrayList<>();
        /** Further account data, by name (user details, settings...). */
        public final JsonObject details = new JsonObject();
        /** How many cameras the subscription allows. */
        public int cameraSlots = 10;
        /** Whether the account's user may move PTZ cameras. */
        public boolean ptzRights = true;
        /** What the subscription allows to add: canAddManual, canAddNubo, canAddPnP. */
        public final JsonObject capabilities = JsonParser.parseString(
                "{\"canAddManual\":true,\"canAddNubo\":true,\"canAddPnP\":true}").getAsJsonObject();
        /** The secret the account's Nubo cameras are paired with. */
        public final String clientSecret = UUID.randomUUID().toString();
        /** What the user may do with the account's cameras: editCamera. */
        public final JsonObject permissions = JsonParser.parseString("{\"editCamera\":true}").getAsJsonObject();

        Account(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        public String newToken() {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return token;
        }

        public JsonObject zone(long zoneId) {
            return zones.stream().filter(z -> z.get("id").getAsLong() == zoneId).findFirst()
                    .orElseThrow(() -> new CloudServer.HttpError(404, CloudServer.HttpError.CODE_NOT_FOUND, "Zone not found"));
        }

        public JsonObject camera(long cameraId) {
            return cameras.stream().filter(c -> c.get("id").getAsLong() == cameraId).findFirst()
                    .orElseThrow(() -> new CloudServer.HttpError(404, CloudServer.HttpError.CODE_NOT_FOUND, "Camera not found"));
        }
    }

    public final List<Account> accounts = new ArrayList<>();
    /**
     * The device types the cloud supports: deviceTypeId, display {brand, model}, sniffer {brand,
     * model} (the names a camera announces on the LAN), localConnection {apiFamilyId},
     * addByMacMandatory, and credentials {username, password} (the type's factory defaults).
     */
    public final List<JsonObject> deviceTypes = new ArrayList<>();
    /** Mobile carriers and their access point names, for cameras with a SIM. */
    public final JsonArray carriers = new JsonArray();
    /**
     * MACs (upper case, no separators) of the cameras that have reported to the cloud's PnP address,
     * and serial numbers of the Nubo cameras that have reported (NuboRoutes).
     */
    public final Set<String> connectedCameras = new HashSet<>();
    private long nextId = 1000;

    public synchronized long nextId() {
        return nextId++;
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(nextId(), email, password);
        accounts.add(account);
        return account;
    }

    public synchronized Account accountByEmail(String email) {
        return accounts.stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public synchronized Account accountByToken(String token) {
        return token == null ? null : accounts.stream().filter(a -> a.tokens.contains(token)).findFirst().orElse(null);
    }

    public synchronized JsonObject addZone(Account account, String name) {
        JsonObject zone = new JsonObject();
        zone.addProperty("id", nextId());
        zone.addProperty("name", name);
        account.zones.add(zone);
        return zone;
    }

    public synchronized JsonObject addCamera(Account account, long zoneId, String name, String mac) {
        JsonObject camera = new JsonObject();
        camera.addProperty("id", nextId());
        camera.addProperty("name", name);
        camera.addProperty("zoneId", zoneId);
        camera.addProperty("mac", mac);
        camera.addProperty("online", true);
        camera.addProperty("canManageWifi", true);
        account.cameras.add(camera);
        return camera;
    }

    /** The state a run starts with: the demo account, with two zones and their cameras. */
    public static CloudState seeded() {
        CloudState state = new CloudState();
        Account demo = state.addAccount(DEMO_EMAIL, DEMO_PASSWORD);
        long home = state.addZone(demo, "Home").get("id").getAsLong();
        long shop = state.addZone(demo, "Shop").get("id").getAsLong();
        state.addCamera(demo, home, "Front door", "00-11-22-33-44-01");
        state.addCamera(demo, home, "Garden", "00-11-22-33-44-02");
        state.addCamera(demo, shop, "Counter", "00-11-22-33-44-03");
        // The front door and the garden camera have a microphone and a speaker; the garden camera
        // also pans, tilts and zooms.
        for (int i = 0; i < 2; i++) {
            demo.cameras.get(i).addProperty("hasMicrophone", true);
            demo.cameras.get(i).add("capabilities", JsonParser.parseString("{talk:true,ptz:" + (i == 1) + "}"));
        }
        demo.cameras.get(1).add("ptzCapabilities", JsonParser.parseString("{panTilt:true,zoom:true}"));
        for (JsonElement deviceType : JsonParser.parseString("["
                + "{deviceTypeId:101,display:{brand:'Lumacam',model:'LC-100'},sniffer:{brand:'Lumacam Ltd.',model:'LC100'},"
                + "localConnection:{apiFamilyId:'CloudCamera'},addByMacMandatory:false,credentials:{username:'admin',password:'12345'}},"
                + "{deviceTypeId:102,display:{brand:'Lumacam',model:'LC-200'},sniffer:{brand:'Lumacam Ltd.',model:'LC200'},"
                + "localConnection:{apiFamilyId:'Sunell'},addByMacMandatory:false,credentials:{username:'admin',password:'12345'}},"
                + "{deviceTypeId:201,display:{brand:'Nubo',model:'Doorbell'},localConnection:{apiFamilyId:'DB11'},"
                + "addByMacMandatory:false,credentials:{username:'admin',password:'admin123'}},"
                + "{deviceTypeId:300,display:{brand:'Nubo',model:'BrabeVo'},localConnection:{apiFamilyId:'Nubo'},addByMacMandatory:false},"
                + "{deviceTypeId:301,display:{brand:'Nubo',model:'EN-CMUC-002a'},localConnection:{apiFamilyId:'Nubo'},addByMacMandatory:false},"
                + "{deviceTypeId:302,display:{brand:'Nubo',model:'EN-CMUC-002b'},localConnection:{apiFamilyId:'Nubo'},addByMacMandatory:false}]")
                .getAsJsonArray()) {
            state.deviceTypes.add(deviceType.getAsJsonObject());
        }
        state.carriers.addAll(JsonParser.parseString("["
                + "{name:'Example Mobile',mcc:'310',mnc:'260',countryIso:'us',accessPointNames:"
                + "[{name:'internet.example',autoConfirm:true,ranges:[{start:'8901260000',end:'8901269999'}]}]}]").getAsJsonArray());
        return state;
    }
}
