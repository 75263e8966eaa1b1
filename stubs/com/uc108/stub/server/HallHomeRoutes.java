/*
 * Stand-in for the maker's server, hall home area: the area-intervention check (should the
 * user's located city be offered a change?) and the home's game folders, each game as the game list
 * gives it; a game removed from a folder stays removed.
 * Seed: hallhome.json.
 */
package com.uc108.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HallHomeRoutes implements HttpHandler {

    private final JsonObject mState = StubServer.seed("hallhome.json").getAsJsonObject();
    private final GameRoutes mGameList;

    public HallHomeRoutes(GameRoutes gameList) {
        mGameList = gameList;
    }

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
                StubServer.ok(ex, folders(city, mGameList.games("http://" + ex.getRequestHeaders().getFirst("Host"))));
                break;
            case "removegame":
                StubServer.ok(ex, removeGame(params.get("folder"), params.get("gamePackageName")));
                break;
            default:
                StubServer.notFound(ex);
        }
    }

    /** The folders; the local folder holds the games of the asked city. A listed game comes as the list has it. */
    private synchronized JsonArray folders(String city, JsonArray gameList) {
        Map<String, JsonElement> listed = new HashMap<>();
        for (JsonElement g : gameList) {
            listed.put(g.getAsJsonObject().get("gamePackageName").getAsString(), g);
        }
        JsonArray folders = mState.getAsJsonArray("folders").deepCopy();
        for (JsonElement f : folders) {
            JsonObject folder = f.getAsJsonObject();
            if (folder.has("isLocal") && folder.get("isLocal").getAsBoolean()) {
                JsonObject byCity = mState.getAsJsonObject("localGames");
                folder.add("folder", byCity.has(city) ? byCity.get(city) : new JsonArray());
            }
            JsonArray games = new JsonArray();
            for (JsonElement g : folder.getAsJsonArray("folder")) {
                String pkg = g.getAsJsonObject().get("gamePackageName").getAsString();
                games.add(listed.containsKey(pkg) ? listed.get(pkg) : g);
            }
            folder.add("folder", games);
        }
        return folders;
    }

    /** Takes the game out of the named folder for good; false when the folder holds no such game. */
    private synchronized boolean removeGame(String folderName, String packageName) {
        for (JsonElement f : mState.getAsJsonArray("folders")) {
            if (!f.getAsJsonObject().get("gameName").getAsString().equals(folderName)) {
                continue;
            }
            JsonArray games = f.getAsJsonObject().getAsJsonArray("folder");
            for (int i = 0; i < games.size(); i++) {
                if (games.get(i).getAsJsonObject().get("gamePackageName").getAsString().equals(packageName)) {
                    games.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
}
