package stubs.cloud;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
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
                    .orElseThrow(() -> new CloudServer.HttpError(404, "Zone not found"));
        }

        public JsonObject camera(long cameraId) {
            return cameras.stream().filter(c -> c.get("id").getAsLong() == cameraId).findFirst()
                    .orElseThrow(() -> new CloudServer.HttpError(404, "Camera not found"));
        }
    }

    public final List<Account> accounts = new ArrayList<>();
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
        return state;
    }
}
