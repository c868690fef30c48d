package stubs.cloud;

import static stubs.cloud.SdkRoutes.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The cloud stand-in's routes for the signed-in account (rest/v2.2/account): its details (e-mail
 * address and country, kept in the account's details as "country"), the password check, the
 * changes of e-mail address and password (the next sign-in takes them), and the helpdesk's access
 * (kept in the account's details as "helpdesk": {allowsHelpdesk, allowsHelpdeskExpirationDate}).
 */
final class AccountRoutes {

    static final String PATH = AppRoutes.PATH + "/account";

    private AccountRoutes() {
    }

    static void register(CloudServer server) {
        server.route("GET", PATH + "/profile", AccountRoutes::profile);
        server.route("PUT", PATH + "/profile", AccountRoutes::setCountry);
        server.route("POST", PATH + "/password/verify", AccountRoutes::verifyPassword);
        server.route("PUT", PATH + "/email", request -> changeEmail(server.state, request));
        server.route("PUT", PATH + "/password", AccountRoutes::changePassword);
        server.route("PUT", PATH + "/helpdesk", AccountRoutes::setHelpdeskAccess);
    }

    private static CloudServer.Reply profile(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonElement country = account.details.get("country");
        return CloudServer.Reply.json(json("email", account.email, "country", country == null ? "" : country.getAsString()));
    }

    /** Form field country, a two-letter code. */
    private static CloudServer.Reply setCountry(CloudServer.Request request) {
        CloudState.Account account = request.account();
        String country = request.field("country");
        if (!country.matches("[A-Z]{2}")) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Invalid country");
        }
        account.details.addProperty("country", country);
        return CloudServer.Reply.empty(204);
    }

    /** Answers whether form field password is the account's. */
    private static CloudServer.Reply verifyPassword(CloudServer.Request request) {
        CloudState.Account account = request.account();
        return CloudServer.Reply.json(account.password.equals(request.field("password")));
    }

    /** Form field email; an address without '@' is refused (400), one of another account too (409). */
    private static CloudServer.Reply changeEmail(CloudState state, CloudServer.Request request) {
        CloudState.Account account = request.account();
        String email = request.field("email");
        if (email.indexOf('@') < 1) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Invalid e-mail address");
        }
        CloudState.Account owner = state.accountByEmail(email);
        if (owner != null && owner != account) {
            throw new CloudServer.HttpError(409, CloudServer.HttpError.CODE_DUPLICATE, "E-mail address already in use");
        }
        account.email = email;
        return CloudServer.Reply.empty(204);
    }

    /** Form field password; an empty one is refused (400). */
    private static CloudServer.Reply changePassword(CloudServer.Request request) {
        CloudState.Account account = request.account();
        String password = request.field("password");
        if (password.isEmpty()) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Empty password");
        }
        account.password = password;
        return CloudServer.Reply.empty(204);
    }

    /** A JSON {allowsHelpdesk, allowsHelpdeskExpirationDate}; an end time in another form is refused (400). */
    private static CloudServer.Reply setHelpdeskAccess(CloudServer.Request request) {
        CloudState.Account account = request.account();
        JsonObject access = request.json(JsonObject.class);
        try {
            new SimpleDateFormat(AppRoutes.TIME_FORMAT).parse(access.get("allowsHelpdeskExpirationDate").getAsString());
        } catch (ParseException | NullPointerException e) {
            throw new CloudServer.HttpError(400, CloudServer.HttpError.CODE_VALIDATION, "Invalid expiration date");
        }
        account.details.add("helpdesk", access);
        return CloudServer.Reply.empty(204);
    }
}
