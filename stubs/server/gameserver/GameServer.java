// Stand-in for the game server, which is not rebuilt here: an HTTPS server on 127.0.0.1:443 that
// speaks the client's request cipher and keeps, per player and world, the few values its replies
// show. Each request changes them as it says; there is no game balance.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class GameServer {
    private static final String[] CITIES = {"London", "New York", "Dubai", "Hongkong", "Cape Town"};
    // name, image, kind, latitude, longitude
    private static final String[][] PLACES = {{"London", "london", "Trade", "51.5", "-0.1"},
            {"New York", "newyork", "Art", "40.7", "-74.0"}, {"Dubai", "dubai", "Trade", "25.2", "55.3"},
            {"Hongkong", "hongkong", "Trade", "22.3", "114.2"}, {"Cape Town", "capetown", "Mine", "-33.9", "18.4"},
            {"Johannesburg", "johannesburg", "Mine", "-26.2", "28.0"}, {"Havana", "havana", "Plantage", "23.1", "-82.4"}};
    // the picture every player has until it sends its own: one pixel, PNG
    private static final String AVATAR = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private static final String[] PAINTINGS = {"-", "The Milkmaid", "View of Delft", "The Astronomer", "The Lacemaker", "The Geographer"};
    private static final String[] BONUSES = {"1g", "2g", "3g", "5k", "10k"};
    private static HttpsServer server;
    private static GameServer current;

    /** Every request received, decrypted, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1000;
    private int nextWorldId = 200;
    private int nextPaintingKey = 1;
    private long clockOffset = 0;

    static class User {
        String id, name, device, pass, token;
        final List<Integer> worlds = new ArrayList<>();
    }

    static class World {
        int id, pin, speed, silver;
        String name, city, pause;
        long created;
        final List<String[]> winners = new ArrayList<>();
        final List<String[]> chat = new ArrayList<>(); // from, text, bet "yes"/"no", colour, picture
        Auction auction;
        int auctions, jackpot = 100000, recruitIds, fightIds;
        final Map<Integer, Gallery> galleries = new HashMap<>();
        final Map<String, Field[]> fields = new HashMap<>();
        final Map<String, Integer> hire = new HashMap<>(); // workers a city still has for hire
    }

    static class Painting {
        int paintId, price, speedUp = 5, startBet;
        String expertise = "no", original, bought, auction = "no";
        long expertiseDone;
    }

    // a field of a plantation city or a claim of a mine city
    static class Field {
        int no, wood, price, workers, woodTons, harvestTons, depth, estimate, silver;
        String kind = "f", owner, good = "no", job = "no", drill = "no";
        long jobEnd, harvestAt, drillEnd;
    }

    // what a player runs in one city: workers, wages, storage and upgrade levels
    static class Business {
        int workers, wages = 10, capLevel = 1, workLevel = 1, manLevel, plantCapLevel, shipLevel, collected, wagesPaid, visits,
                lostWorkers, lostGoods, managerCollected, collects, chests, chestField = -1;
        long paidUntil, upgradeEnd, visited;
        String upgrading = "";
        boolean wagesInfoRead;
        final Map<String, Integer> goods = new LinkedHashMap<>();
    }

    static class Gallery {
        String name;
        int paintings;
        final java.util.Set<String> visitors = new java.util.HashSet<>();
        final List<String> chat = new ArrayList<>(); // the lines without their number
    }

    static class Auction {
        int id, paintId, startBet;
        long start, end;
        Player seller;
        final List<String[]> bets = new ArrayList<>(); // name, bet, picture
    }

    static class Player {
        int newFights, silver, gold, xpBoosts, bonusRows, xmasYear, record, hitsTotal, rounds, nextMsgId = 1, distance, telegrams, slotWon, spins, freeSpins;
        long created, bonusDay, specialDay, arrival, seen;
        String city, target, bonus;
        final List<String> messages = new ArrayList<>();
        final java.util.Set<String> contacts = new java.util.LinkedHashSet<>();
        final Map<Integer, Painting> paintings = new LinkedHashMap<>();
        final java.util.Set<Integer> rewards = new java.util.HashSet<>();
        String name;
        int gallery = -1;
        final Map<String, Business> businesses = new HashMap<>();
        final java.util.Set<String> orders = new java.util.HashSet<>();
        final List<String[]> recruits = new ArrayList<>(), members = new ArrayList<>(), fights = new ArrayList<>(), attacks = new ArrayList<>();
        // shipments: from city, to city, sent, arrival (ms), tons in the order of GOODS; forward contracts: city, good, tons, penalty, reward, date
        final List<Object[]> ships = new ArrayList<>();
        final List<String[]> forwards = new ArrayList<>();
    }

    /** Starts the server once per JVM; each call begins with a fresh game state. */
    public static synchronized GameServer start() throws Exception {
        current = new GameServer();
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> current.handle(exchange));
            server.start();
        }
        current.addWorld(1, "3", "30000", "London", "0", "Classic");
        current.addWorld(2, "1", "30000", "London", "0", "Slow");
        return current;
    }

    /** Lets the server's clock run ahead (days for the daily bonus, journeys, December). */
    public synchronized void passTime(long ms) {
        clockOffset += ms;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** A player whose password was set outside the app, as on the game's web page. */
    public synchronized String addPlayer(String name, String password) {
        User user = newUser(name, null);
        user.pass = md5(md5(password));
        return user.id;
    }

    /** Coins a player earned outside the app's requests (as bought on the game's web page). */
    public synchronized void give(String userId, int worldId, int silver, int gold) {
        Player player = player(users.get(userId), worlds.get(worldId));
        player.silver += silver;
        player.gold += gold;
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            JSONObject outer = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = md5("<KEY_SALT_PLACEHOLDER>" + outer.optString("id", "null"));
            JSONObject request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, key, fromHex(outer.getString("data"))), StandardCharsets.UTF_8));
            requests.add(request);
            JSONObject reply = answer(request);
            reply.put("appChk", "true");
            byte[] body = toHex(cipher(Cipher.ENCRYPT_MODE, key, reply.toString().getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(JSONObject request) throws Exception {
        String fun = request.getString("fun");
        String id = request.optString("id", "null");
        JSONObject reply = new JSONObject();
        switch (fun) {
            case "REGCHECK":
                return reply.put("RequestResult", userByDevice(id) != null ? "known" : "unknown");
            case "REGUSEEXISTING": {
                User user = userByDevice(id);
                if (user == null) return reply.put("RequestResult", "Error");
                return reply.put("RequestResult", "Ok").put("id", user.id).put("username", user.name);
            }
            case "REG":
                return register(request, id, reply);
        }
        User user = users.get(id);
        if (user == null) return reply.put("userCheck", "unknown");
        if (fun.equals("SETTOKEN")) {
            user.token = request.getString("token");
            return reply.put("FUN", "setToken").put("RES", "Ok");
        }
        if (fun.equals("GETPIC"))
            return reply.put("RequestResult", "getPicResult").put("pictureUid", request.optString("picFromId")).put("picture", AVATAR);
        String params = request.optString("params");
        switch (fun) {
            case "GETWORLDSFORUSER": {
                reply.put("FUN", "getWorldsForUser").put("RES", "Ok");
                String[] known = params.split("##");
                int[] slots = {0, 0};
                for (int i = 0; i < 2 && i < known.length; i++)
                    if (user.worlds.contains(Integer.valueOf(known[i]))) slots[i] = Integer.parseInt(known[i]);
                for (int w : user.worlds)
                    if (slots[0] != w && slots[1] != w) slots[slots[0] == 0 ? 0 : 1] = w;
                for (int i = 0; i < 2; i++) {
                    if (slots[i] == 0) continue;
                    World world = worlds.get(slots[i]);
                    String n = "world" + (i + 3);
                    reply.put(n + "id", world.id).put(n + "pin", world.pin).put(n + "name", world.name)
                            .put(n + "speed", "1d" + world.speed + "m").put(n + "pause", world.pause);
                }
                return reply;
            }
            case "CREATEWORLD": {
                reply.put("FUN", "createWorld");
                for (int w : user.worlds)
                    if (worlds.get(w).name.equals(user.name) || user.worlds.size() >= 2)
                        return reply.put("RequestCreateResult", "To many games by user");
                String[] p = params.split("##");
                World world = addWorld(nextWorldId++, p[0], p[1], p[2], p[3], user.name);
                user.worlds.add(world.id);
                return reply.put("RequestCreateResult", "Ok").put("newWorldId", world.id);
            }
            case "JOINWORLD": {
                World world = null;
                for (World w : worlds.values())
                    if (w.id > 2 && String.valueOf(w.pin).equals(params)) world = w;
                if (world == null) return reply.put("FUN", "joinWorld").put("RequestJoinResult", "ErrorWorldPinNotFound");
                if (user.worlds.size() >= 2) return reply.put("FUN", "joinWorld").put("RequestJoinResult", "ErrorToManyWorlds");
                user.worlds.add(world.id);
                return update(user, world.id, "0", reply).put("worldId", world.id);
            }
            case "KILLFROMWORLD":
                reply.put("FUN", "killWorld");
                return reply.put("RequestKillResult", user.worlds.remove(Integer.valueOf(request.optInt("worldId"))) ? "Ok" : "ErrorNotInWorld");
            case "UPD":
                update(user, request.optInt("worldId"), request.optString("lastMsgId", "0"), reply);
                if (request.optString("getTravelData").equals("1") && reply.optString("RES").equals("Ok"))
                    reply.put("travelData", travelData(reply.getString("city")));
                return reply;
        }
        World world = worlds.get(request.optInt("worldId"));
        if (world == null || (world.id > 2 && !user.worlds.contains(world.id))) return reply.put("FUN", fun).put("RES", "ErrorNotInWorld");
        Player player = arrive(player(user, world), world);
        long today = today(player);
        player.seen = now();
        switch (fun) {
            case "TELEGRAMMGETPRICE": {
                List<String> friends = new ArrayList<>();
                for (String name : player.contacts) friends.add("0#PI#" + name);
                return reply.put("FUN", "telegrammGetPrice").put("price", 10).put("friends", String.join("#NEXT#", friends));
            }
            case "TELEGRAMMSEND": {
                reply.put("FUN", "telegrammSend").put("price", 10);
                String text = request.getString("message");
                User to = null;
                for (User u : users.values())
                    if (u.name.equalsIgnoreCase(request.getString("receiver").trim()) && (world.id <= 2 || u.worlds.contains(world.id))) to = u;
                if (to == null) return reply.put("RES", "ErrorTargetNotFound");
                if (player.silver < text.trim().length() * 10) return reply.put("RES", "ErrorNotEnoughSilver");
                player.silver -= text.trim().length() * 10;
                player.contacts.add(to.name);
                player.telegrams++;
                player(to, world).contacts.add(user.name);
                message(player(to, world), world, "Else", user.id, "1", "Telegram from " + user.name, text, user.name);
                if (request.optString("copy").equals("1"))
                    message(player, world, "Else", "0", "no", "Telegram to " + to.name, text, "0");
                return reply.put("RES", "Ok").put("silver", player.silver);
            }
            case "GETWORLDSTATS": {
                int online = 0, boosts = 0, plants = 0, fieldCount = 0, workers = 0, ships = 0, goods = 0, members = 0, fights = 0;
                int count = 0, year = Integer.parseInt(date(world).substring(6)), thisYear = 0, lastYear = 0;
                Map<String, Integer> targets = new HashMap<>(), plantFields = new HashMap<>();
                for (Map.Entry<String, Player> e : players.entrySet()) {
                    if (!e.getKey().endsWith("/" + world.id)) continue;
                    Player p = e.getValue();
                    count++;
                    int joined = Integer.parseInt(date(world, p.created).substring(6));
                    if (joined == year) thisYear++;
                    if (joined == year - 1) lastYear++;
                    if (now() - p.seen < 300000) online++;
                    boosts += p.xpBoosts;
                    if (p.target != null) targets.merge(p.target, 1, Integer::sum);
                    for (Map.Entry<String, Business> b : p.businesses.entrySet()) {
                        workers += b.getValue().workers;
                        int owned = owned(world, b.getKey(), e.getKey().split("/")[0]);
                        if (!place(b.getKey())[2].equals("Plantage")) continue;
                        fieldCount += owned;
                        if (owned > 0) {
                            plants++;
                            plantFields.merge(p.name, owned, Integer::sum);
                        }
                    }
                    for (Object[] ship : p.ships) {
                        if (now() < (Long) ship[3]) ships++;
                        for (int tons : (int[]) ship[4]) goods += tons;
                    }
                    members += p.members.size();
                    for (String[] f : p.fights) if (f[28].equals("a")) fights++;
                }
                List<String> top = new ArrayList<>(plantFields.keySet());
                top.sort((a, b) -> plantFields.get(b) - plantFields.get(a));
                for (int i = 0; i < 3 && i < top.size(); i++) reply.put("worldPlantTop" + (i + 1), top.get(i));
                String mainTarget = "-";
                for (Map.Entry<String, Integer> t : targets.entrySet())
                    if (mainTarget.equals("-") || t.getValue() > targets.get(mainTarget)) mainTarget = t.getKey();
                return reply.put("FUN", "getWorldStats").put("RES", "Ok").put("worldNumPlayers", count).put("worldNumOnline", online)
                        .put("worldNumPlayersYear", thisYear).put("worldNumPlayersLastYear", lastYear).put("worldNumBoosts", boosts)
                        .put("worldMainTarget", mainTarget).put("worldNumPlants", plants).put("worldNumFields", fieldCount).put("worldNumWorkers", workers)
                        .put("worldNumShips", ships).put("worldNumGoods", goods).put("worldNumMembers", members).put("worldNumFights", fights);
            }
            case "GETRANKING":
                return ranking(world, player, request.getString("mode"), reply.put("FUN", "getRanking").put("RES", "Ok"));
            case "RANKSSETLASTWORDS":
                for (String[] w : winners(world))
                    if (w[1].equals(request.getString("roundNr")) && w[2].equals(player.name)) w[7] = request.getString("lastWords");
                return reply.put("FUN", "ranksSetLastWords").put("RES", "Ok");
            case "GETSTATSPLANTS": case "GETSTATSCITIES": {
                // each plantation or mine: workers, fields, days since the last visit, wages a day, storage in use;
                // each city's goods in the order of GOODS
                List<String> rows = new ArrayList<>();
                for (Map.Entry<String, Business> e : player.businesses.entrySet()) {
                    Business b = e.getValue();
                    String[] at = place(e.getKey());
                    int owned = owned(world, at[0], user.id), load = 0;
                    List<String> row = new ArrayList<>(java.util.Arrays.asList(String.valueOf(rows.size() + 1), at[0], at[1]));
                    for (String g : GOODS) {
                        load += b.goods.getOrDefault(g, 0);
                        row.add(String.valueOf(b.goods.getOrDefault(g, 0)));
                    }
                    row.add(at[2]);
                    if (fun.equals("GETSTATSCITIES") && load > 0) rows.add(String.join("%%", row));
                    if (fun.equals("GETSTATSPLANTS") && (owned > 0 || b.workers > 0))
                        rows.add(String.join("%%", String.valueOf(rows.size() + 1), at[0], at[1], String.valueOf(b.workers), String.valueOf(owned),
                                String.valueOf((now() - b.visited) / dayMs(world)), String.valueOf(b.workers * b.wages), String.valueOf(Math.min(100, load * 100 / capacity(b)))));
                }
                return reply.put("FUN", fun.equals("GETSTATSPLANTS") ? "getStatsPlants" : "getStatsCities").put("RES", "Ok")
                        .put(fun.equals("GETSTATSPLANTS") ? "allStatsPlants" : "allStatsCities", String.join("##", rows));
            }
            case "GETSTATSSHIPS": {
                // the ships still under way
                List<String> rows = new ArrayList<>();
                for (Object[] ship : player.ships) {
                    if (now() >= (Long) ship[3]) continue;
                    String[] from = place((String) ship[0]), to = place((String) ship[1]);
                    List<String> row = new ArrayList<>(java.util.Arrays.asList(String.valueOf(rows.size() + 1), from[0], from[1], from[2], to[0], to[1], to[2],
                            (String) ship[2], date(world, (Long) ship[3])));
                    for (int tons : (int[]) ship[4]) row.add(String.valueOf(tons));
                    rows.add(String.join("%%", row));
                }
                return reply.put("FUN", "getStatsShips").put("RES", "Ok").put("allStatsShips", String.join("##", rows));
            }
            case "GETSTATSFORWARDS": {
                List<String> rows = new ArrayList<>();
                for (String[] f : player.forwards) rows.add(rows.size() + 1 + "%%" + String.join("%%", f));
                return reply.put("FUN", "getStatsForwards").put("RES", "Ok").put("allStatsForwards", String.join("##", rows));
            }
            case "GETSTATSPAINTINGS": {
                List<String> rows = new ArrayList<>();
                // the paintings offered for sale in this world, in the order the auction house takes them
                List<Painting> queue = new ArrayList<>();
                for (Map.Entry<String, Player> e : players.entrySet())
                    if (e.getKey().endsWith("/" + world.id))
                        for (Painting q : e.getValue().paintings.values()) if (q.auction.equals("yes")) queue.add(q);
                for (Painting p : player.paintings.values()) {
                    if (p.expertise.equals("inProgress") && now() >= p.expertiseDone) p.expertise = "yes";
                    rows.add(String.join("%%", String.valueOf(p.paintId), String.valueOf(p.paintId), dots(p.price), p.expertise,
                            "Johannes Vermeer", "0", p.bought, PAINTINGS[p.paintId], p.expertise.equals("yes") ? p.original : "no",
                            dots(p.price / 100), p.auction, p.auction.equals("yes") ? queue.indexOf(p) + 1 + "!!" + queue.size() + "!!" + dots(p.startBet)
                                    : lowestBid(p) + "!!" + p.price * 2 + "!!" + dots(lowestBid(p)),
                            p.expertise.equals("inProgress") ? date(world, p.expertiseDone) : "0", p.expertise.equals("inProgress") ? String.valueOf(p.speedUp) : "0", "0"));
                }
                return reply.put("FUN", "getStatsPaintings").put("RES", "Ok").put("allStatsPaintings", String.join("##", rows));
            }
            case "GETSTATSTRAVEL": {
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < PLACES.length; i++) {
                    String[] to = PLACES[i];
                    if (to[0].equals(player.city)) continue;
                    rows.add(String.join("%%", String.valueOf(i), to[0], to[1], to[2], distance(place(player.city), to) / 500 + " min"));
                }
                return reply.put("FUN", "getStatsTravel").put("RES", "Ok").put("allStatsTravel", String.join("##", rows));
            }
            case "REQEXPERTISE": {
                reply.put("FUN", "reqExpertise");
                Painting p = painting(player, request.optInt("paintId"));
                if (p == null || !p.expertise.equals("no")) return reply.put("RES", "ErrorNoPainting");
                if (player.silver < p.price / 100) return reply.put("RES", "ErrorNotEnoughSilver");
                player.silver -= p.price / 100;
                p.expertise = "inProgress";
                p.expertiseDone = now() + 3600000L;
                return reply.put("RES", "Ok").put("expDuration", "1 h").put("expSpeedUp", p.speedUp).put("expImgId", String.valueOf(p.paintId));
            }
            case "REQEXPERTISESPEED": {
                reply.put("FUN", "reqExpertiseSpeed");
                Painting p = painting(player, request.optInt("paintId"));
                if (p == null) return reply.put("RES", "ErrorNoPainting");
                if (p.expertise.equals("yes") || now() >= p.expertiseDone) return reply.put("RES", "ErrorToLate");
                if (player.gold < p.speedUp) return reply.put("RES", "ErrorNotEnoughGold");
                player.gold -= p.speedUp;
                p.expertise = "yes";
                return reply.put("RES", "Ok");
            }
            case "REQGIVEAWAY":
                player.paintings.values().remove(painting(player, request.optInt("paintId")));
                return reply.put("FUN", "reqGiveAway").put("RES", "Ok");
            case "STARTAUCTION": {
                reply.put("FUN", "startAuction");
                Painting p = painting(player, request.optInt("paintId"));
                if (p == null) return reply.put("RES", "ErrorNoPainting");
                if (request.optInt("startBet") < lowestBid(p)) return reply.put("RES", "ErrorBetToLow");
                p.auction = "yes";
                p.startBet = request.optInt("startBet");
                return reply.put("RES", "Ok");
            }
            case "GETACHIEVEMENTS":
                return achievements(player, reply);
            case "GETACHIEVEMENTREWARD": {
                int achievementId = request.optInt("achievementId");
                int[] a = achievement(player, achievementId);
                if (a != null && a[0] >= 100 && player.rewards.add(achievementId)) {
                    if (achievementId % 2 == 0) player.gold += a[1];
                    else player.silver += a[1];
                }
                return achievements(player, reply);
            }
            case "AUCTIONGETDATA":
                return auctionData(world, player, request.optInt("lastMsgId", -1), reply);
            case "AUCTIONSENDCHATMSG":
                world.chat.add(new String[]{user.name, request.getString("msg"), "no", String.valueOf(Integer.parseInt(user.id) % 13), user.id});
                return reply.put("FUN", "AuctionSendChatMsg").put("RES", "Ok");
            case "AUCTIONSENDBET": {
                reply.put("FUN", "AuctionBet");
                Auction a = auction(world);
                int bet = request.optInt("bet");
                // a player holds one painting of a picture, so the auction is over for one who has it
                if (now() < a.start || now() >= a.end || painting(player, a.paintId) != null) return reply.put("RES", "ErrorNoAuctionRunning");
                int min = a.bets.isEmpty() ? a.startBet : Integer.parseInt(a.bets.get(a.bets.size() - 1)[1]) + 1;
                if (bet < min) return reply.put("RES", "ErrorBetToLow").put("minBet", String.valueOf(min));
                if (bet > player.silver) return reply.put("RES", "ErrorNotEnoughSilver");
                a.bets.add(new String[]{user.name, String.valueOf(bet), user.id});
                world.chat.add(new String[]{user.name, dots(bet), "yes", "0", user.id});
                return reply.put("RES", "Ok").put("lastBet", bet).put("lastBidder", user.name).put("lbPic", Integer.parseInt(user.id));
            }
            case "AUCTIONGETBETS": {
                StringBuilder bets = new StringBuilder();
                for (String[] b : auction(world).bets) bets.insert(0, b[0] + ": " + dots(Integer.parseInt(b[1])) + "\n");
                return reply.put("FUN", "AuctionGetBets").put("RES", "Ok").put("bets", bets.toString());
            }
            case "GALGETGALLERIES": {
                List<String> rows = new ArrayList<>();
                for (int i = request.optInt("offset"); i < PLACES.length && rows.size() < 5; i++) {
                    Gallery g = gallery(world, i);
                    rows.add(String.join("%%", String.valueOf(i), g.name, String.valueOf(i + 1), "-", "0", "01.01.1913",
                            "50", "20", String.valueOf(g.visitors.size()), String.valueOf(g.paintings), "0", String.valueOf(i + 1)));
                }
                return reply.put("FUN", "galGetGalleries").put("RES", "Ok").put("allGalleries", String.join("##", rows));
            }
            case "GALOPEN": {
                int galId = request.optInt("galId", -1);
                if (galId < 0 || galId >= PLACES.length) return reply.put("FUN", "galOpen").put("RES", "ErrorNoGallery");
                gallery(world, galId).visitors.add(user.name);
                player.gallery = galId;
                return reply.put("FUN", "galOpen").put("RES", "Ok").put("galName", gallery(world, galId).name);
            }
            case "GALSENDCHATMSG":
                if (player.gallery < 0) return reply.put("FUN", "galSendChatMsg").put("RES", "ErrorNoGallery");
                gallery(world, player.gallery).chat.add(String.join("##PART##", "", user.name, date(world),
                        String.valueOf(Integer.parseInt(user.id) % 13), request.getString("msg"), user.id));
                return reply.put("FUN", "galSendChatMsg").put("RES", "Ok");
            case "GETGALUPDATE": {
                reply.put("FUN", "getGalUpdate").put("RES", "Ok");
                if (player.gallery < 0) return reply;
                List<String> chat = gallery(world, player.gallery).chat;
                List<String> news = new ArrayList<>();
                for (int i = request.optInt("lastChatMsgReceived"); i < chat.size(); i++) news.add((i + 1) + chat.get(i));
                return news.isEmpty() ? reply : reply.put("chatMsgs", String.join("##MSG##", news));
            }
            case "SLOTMACHINE": {
                // the spin's outcome comes from the client; the server books it
                reply.put("FUN", "slotMachine");
                if (player.target == null) return reply.put("RES", "ErrorNotTraveling").put("jackpot", world.jackpot);
                int bet = request.optInt("bet"), won = request.optInt("wonValue");
                if (bet == 1999 && player.freeSpins > 0) player.freeSpins--;
                else player.silver -= bet;
                player.spins++;
                switch (request.optString("won")) {
                    case "Silver":
                        player.silver += won;
                        player.slotWon += won;
                        if (won >= world.jackpot) {
                            world.jackpot = 100000;
                            player.freeSpins = 3;
                        }
                        break;
                    case "Gold": player.gold += won; break;
                    case "XP": player.xpBoosts += won; break;
                    default: if (bet != 1999) world.jackpot += bet / 10;
                }
                return reply.put("RES", "Ok").put("jackpot", world.jackpot).put("silver", player.silver).put("freeSpins", player.freeSpins);
            }
            case "PLANTUPD":
                return plantUpdate(world, player, user, reply);
            case "ORGGETPLANTTARGETS": {
                List<String> targets = new ArrayList<>();
                for (User u : users.values())
                    if (u != user && players.containsKey(u.id + "/" + world.id)) targets.add(u.id + "#TD#" + u.name + "#TD#0");
                return reply.put("FUN", "OrgGetPlantTargets").put("RES", "Ok").put("mode", request.optString("mode"))
                        .put("targets", targets.isEmpty() ? "NO" : String.join("#T#", targets));
            }
            case "SETORGCONFNEWFIGHTS":
                player.newFights = 0;
                return reply.put("FUN", "setOrgConfNewFights").put("RES", "Ok");
            case "ORGHIREMEMBER": case "ORGSELLMEMBER": case "ORGSELLMEMBERABORT": case "ORGTRAINMEMBER": case "ORGMEMBERSTARTBODYGUARD":
            case "ORGMEMBERSTARTPROTECT": case "ORGMEMBERSTARTGUARDGALLERY": case "ORGMEMBERSTARTSABOTAGE": case "ORGMEMBERSTARTWOOWORKERS":
            case "ORGMEMBERSTARTSHAREBASHING": case "ORGMEMBERSTARTMISSIONSTEALGOODS": case "ORGMEMBERSTARTMISSIONSTEALMONEY":
            case "ORGMEMBERSTARTMISSIONSTEALPAINTING": case "ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY": case "ORGMEMBERABORTMISSION":
            case "ORGMEMBERHOSPITALSPEED": case "ORGMEMBERBOOSTXP": case "ORGMEMBERXP2HEALTH": case "ORGMEMBERXP2POWER":
            case "SENDORGMEMBERTOCITY": case "ORGSETMEMBERNAME": case "ORGMEMBERSETFIGHTDATA":
                return orgAction(fun, request, world, player, user, reply);
            case "GETORGUPDATE":
                runMissions(world, player);
                while (player.recruits.size() < 3) {
                    int recruitId = ++world.recruitIds, skill = 1 + random.nextInt(20);
                    String[] names = {"Anna", "Bruno", "Clara", "Dirk", "Eva", "Frans", "Greta", "Hugo"};
                    player.recruits.add(new String[]{String.valueOf(recruitId), names[recruitId % names.length], recruitId % 2 == 0 ? "m" : "w",
                            String.valueOf(1000 * skill), "0", String.valueOf(skill), "0", "0", "0"});
                }
                return reply.put("FUN", "getOrgUpdate").put("RES", "Ok").put("date", date(world)).put("Silver", String.valueOf(player.silver))
                        .put("Gold", String.valueOf(player.gold)).put("recruits", records(recruitsWithSales(player))).put("members", records(player.members))
                        .put("fights", records(player.fights)).put("attacks", records(player.attacks)).put("newRecruits", player.recruits.size())
                        .put("freeMembers", player.members.stream().filter(x -> x[7].equals("free")).count()).put("xpBoosts", player.xpBoosts).put("attacksRunning", player.attacks.size())
                        .put("newFights", player.newFights).put("cities", travelCities());
            case "PLANTBUYFIELD": case "PLANTSELLFIELD": case "PLANTCUTTREES": case "PLANTCUTTREESABORT": case "PLANTDRYWATER":
            case "PLANTDRYWATERABORT": case "PLANTGOODFIELD": case "PLANTCOLLECTGOODS": case "PLANTSHIPGOODS": case "PLANTHIRE":
            case "PLANTFIRE": case "PLANTSETWAGE": case "UPGRADEPLANT": case "UPGRADEFINISHGOLD": case "SETMANGERINFOREAD":
            case "SETLOSTWORKERSREAD": case "SETLOSTGOODSREAD": case "SETINFOWAGESREAD": case "MINESTARTDRILL": case "TAKEFIELDBONUS":
                return cityAction(fun, request, world, player, user, reply);
            case "EXCHANGEDO":
                reply.put("FUN", "exchangeDo");
                if (player.gold < 1) return reply.put("RES", "ErrorNotEnoughGold");
                player.gold -= 1;
                player.silver += 5000;
                return reply.put("RES", "Ok");
            case "GOLDSHOPLOADRESULT":
                return reply.put("FUN", "goldShopLoadResult").put("RES", "Ok");
            case "GOLDSHOPREWARD":
                player.gold += 1;
                return reply.put("FUN", "goldShopReward").put("RES", "Ok");
            case "GOLDSHOPPURCHASE":
                // one purchase an order: "6gold;" brings 6 gold
                if (player.orders.add(request.optString("orderNr")))
                    for (String item : request.optString("item").split(";"))
                        if (item.endsWith("gold")) player.gold += Integer.parseInt(item.replace("gold", ""));
                return reply.put("FUN", "goldShopPurchase").put("RES", "Ok");
            case "TRAVELTO": {
                reply.put("FUN", "travelTo");
                String[] to = place(request.optString("travelTarget"));
                if (to == null) return reply.put("RES", "ErrorUnknownTarget");
                if (player.target != null) return reply.put("RES", "ErrorAlreadyTraveling");
                if (to[0].equals(player.city)) return reply.put("RES", "ErrorAlreadyInCity");
                int distance = distance(place(player.city), to);
                boolean plane = request.optString("travelTargetBy").equals("plane");
                int price = plane ? distance * 5 : distance * 2;
                if (player.silver < price) return reply.put("RES", "ErrorNotEnoughSilver");
                player.silver -= price;
                player.target = to[0];
                player.distance += distance;
                player.arrival = now() + distance * 60000L / (plane ? 2000 : 500);
                return reply.put("RES", "Ok");
            }
            case "TAKEDAILYBONUS": {
                reply.put("FUN", "takeDailyBonus");
                if (player.bonus == null || player.bonusDay == today) return reply.put("RES", "ErrorNoBonus");
                int multi = bonusMulti(player, today);
                int amount = Integer.parseInt(player.bonus.substring(0, player.bonus.length() - 1)) * multi;
                if (player.bonus.endsWith("g")) player.gold += amount;
                else player.silver += amount * 1000;
                player.bonusRows = player.bonusDay == today - 1 ? player.bonusRows + 1 : 1;
                player.bonusDay = today;
                player.bonus = null;
                return reply.put("RES", "Ok");
            }
            case "XMASGIFT":
                reply.put("FUN", "xmasGift");
                if (xmasGift(player) == 0) return reply.put("RES", "ErrorNoGift");
                player.gold += xmasGift(player);
                player.xmasYear = LocalDate.ofEpochDay(now() / 86400000L).getYear();
                return reply.put("RES", "Ok");
            case "SPECIALORGSTART":
                player.specialDay = today;
                return reply.put("FUN", "specialOrgStart").put("RES", "Ok");
            case "SPECIALORGEND":
                player.xpBoosts += request.optInt("specialResult");
                player.record = Math.max(player.record, request.optInt("specialResultHits"));
                player.hitsTotal += request.optInt("specialResultHits");
                player.rounds++;
                return reply.put("FUN", "specialOrgEnd").put("RES", "Ok");
        }
        return reply.put("FUN", fun).put("RES", "ErrorUnknownFunction");
    }

    private JSONObject register(JSONObject request, String device, JSONObject reply) throws Exception {
        String name = request.getString("username").trim();
        String pass = request.getString("pass");
        if (!pass.equals("")) {
            for (User user : users.values())
                if (user.name.equalsIgnoreCase(name) && pass.equals(user.pass)) {
                    user.device = device;
                    return reply.put("RequestResult", "new").put("id", user.id);
                }
            return reply.put("RequestResult", "UsernameOrPassFalse");
        }
        if (name.length() < 4) return reply.put("RequestResult", "UsernameToShort");
        if (name.length() > 16) return reply.put("RequestResult", "UsernameToLong");
        for (User user : users.values())
            if (user.name.equalsIgnoreCase(name)) return reply.put("RequestResult", "UsernameAlreadyInUse");
        return reply.put("RequestResult", "new").put("id", newUser(name, device).id);
    }

    private JSONObject update(User user, int worldId, String lastMsgId, JSONObject reply) throws Exception {
        World world = worlds.get(worldId);
        if (world == null || (worldId > 2 && !user.worlds.contains(worldId))) return reply.put("FUN", "upd").put("RES", "ErrorNotInWorld");
        Player player = arrive(player(user, world), world);
        player.seen = now();
        String[] city = place(player.city);
        reply.put("FUN", "upd").put("RES", "Ok").put("date", date(world))
                .put("Silver", String.valueOf(player.silver)).put("Gold", String.valueOf(player.gold))
                .put("city", city[0]).put("cityImg", city[1]).put("cityArt", city[2]).put("traveling", player.target == null ? "0" : "1");
        List<String> news = new ArrayList<>();
        for (String m : player.messages)
            if (Integer.parseInt(m.split("##PART##")[0]) > Integer.parseInt(lastMsgId)) news.add(0, m);
        if (!news.isEmpty()) reply.put("msgs", String.join("##MSG##", news));
        long today = today(player);
        if (today > 0 && player.bonusDay < today) {
            if (player.bonus == null) player.bonus = BONUSES[random.nextInt(BONUSES.length)];
            reply.put("dailyBonus", player.bonus).put("dailyBonusMulti", bonusMulti(player, today))
                    .put("dailyBonusDayRows", Math.min(player.bonusDay == today - 1 ? player.bonusRows + 1 : 1, 25));
        }
        if (xmasGift(player) > 0) reply.put("xmasGift", xmasGift(player));
        if (today > 0 && player.specialDay < today)
            reply.put("specialData", player.record + "##0##0##" + (player.rounds == 0 ? 0 : player.hitsTotal / player.rounds)
                    + "##" + player.xpBoosts / Math.max(player.rounds, 1) + "##" + player.xpBoosts + "##1");
        return reply;
    }

    // the running auction: a painting a player offered, else one from the house's stock;
    // each runs ten minutes after one minute of notice, and the highest bid buys it
    private Auction auction(World world) {
        Auction a = world.auction;
        if (a != null && now() < a.end + 30000) return a;
        if (a != null && !a.bets.isEmpty()) {
            String[] best = a.bets.get(a.bets.size() - 1);
            Player buyer = player(users.get(best[2]), world);
            Painting painting = a.seller == null ? null : painting(a.seller, a.paintId);
            if (painting != null) a.seller.paintings.values().remove(painting);
            if (painting == null) {
                painting = new Painting();
                painting.paintId = a.paintId;
                painting.original = random.nextBoolean() ? "yes" : "no";
            }
            painting.auction = "no";
            painting.price = Integer.parseInt(best[1]);
            painting.bought = date(world);
            buyer.silver -= painting.price;
            buyer.paintings.put(nextPaintingKey++, painting);
            if (a.seller != null) a.seller.silver += painting.price;
        }
        world.auction = a = new Auction();
        a.id = ++world.auctions;
        a.start = now() + 60000;
        a.end = a.start + 600000;
        a.paintId = 1 + random.nextInt(5);
        a.startBet = 100000;
        for (Map.Entry<String, Player> e : players.entrySet())
            if (e.getKey().endsWith("/" + world.id))
                for (Painting p : e.getValue().paintings.values())
                    if (p.auction.equals("yes") && a.seller == null) {
                        a.seller = e.getValue();
                        a.paintId = p.paintId;
                        a.startBet = p.startBet;
                    }
        return a;
    }

    // each city of the world has its gallery
    private Gallery gallery(World world, int id) {
        return world.galleries.computeIfAbsent(id, k -> {
            Gallery g = new Gallery();
            g.name = PLACES[id][0] + " Gallery";
            return g;
        });
    }

    private JSONObject auctionData(World world, Player player, int lastMsgId, JSONObject reply) throws Exception {
        Auction a = auction(world);
        reply.put("FUN", "getAuctionData").put("RES", "Ok").put("Silver", player.silver).put("aucId", a.id).put("paintId", a.paintId);
        if (now() < a.start) reply.put("state", "pre").put("startBet", a.startBet).put("auctionStartInSec", (a.start - now()) / 1000);
        else reply.put("state", now() < a.end ? "run" : "done").put("restTimeInSec", Math.max(0, (a.end - now()) / 1000));
        if (a.bets.isEmpty()) reply.put("noBets", "1").put("startBet", a.startBet);
        else {
            String[] last = a.bets.get(a.bets.size() - 1);
            reply.put("lastBet", Integer.parseInt(last[1])).put("lastBidder", last[0]).put("lbPic", Integer.parseInt(last[2]));
        }
        // up to four chat lines after the last one the client has, the newest as line 1
        int from = Math.max(lastMsgId + 1, world.chat.size() - 4);
        if (from < world.chat.size()) reply.put("lastChatId", world.chat.size() - 1);
        for (int i = world.chat.size() - 1, n = 1; i >= from; i--, n++) {
            String[] line = world.chat.get(i);
            reply.put("msgFrom" + n, line[0]).put("msgText" + n, line[1]).put("isBet" + n, line[2]).put("msgColor" + n, line[3]).put("msgPic" + n, line[4]);
        }
        return reply;
    }

    // the cities a member can travel to: id, name, flag
    private static String travelCities() {
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) cities.add(i + "%" + PLACES[i][0] + "%" + PLACES[i][1]);
        return String.join("#", cities);
    }

    // the missions a member can take: type, check ("0" not possible), cost text, city kind
    private static final String[] MISSION_TYPES = {"train", "bodyguard", "plantProtect", "guardGallery", "sabotageField", "wooWorkers",
            "shareBashing", "stealMoney", "stealFromField", "stealPainting", "stealPaintingGallery", "travel", "sell"};

    private String missions(String[] member) {
        List<String> list = new ArrayList<>();
        for (String type : MISSION_TYPES)
            list.add(type + "%" + (member[7].equals("free") ? "1" : "0") + "%" + (type.equals("sell") ? 1000 * Integer.parseInt(member[4]) : 1000) + "%" + place(member[8])[2]);
        return String.join("#", list);
    }

    // the recruits, and the player's own members it offers for sale ([8] "1")
    private List<String[]> recruitsWithSales(Player player) {
        List<String[]> list = new ArrayList<>(player.recruits);
        for (String[] m : player.members)
            if (m[7].equals("preSale")) list.add(new String[]{m[0], m[1], m[2], String.valueOf(1000 * Integer.parseInt(m[4])), "0", m[4], "0", "0", "1"});
        return list;
    }

    private String[] member(Player player, String id) {
        for (String[] m : player.members) if (m[0].equals(id)) return m;
        return null;
    }

    private JSONObject orgAction(String fun, JSONObject request, World world, Player player, User user, JSONObject reply) throws Exception {
        String id = request.optString("memberId");
        runMissions(world, player);
        String[] m = member(player, id);
        String res = "Ok", answer = fun;
        switch (fun) {
            case "ORGHIREMEMBER": {
                answer = "OrgHireMember";
                String[] r = null;
                for (String[] x : player.recruits) if (x[0].equals(id)) r = x;
                if (r == null) res = "ErrorRecruitNotAvailable";
                else if (player.silver < Integer.parseInt(r[3])) res = "ErrorNotEnoughSilver";
                else {
                    player.silver -= Integer.parseInt(r[3]);
                    player.recruits.remove(r);
                    String[] city = place(player.city);
                    m = new String[]{r[0], r[1], r[2], "0", r[5], "100", r[5], "free", city[0], city[1], "e#e#e#e#e#e", "", "0", "0", "0"};
                    player.members.add(m);
                }
                break;
            }
            case "ORGMEMBERBOOSTXP": case "ORGMEMBERXP2HEALTH": case "ORGMEMBERXP2POWER":
                if (m != null && fun.equals("ORGMEMBERBOOSTXP") && player.xpBoosts > 0) {
                    player.xpBoosts--;
                    m[4] = raised(m[4]);
                }
                if (m != null && fun.equals("ORGMEMBERXP2HEALTH")) m[5] = "100";
                if (m != null && fun.equals("ORGMEMBERXP2POWER")) m[6] = raised(m[6]);
                break;
            case "ORGSETMEMBERNAME": {
                answer = "setOrgCMemberName";
                String name = request.optString("newName");
                if (m == null) res = "ErrorMemberNotAvailable";
                else if (name.length() < 3) res = "NameToShort";
                else if (name.length() > 15) res = "NameToLong";
                else m[1] = name;
                break;
            }
            case "ORGMEMBERSETFIGHTDATA": {
                answer = "OrgMemberSetFightData";
                String data = request.optString("fightData");
                // a watched fight names its id: the player's member in it takes the moves of the side with more health left
                if (data.equals("--adopt---")) {
                    m = null;
                    for (String[] f : player.fights)
                        if (f[0].equals(id)) {
                            m = member(player, f[32]);
                            int from = Integer.parseInt(f[6]) > Integer.parseInt(f[12]) ? 13 : 19;
                            data = String.join("#", java.util.Arrays.copyOfRange(f, from, from + 6));
                        }
                }
                if (m == null) res = "ErrorMemberNotAvailable";
                // a random strategy is six empty phases
                else m[10] = data.startsWith("--") ? "e#e#e#e#e#e" : data;
                break;
            }
            case "ORGSELLMEMBERABORT":
                answer = "OrgSellMemberAbort";
                if (m == null || !m[7].equals("preSale")) res = "ErrorMemberNotAvailable";
                else {
                    m[7] = "free";
                    m[12] = "0";
                }
                break;
            case "ORGMEMBERABORTMISSION": case "ORGMEMBERHOSPITALSPEED":
                answer = fun.equals("ORGMEMBERABORTMISSION") ? "OrgMemberAbortMission" : "OrgMemberHospitalSpeed";
                if (m == null || m[7].equals("free")) res = "ErrorMemberNotAvailable";
                else if (fun.equals("ORGMEMBERHOSPITALSPEED") && player.gold < 1) res = "ErrorNotEnoughGold";
                else {
                    if (fun.equals("ORGMEMBERHOSPITALSPEED")) player.gold -= 1;
                    m[7] = "free";
                    m[12] = "0";
                }
                break;
            default: {
                // every other action starts a mission of a free member
                String[] names = {"ORGSELLMEMBER", "OrgSellMember", "ORGTRAINMEMBER", "OrgTrainMember", "ORGMEMBERSTARTBODYGUARD", "OrgMemberStartBodyguard",
                        "ORGMEMBERSTARTPROTECT", "OrgMemberStartProtect", "ORGMEMBERSTARTGUARDGALLERY", "OrgMemberStartGuardGallery",
                        "ORGMEMBERSTARTSABOTAGE", "OrgMemberStartSabotage", "ORGMEMBERSTARTWOOWORKERS", "OrgMemberStartWooWorkers",
                        "ORGMEMBERSTARTSHAREBASHING", "OrgMemberStartShareBasching", "ORGMEMBERSTARTMISSIONSTEALGOODS", "OrgMemberMissionStartStealGoods",
                        "ORGMEMBERSTARTMISSIONSTEALMONEY", "OrgMemberStartStealMoney", "ORGMEMBERSTARTMISSIONSTEALPAINTING", "OrgMemberStartStealPainting",
                        "ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY", "OrgMemberMissionStealPaintingGallery", "SENDORGMEMBERTOCITY", "sendOrgMemberToCity"};
                answer = names[java.util.Arrays.asList(names).indexOf(fun) + 1];
                reply.put("kind", place(player.city)[2]);
                if (m == null || !m[7].equals("free")) { res = "ErrorMemberNotAvailable"; break; }
                if (player.silver < 1000 && !fun.equals("ORGSELLMEMBER")) { res = "ErrorNotEnoughSilver"; break; }
                if (!fun.equals("ORGSELLMEMBER")) player.silver -= 1000;
                m[7] = fun.equals("ORGSELLMEMBER") ? "preSale" : fun.equals("ORGTRAINMEMBER") ? "train" : fun.equals("ORGMEMBERSTARTBODYGUARD") ? "bodyguard"
                        : fun.equals("SENDORGMEMBERTOCITY") ? "travel" : "job";
                m[12] = "1";
                m[13] = String.valueOf(now() + dayMs(world));
                m[14] = String.valueOf(request.optInt("cityId"));
                User target = users.get(request.optString("targetId"));
                if (target != null && !m[7].equals("preSale")) fight(world, player, user, m, player(target, world), target, fun);
            }
        }
        for (String[] x : player.members) x[11] = missions(x);
        return reply.put("FUN", answer).put("RES", res);
    }

    // an attack meets the target's guard: six phases of the two strategies, each a hit or a miss
    private void fight(World world, Player attacker, User attUser, String[] att, Player defender, User defUser, String mission) {
        String[] def = null;
        runMissions(world, defender);
        for (String[] x : defender.members) if (x[7].equals("bodyguard") && def == null) def = x;
        if (def == null) def = new String[]{"0", "City guard", "m", "0", "5", "100", "10", "job", "", "", "e#e#e#e#e#e", "", "0"};
        String[] codes = {"at", "ab", "dt", "db"};
        String[] am = att[10].split("#"), dm = def[10].split("#");
        int ah = Integer.parseInt(att[5]), dh = Integer.parseInt(def[5]);
        String[] f = new String[33];
        for (int i = 0; i < 6; i++) {
            if (am[i].equals("e")) am[i] = codes[random.nextInt(4)];
            if (dm[i].equals("e")) dm[i] = codes[random.nextInt(4)];
            // an attack at the top or bottom hits unless the other side defends the same way
            if (am[i].startsWith("a") && !dm[i].equals("d" + am[i].charAt(1))) dh = Math.max(0, dh - Integer.parseInt(att[6]));
            if (dm[i].startsWith("a") && !am[i].equals("d" + dm[i].charAt(1))) ah = Math.max(0, ah - Integer.parseInt(def[6]));
            f[13 + i] = am[i];
            f[19 + i] = dm[i];
        }
        String[] city = place(attacker.city);
        String[] head = {String.valueOf(++world.fightIds), attUser.name, att[1], att[2], att[6], att[5], String.valueOf(ah), defUser.name, def[1], def[2], def[6], def[5], String.valueOf(dh)};
        System.arraycopy(head, 0, f, 0, head.length);
        f[25] = date(world); f[26] = city[0]; f[27] = city[1]; f[28] = "a"; f[29] = "0"; f[30] = "0";
        f[31] = mission.contains("SABOTAGE") ? "sabotage" : mission.contains("WOO") ? "wooWorkers" : mission.contains("GALLERY") ? "stealGallery"
                : mission.contains("MONEY") ? "stealMoney" : mission.contains("PAINTING") ? "stealPainting" : "stealGoods";
        att[5] = String.valueOf(ah);
        // a member beaten down to no health goes to hospital for a day
        if (ah == 0) {
            att[7] = "hospital";
            att[12] = "1";
        }
        f[32] = att[0]; // each side's copy names its own member
        attacker.fights.add(f);
        attacker.newFights++;
        String[] seen = f.clone();
        seen[28] = "d";
        seen[32] = def[0];
        defender.fights.add(seen);
        defender.newFights++;
        // the attacks list shows a theft of money or a painting as one of goods
        defender.attacks.add(new String[]{f[31].equals("stealMoney") || f[31].equals("stealPainting") ? "stealGoods" : f[31], city[0], city[1], attUser.name, "0", city[2]});
    }

    // missions that ran their day: the member is free again, a traveller is in its new city, training adds its point
    private void runMissions(World world, Player player) {
        for (String[] m : player.members) {
            if (m[7].equals("free") || m[7].equals("preSale") || now() < Long.parseLong(m[13])) continue;
            if (m[7].equals("train")) m[4] = raised(m[4]);
            if (m[7].equals("travel")) {
                m[8] = PLACES[Integer.parseInt(m[14])][0];
                m[9] = PLACES[Integer.parseInt(m[14])][1];
            }
            m[7] = "free";
            m[12] = "0";
            m[11] = missions(m);
        }
    }

    // a member's skill or power one point higher, within the 20 its row shows
    private static String raised(String level) {
        return String.valueOf(Math.min(20, Integer.parseInt(level) + 1));
    }

    private static String records(List<String[]> list) {
        List<String> rows = new ArrayList<>();
        for (String[] r : list) rows.add(String.join("%%", r));
        return String.join("##", rows);
    }

    private long dayMs(World world) {
        return 60000L * Math.max(world.speed, 1);
    }

    // the 42 fields of a city, the same for every player of the world
    private Field[] fields(World world, String city) {
        return world.fields.computeIfAbsent(city, k -> {
            Random r = new Random((world.id + city).hashCode());
            Field[] f = new Field[42];
            for (int i = 0; i < 42; i++) {
                f[i] = new Field();
                f[i].no = i + 1;
                int roll = r.nextInt(10);
                f[i].kind = place(city)[2].equals("Mine") || roll > 2 ? "f" : roll < 2 ? "wo" : "wa";
                f[i].wood = 1 + r.nextInt(4);
                f[i].depth = 1 + r.nextInt(5);
                f[i].price = 5000 + 1000 * r.nextInt(10);
            }
            return f;
        });
    }

    // the fields or claims a user owns in a city
    private int owned(World world, String city, String userId) {
        int owned = 0;
        for (Field f : fields(world, city)) if (userId.equals(f.owner)) owned++;
        return owned;
    }

    private Business business(Player player, String city) {
        return player.businesses.computeIfAbsent(city, k -> new Business());
    }

    private JSONObject plantUpdate(World world, Player player, User user, JSONObject reply) throws Exception {
        String[] city = place(player.city);
        reply.put("FUN", "PlantUpd");
        if (!city[2].equals("Plantage") && !city[2].equals("Mine")) return reply.put("RES", "ErrorCityIsNotPlantage");
        boolean mine = city[2].equals("Mine");
        Business b = business(player, city[0]);
        Field[] fields = fields(world, city[0]);
        runCity(world, player, b, fields, user.id);
        b.visited = now();
        // the world's players with fields in this city, and their workers
        int[] here = new int[2];
        for (Map.Entry<String, Player> e : players.entrySet()) {
            Business other = e.getKey().endsWith("/" + world.id) ? e.getValue().businesses.get(city[0]) : null;
            if (other == null) continue;
            if (owned(world, city[0], e.getKey().split("/")[0]) > 0) here[0]++;
            here[1] += other.workers;
        }
        List<String> records = new ArrayList<>();
        int inUse = 0;
        for (Field f : fields) {
            String state = f.owner == null ? "fS" : f.owner.equals(user.id) ? "own" : "sold";
            if (state.equals("own")) inUse += f.workers;
            long days = Math.max(0, (f.harvestAt - now() + dayMs(world) - 1) / dayMs(world));
            if (mine)
                records.add(String.join("##", String.valueOf(f.no), "f", state, String.valueOf(f.depth), String.valueOf(f.price), "no", "no",
                        String.valueOf(Math.max(0, (f.drillEnd - now() + dayMs(world) - 1) / dayMs(world))), String.valueOf(f.workers), "0",
                        f.workers > 0 && days > 0 ? String.valueOf(days) : "0", String.valueOf(f.workers > 0 && days == 0 ? f.silver : 0), "0", "0",
                        f.drill.equals("inProgress") && now() >= f.drillEnd ? "yes" : f.drill, String.valueOf(f.estimate)));
            else
                records.add(String.join("##", String.valueOf(f.no), f.kind, state.equals("sold") ? "sold" : state, String.valueOf(f.wood), String.valueOf(f.price),
                        f.good, f.job, String.valueOf(Math.max(0, (f.jobEnd - now() + dayMs(world) - 1) / dayMs(world))), String.valueOf(f.workers),
                        String.valueOf(f.woodTons), String.valueOf(days), String.valueOf(f.good.equals("no") || days > 0 ? 0 : f.harvestTons), "0",
                        b.chestField == f.no && state.equals("own") ? "1" : "0"));
        }
        reply.put("RES", "Ok").put("date", date(world)).put("Silver", String.valueOf(player.silver)).put("Gold", String.valueOf(player.gold))
                .put("fields", String.join("#NEXT#", records)).put("workers", String.valueOf(b.workers)).put("workersInUse", inUse)
                .put("workersAvail", world.hire.getOrDefault(city[0], 500)).put("wages", b.wages).put("MaxW", 30).put("upCapLev", b.capLevel).put("upCapMax", 5)
                .put("upCapCost", 10000 * (b.capLevel + 1)).put("upCapDur", b.capLevel + 1).put("upWrkLev", b.workLevel).put("upWrkMax", 5)
                .put("upWrkCost", 10000 * (b.workLevel + 1)).put("upWrkDur", b.workLevel + 1).put("colTot", String.valueOf(b.collected))
                .put("wagTot", String.valueOf(b.wagesPaid)).put("visTot", String.valueOf(++b.visits)).put("nPHere", here[0]).put("nWHere", here[1])
                .put("nextDayInSec", (dayMs(world) - (now() - world.created) % dayMs(world)) / 1000).put("nextDayInSecTotal", dayMs(world) / 1000)
                .put("mineTestDrillCost", 2000).put("mineTestDrillDuration", 2).put("shippingTargets", shippingTargets(city[0]));
        int load = 0;
        for (String g : new String[]{"cocoa", "coffee", "cotton", "rice", "spice", "tobacco", "tea", "wine", "wood"}) {
            reply.put(g + "Sum", b.goods.getOrDefault(g, 0));
            load += b.goods.getOrDefault(g, 0);
        }
        if (b.lostWorkers > 0) reply.put("lostWorkers", b.lostWorkers);
        if (b.lostGoods > 0) reply.put("lostGoods", b.lostGoods);
        if (b.managerCollected > 0) reply.put("collectedByManagerSinceLastVisit", b.managerCollected);
        if (b.wages < 5 && !b.wagesInfoRead) reply.put("lowWages", "1");
        if (!b.upgrading.equals(""))
            reply.put("upgrading", b.upgrading).put("upgradeFinishedInDays", Math.max(1, (b.upgradeEnd - now() + dayMs(world) - 1) / dayMs(world))).put("upgradeFinishNowGold", 2);
        if (b.chestField > 0) reply.put("chest", "100").put("chestResVal", 1000).put("chestResMax", 0);
        return reply.put("cL", Math.min(100, load * 100 / capacity(b))).put("cheTot", String.valueOf(b.chests)).put("chgGol", 1).put("chgSil", 5000)
                .put("upManLev", b.manLevel).put("upManMax", 3).put("upManCost", 10000 * (b.manLevel + 1)).put("upManDur", b.manLevel + 1)
                .put("upPlantCapLev", b.plantCapLevel).put("upPlantCapMax", 5).put("upPlantCapCost", 10000 * (b.plantCapLevel + 1))
                .put("upPlantCapDur", b.plantCapLevel + 1).put("upPlantCapStart", 500).put("upPlantCapAddPerLev", 250)
                .put("upShipLev", b.shipLevel).put("upShipMax", 5).put("upShipCost", 10000 * (b.shipLevel + 1)).put("upShipDur", b.shipLevel + 1)
                .put("fieldSellPrice", FIELD_SELL_PRICE).put("upCapStart", mine ? 20000 : 50).put("SBP", 2000);
    }

    // what the city pays for a field given back
    private static final int FIELD_SELL_PRICE = 4000;
    private static final String[] GOODS = {"cocoa", "coffee", "cotton", "rice", "spice", "tobacco", "tea", "wine", "wood"};

    // what happened in a city since the last request: jobs and upgrades that ended, wages paid
    private void runCity(World world, Player player, Business b, Field[] fields, String userId) {
        for (Field f : fields) {
            if (!userId.equals(f.owner) || f.job.equals("no") || now() < f.jobEnd) continue;
            if (f.kind.equals("wo")) f.woodTons += f.wood * 25;
            f.kind = "f";
            f.job = "no";
            f.workers = 0;
        }
        if (!b.upgrading.equals("") && now() >= b.upgradeEnd) finishUpgrade(b);
        long days = (now() - b.paidUntil) / dayMs(world);
        if (b.paidUntil == 0) b.paidUntil = now();
        else if (days > 0) {
            b.paidUntil += days * dayMs(world);
            int wages = (int) days * b.workers * b.wages;
            player.silver -= wages;
            b.wagesPaid += wages;
            // poorly paid workers leave, a tenth a day
            if (b.wages < 5 && b.workers > 0) {
                int lost = Math.max(1, b.workers / 10);
                b.workers -= lost;
                b.lostWorkers += lost;
            }
            // a manager brings in ripe harvests
            if (b.manLevel > 0)
                for (Field f : fields)
                    if (userId.equals(f.owner) && !f.good.equals("no") && f.workers > 0 && now() >= f.harvestAt) b.managerCollected += harvest(b, f, world);
        }
    }

    private void finishUpgrade(Business b) {
        switch (b.upgrading) {
            case "capacity": b.capLevel++; break;
            case "workers": b.workLevel++; break;
            case "manager": b.manLevel++; break;
            case "plantCap": b.plantCapLevel++; break;
            default: b.shipLevel++;
        }
        b.upgrading = "";
    }

    private int capacity(Business b) {
        return 500 + 250 * b.plantCapLevel + 50 * b.capLevel;
    }

    // a ripe field's harvest into storage (what no longer fits is lost); a mine claim's silver
    private int harvest(Business b, Field f, World world) {
        f.harvestAt = now() + 5 * dayMs(world);
        if (f.good.equals("no")) return 0;
        if (f.good.equals("silver")) {
            b.collected += f.silver;
            return f.silver;
        }
        int stored = 0;
        for (int v : b.goods.values()) stored += v;
        int put = Math.max(0, Math.min(f.harvestTons, capacity(b) - stored));
        b.lostGoods += f.harvestTons - put;
        b.goods.merge(f.good, put, Integer::sum);
        b.collected += put;
        if (++b.collects % 3 == 0) {
            b.chestField = f.no;
            b.chests++;
        }
        return put;
    }

    private JSONObject cityAction(String fun, JSONObject request, World world, Player player, User user, JSONObject reply) throws Exception {
        String[] city = place(player.city);
        Business b = business(player, city[0]);
        Field[] fields = fields(world, city[0]);
        runCity(world, player, b, fields, user.id);
        int fid = request.optInt("fid", 0), workers = request.optInt("workers", 0), free = b.workers;
        for (Field f : fields) if (user.id.equals(f.owner)) free -= f.workers;
        Field f = fid >= 1 && fid <= 42 ? fields[fid - 1] : null;
        boolean own = f != null && user.id.equals(f.owner);
        String res = "Ok";
        switch (fun) {
            case "PLANTBUYFIELD":
                if (f == null || f.owner != null) res = "ErrorFieldIsSold";
                else if (player.silver < f.price) res = "ErrorNotEnoughSilver";
                else {
                    player.silver -= f.price;
                    f.owner = user.id;
                }
                break;
            case "PLANTSELLFIELD":
                if (!own) res = "ErrorNotYourField";
                else {
                    player.silver += FIELD_SELL_PRICE;
                    f.owner = null;
                    f.good = "no";
                    f.workers = 0;
                    f.job = "no";
                }
                break;
            case "PLANTCUTTREES": case "PLANTDRYWATER":
                if (!own || !f.job.equals("no") || !f.kind.equals(fun.equals("PLANTCUTTREES") ? "wo" : "wa")) res = "ErrorWrongField";
                else if (workers < 1 || workers > free) res = "ErrorNoFreeWorkers";
                else {
                    f.job = "field";
                    f.workers = workers;
                    f.jobEnd = now() + dayMs(world) * (((fun.equals("PLANTCUTTREES") ? f.wood * 100 : 300) + workers - 1) / workers);
                }
                break;
            case "PLANTCUTTREESABORT": case "PLANTDRYWATERABORT":
                if (own) {
                    f.job = "no";
                    f.workers = 0;
                }
                break;
            case "PLANTGOODFIELD": {
                if (own) free += f.workers;
                String good = city[2].equals("Mine") ? "silver" : request.optString("good").toLowerCase();
                if (!own || !f.kind.equals("f")) res = "ErrorWrongField";
                else if (workers < 1 || workers > free) res = "ErrorNoFreeWorkers";
                else if (!java.util.Arrays.asList(GOODS).contains(good) && !good.equals("silver")) res = "ErrorUnknownGood";
                else {
                    f.good = good;
                    f.workers = workers;
                    f.harvestAt = now() + (good.equals("silver") ? 3 : 5) * dayMs(world);
                    f.harvestTons = 2 * workers;
                    f.silver = 100 * f.depth * workers;
                }
                break;
            }
            case "PLANTCOLLECTGOODS":
                for (String id : request.optString("fid").split("#")) {
                    if (id.isEmpty()) continue;
                    Field c = fields[Integer.parseInt(id) - 1];
                    if (!user.id.equals(c.owner)) continue;
                    b.goods.merge("wood", c.woodTons, Integer::sum);
                    c.woodTons = 0;
                    if (c.workers == 0 || now() < c.harvestAt) continue;
                    int got = harvest(b, c, world);
                    if (c.good.equals("silver")) player.silver += got;
                }
                break;
            case "PLANTSHIPGOODS": {
                // the goods in the order cocoa, coffee, cotton, rice, spice, tea, tobacco, wood, wine, as "1.200t"
                String[] order = {"cocoa", "coffee", "cotton", "rice", "spice", "tea", "tobacco", "wood", "wine"};
                String[] amounts = request.optString("goods").split("###");
                String[] to = place(request.optString("shipTo"));
                int price = request.optInt("calcPrice"), income = 0;
                if (to == null) { res = "ErrorUnknownTarget"; break; }
                if (player.silver < price) { res = "ErrorNotEnoughSilver"; break; }
                String[] target = shippingTargets(city[0]).split(to[0] + "#P#")[1].split("##TARGET##")[0].split("#P#");
                String[] prices = target[3].split("--");
                int[] tons = new int[GOODS.length];
                for (int i = 0; i < order.length && i < amounts.length; i++) {
                    int t = Integer.parseInt("0" + amounts[i].replaceAll("[^0-9]", ""));
                    t = Math.min(t, b.goods.getOrDefault(order[i], 0));
                    b.goods.merge(order[i], -t, Integer::sum);
                    income += t * Integer.parseInt(prices[java.util.Arrays.asList(GOODS).indexOf(order[i])]);
                    tons[java.util.Arrays.asList(GOODS).indexOf(order[i])] = t;
                }
                player.silver += income - price;
                player.ships.add(new Object[]{city[0], to[0], date(world), now() + Integer.parseInt(target[2]) * dayMs(world), tons});
                message(player, world, "Plantage", "0", "no", "Goods sold in " + to[0], "Your ship sold its goods for " + dots(income) + " silver.", "0");
                break;
            }
            case "PLANTHIRE":
                if (workers < 1 || workers > world.hire.getOrDefault(city[0], 500)) res = "ErrorNotEnoughWorkersAvailable";
                else {
                    b.workers += workers;
                    world.hire.put(city[0], world.hire.getOrDefault(city[0], 500) - workers);
                }
                reply.put("workersAvail", world.hire.getOrDefault(city[0], 500));
                break;
            case "PLANTFIRE":
                if (workers < 1 || workers > free) res = "ErrorNoFreeWorkers";
                else {
                    b.workers -= workers;
                    player.silver -= 300 * workers;
                    world.hire.put(city[0], world.hire.getOrDefault(city[0], 500) + workers);
                }
                break;
            case "PLANTSETWAGE":
                b.wages = request.optInt("newWage", b.wages);
                b.wagesInfoRead = false;
                break;
            case "UPGRADEPLANT": {
                String mode = request.optString("mode");
                int level = mode.equals("UpCapacity") ? b.capLevel : mode.equals("UpWorkers") ? b.workLevel : mode.equals("UpManager") ? b.manLevel
                        : mode.equals("UpPlantCap") ? b.plantCapLevel : b.shipLevel;
                if (!b.upgrading.equals("")) res = "ErrorUpgradeRunning";
                else if (player.silver < 10000 * (level + 1)) res = "ErrorNotEnoughSilver";
                else {
                    player.silver -= 10000 * (level + 1);
                    b.upgrading = mode.equals("UpCapacity") ? "capacity" : mode.equals("UpWorkers") ? "workers" : mode.equals("UpManager") ? "manager"
                            : mode.equals("UpPlantCap") ? "plantCap" : "shipping";
                    b.upgradeEnd = now() + (level + 1) * dayMs(world);
                    b.upgradeEnd += dayMs(world) - (b.upgradeEnd - world.created) % dayMs(world);
                    res = "OK";
                }
                reply.put("FUN", "UpgradePlant");
                break;
            }
            case "UPGRADEFINISHGOLD":
                if (b.upgrading.equals("")) res = "ErrorNoUpgrade";
                else if (player.gold < 2) res = "ErrorNotEnoughGold";
                else {
                    player.gold -= 2;
                    finishUpgrade(b);
                }
                break;
            case "SETMANGERINFOREAD": b.managerCollected = 0; break;
            case "SETLOSTWORKERSREAD": b.lostWorkers = 0; break;
            case "SETLOSTGOODSREAD": b.lostGoods = 0; break;
            case "SETINFOWAGESREAD": b.wagesInfoRead = true; break;
            case "MINESTARTDRILL":
                reply.put("FUN", "MineStartDrill");
                if (f == null || (f.owner != null && !own)) res = "ErrorClaimIsSold";
                else if (!f.drill.equals("no")) res = "ErrorClaimIsDrilled";
                else if (player.silver < 2000) res = "ErrorNotEnoughSilver";
                else {
                    player.silver -= 2000;
                    f.drill = "inProgress";
                    f.drillEnd = now() + 2 * dayMs(world);
                    f.estimate = 100 * f.depth * 10;
                    res = "OK";
                }
                break;
            case "TAKEFIELDBONUS": {
                // the chest of a field: silver ("100"), gold ("101") or XP boosts ("14"); gold=1 doubles it for 3 gold
                int value = request.optInt("silver") * (request.optInt("gold") == 1 ? 2 : 1);
                if (b.chestField != request.optInt("fieldNr")) res = "ErrorNoChest";
                else {
                    if (request.optInt("gold") == 1) player.gold -= 3;
                    String content = request.optString("chestContent");
                    if (content.equals("100")) player.silver += value;
                    else if (content.equals("101")) player.gold += value;
                    else player.xpBoosts += value;
                    b.chestField = -1;
                }
                break;
            }
        }
        if (!reply.has("FUN")) reply.put("FUN", fun.equals("PLANTHIRE") ? "PlantHire" : fun.equals("PLANTFIRE") ? "PlantFire" : fun.equals("PLANTSETWAGE") ? "PlantSetWage" : fun);
        return reply.put("RES", res);
    }

    // the cities a plantation ships to: name, flag, freight per ton, days, nine sale prices
    private String shippingTargets(String from) {
        List<String> targets = new ArrayList<>();
        for (String[] to : PLACES) {
            if (!to[2].equals("Trade")) continue;
            int distance = distance(place(from), to);
            targets.add(String.join("#P#", to[0], to[1], String.valueOf(distance / 100), String.valueOf(1 + distance / 3000),
                    "400--380--300--200--500--450--350--600--100"));
        }
        return String.join("##TARGET##", targets);
    }

    private static String dots(int value) {
        return String.format(java.util.Locale.GERMAN, "%,d", value);
    }

    // the achievements: [percent reached, reward]; even ids pay gold, odd ids silver
    private static final String[] ACHIEVEMENTS = {"Travel 10,000 km", "Send a telegram", "Play a round on the shooting range", "Own 50,000 silver"};

    private int[] achievement(Player player, int id) {
        switch (id) {
            case 0: return new int[]{Math.min(100, player.distance / 100), 3};
            case 1: return new int[]{Math.min(100, player.telegrams * 100), 2000};
            case 2: return new int[]{Math.min(100, player.rounds * 100), 2};
            case 3: return new int[]{Math.min(100, player.silver / 500), 5000};
        }
        return null;
    }

    private JSONObject achievements(Player player, JSONObject reply) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int id = 0; id < ACHIEVEMENTS.length; id++) {
            int[] a = achievement(player, id);
            rows.add(String.join("%%", String.valueOf(id), a[0] >= 100 ? "green" : "brown", player.rewards.contains(id) ? "1" : "0",
                    ACHIEVEMENTS[id], id % 2 == 0 ? "gold" : "silver", String.valueOf(a[1]), String.valueOf(a[0])));
        }
        return reply.put("FUN", "getAchievements").put("RES", "Ok").put("allAchievements", String.join("##", rows));
    }

    // a round lasts a week of the world; its winner is the player of the highest value then
    private List<String[]> winners(World world) {
        while ((now() - world.created) / 604800000L > world.winners.size()) {
            Player best = null;
            for (Map.Entry<String, Player> e : players.entrySet())
                if (e.getKey().endsWith("/" + world.id) && (best == null || value(e.getValue()) > value(best))) best = e.getValue();
            if (best == null) break;
            int round = world.winners.size() + 1;
            world.winners.add(new String[]{String.valueOf(round), String.valueOf(round), best.name, dots(value(best)), "0", "Silver",
                    String.valueOf(best.paintings.isEmpty() ? 1 : best.paintings.values().iterator().next().paintId), "1"});
        }
        return world.winners;
    }

    // the player's painting of this picture (the first, if it holds several)
    private static Painting painting(Player player, int paintId) {
        for (Painting p : player.paintings.values()) if (p.paintId == paintId) return p;
        return null;
    }

    // a painting's value in whole 100.000, a step of the sale panel's seek bar
    private static int lowestBid(Painting p) {
        return p.price / 100000 * 100000;
    }

    private static int value(Player player) {
        int value = player.silver + player.gold * 1000;
        for (Painting p : player.paintings.values()) value += p.price;
        return value;
    }

    private JSONObject ranking(World world, Player me, String mode, JSONObject reply) throws Exception {
        List<String> rows = new ArrayList<>();
        if (mode.equals("winner")) {
            for (String[] w : winners(world)) rows.add(String.join("%%", w));
        } else {
            List<Player> list = new ArrayList<>();
            Map<Player, int[]> held = new HashMap<>(); // fields, workers, mine claims
            for (Map.Entry<String, Player> e : players.entrySet())
                if (e.getKey().endsWith("/" + world.id)) {
                    list.add(e.getValue());
                    int[] h = new int[3];
                    for (Map.Entry<String, Business> b : e.getValue().businesses.entrySet()) {
                        h[1] += b.getValue().workers;
                        h[place(b.getKey())[2].equals("Mine") ? 2 : 0] += owned(world, b.getKey(), e.getKey().split("/")[0]);
                    }
                    held.put(e.getValue(), h);
                }
            java.util.function.ToIntFunction<Player> score = p -> mode.equals("value") ? value(p) : mode.equals("paintings") ? p.paintings.size()
                    : mode.equals("distance") ? p.distance : mode.equals("points") ? p.rewards.size() : mode.equals("slot") ? p.slotWon
                    : mode.equals("org") ? p.members.size() : mode.equals("fields") ? held.get(p)[0] : mode.equals("worker") ? held.get(p)[1]
                    : mode.equals("mines") ? held.get(p)[2] : 0;
            list.sort((a, b) -> score.applyAsInt(b) - score.applyAsInt(a));
            for (int i = 0; i < list.size(); i++) {
                Player p = list.get(i);
                // slot rows carry the spins; paintings rows the player's city and the gallery it is in
                String row = String.join("%%", String.valueOf(i + 1), String.valueOf(i + 1), p.name, String.valueOf(score.applyAsInt(p)), "0",
                        mode.equals("slot") ? String.valueOf(p.spins) : String.join("%%", p.city, place(p.city)[1],
                        p.gallery < 0 ? "-" : gallery(world, p.gallery).name, p.gallery < 0 ? "-" : PLACES[p.gallery][0]));
                rows.add(row);
                if (p == me) reply.put("ownRank", row);
            }
        }
        if (!rows.isEmpty()) reply.put("RankRoundSiver", String.join("##", rows));
        return reply;
    }

    // a journey ends at the first request after its arrival time
    private Player arrive(Player player, World world) {
        if (player.target != null && now() >= player.arrival) {
            player.city = player.target;
            player.target = null;
            message(player, world, "Trade", "0", "no", "Arrived in " + player.city, "Your journey to " + player.city + " has ended.", "0");
        }
        return player;
    }

    private int bonusMulti(Player player, long today) {
        return Math.min(5, 1 + (player.bonusDay == today - 1 ? player.bonusRows : 0) / 5);
    }

    // from a player's second day on, a gift of 3 gold waits in December, once a year
    private int xmasGift(Player player) {
        LocalDate day = LocalDate.ofEpochDay(now() / 86400000L);
        return today(player) > 0 && day.getMonthValue() == 12 && player.xmasYear != day.getYear() ? 3 : 0;
    }

    // the player's days count from the first time it entered the world
    private long today(Player player) {
        return (now() - player.created) / 86400000L;
    }

    private String date(World world) {
        return date(world, now());
    }

    // the game date at a time of the clock
    private String date(World world, long at) {
        long days = (at - world.created) / 60000 / Math.max(world.speed, 1);
        return LocalDate.of(1913, 1, 1).plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    // a message in the fields ActivityMessages reads: id, picture, category, logo, topic, text, date, read, reply name
    private void message(Player player, World world, String category, String picture, String logo, String topic, String text, String from) {
        player.messages.add(String.join("##PART##", String.valueOf(player.nextMsgId++), picture, category, logo, topic, text, date(world), "0", from));
    }

    private String travelData(String from) {
        List<String> targets = new ArrayList<>();
        for (String[] to : PLACES) {
            if (to[0].equals(from)) continue;
            int distance = distance(place(from), to);
            targets.add(String.join("#P#", to[0], to[1], to[2], String.valueOf(distance), String.valueOf(distance / 500),
                    String.valueOf(distance * 2), String.valueOf(distance / 2000), String.valueOf(distance * 5)));
        }
        return String.join("##", targets);
    }

    private static String[] place(String name) {
        for (String[] place : PLACES)
            if (place[0].equals(name)) return place;
        return null;
    }

    private static int distance(String[] a, String[] b) {
        double la1 = Math.toRadians(Double.parseDouble(a[3])), la2 = Math.toRadians(Double.parseDouble(b[3]));
        double dLo = Math.toRadians(Double.parseDouble(b[4]) - Double.parseDouble(a[4]));
        return (int) (6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLo))));
    }

    private Player player(User user, World world) {
        return players.computeIfAbsent(user.id + "/" + world.id, k -> {
            Player player = new Player();
            player.silver = world.silver;
            player.city = world.city.equals("Random") ? CITIES[random.nextInt(CITIES.length)] : world.city;
            player.created = now();
            player.name = user.name;
            // every player starts with one painting from the world's stock
            Painting painting = new Painting();
            painting.paintId = 1 + random.nextInt(5);
            painting.price = 100000 * (1 + random.nextInt(10));
            painting.original = random.nextBoolean() ? "yes" : "no";
            painting.bought = date(world);
            player.paintings.put(nextPaintingKey++, painting);
            // and one forward contract: tons of a good to deliver to a trade city within 60 days
            String[] to = PLACES[2 * random.nextInt(2)];
            int tons = 50 * (1 + random.nextInt(4));
            player.forwards.add(new String[]{to[0], to[1], GOODS[random.nextInt(8)], String.valueOf(tons), String.valueOf(tons * 200), String.valueOf(tons * 500),
                    date(world, now() + 60 * dayMs(world))});
            return player;
        });
    }

    private User userByDevice(String device) {
        for (User user : users.values())
            if (device.equals(user.device)) return user;
        return null;
    }

    private User newUser(String name, String device) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.name = name;
        user.device = device;
        users.put(user.id, user);
        return user;
    }

    private World addWorld(int id, String speed, String silver, String city, String pause, String name) {
        World world = new World();
        world.id = id;
        world.created = now();
        world.pin = 10000 + random.nextInt(90000);
        world.speed = Integer.parseInt(speed);
        world.silver = Integer.parseInt(silver);
        world.city = city;
        world.pause = pause;
        world.name = name;
        worlds.put(id, world);
        return world;
    }

    //---------------------------- the request cipher (AES/CBC, key md5(salt + id), fixed IV)

    private static byte[] cipher(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("zIq2k18edgba1dc3".getBytes(StandardCharsets.US_ASCII)));
        return cipher.doFinal(data);
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
