/*
 * Stand-in for the maker's server, hall home area: the area-intervention check (should the
 * user's located city be offered a change?) and the home's game folders.
 * Seed: hallhome.json.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class HallHomeRoutes implements HttpHandler {

    private final JsonObject mState = StubServer.seed("hallhome.json").getAsJsonObject();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        String city = params.containsKey("city") ? params.get("city") : "";
        switch (StubServer.action(ex)) {
            case "areaintervention":
                // Cities the operators ask about: a user located there is offered a change.
                boolean intervene = false;
                for (JsonElement c : mState.getAsJsonArray("interventionCities")) {
                    intervene |= c.getAsString().equals(city);
                }
                StubServer.ok(ex, intervene);
                break;
            case "games":
                StubServer.ok(ex, folders(city));
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    /** The folders; the local folder holds the games of the asked city. */
    private synchronized JsonArray folders(String city) {
        JsonArray folders = mState.getAsJsonArray("folders").deepCopy();
        for (JsonElement f : folders) {
            JsonObject folder = f.getAsJsonObject();
            if (folder.has("isLocal") && folder.get("isLocal").getAsBoolean()) {
                JsonObject byCity = mState.getAsJsonObject("localGames");
                folder.add("folder", byCity.has(city) ? byCity.get(city) : new JsonArray());
            }
        }
        return folders;
    }
}
