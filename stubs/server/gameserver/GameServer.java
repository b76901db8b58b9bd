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

    static class User {
        String id, name, device, pass;
        final List<Integer> worlds = new ArrayList<>();
    }

    static class World {
        int id, pin, speed, silver;
        String name, city, pause;
        long created = System.currentTimeMillis();
    }

    static class Player {
        int silver, gold;
        String city;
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
        current.addWorld(1, "3", "30000", "Random", "0", "Classic");
        current.addWorld(2, "1", "30000", "Random", "0", "Slow");
        return current;
    }

    /** A player whose password was set outside the app, as on the game's web page. */
    public synchronized String addPlayer(String name, String password) {
        User user = newUser(name, null);
        user.pass = md5(md5(password));
        return user.id;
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
                return update(user, world.id, reply).put("worldId", world.id);
            }
            case "KILLFROMWORLD":
                reply.put("FUN", "killWorld");
                return reply.put("RequestKillResult", user.worlds.remove(Integer.valueOf(request.optInt("worldId"))) ? "Ok" : "ErrorNotInWorld");
            case "UPD":
                return update(user, request.optInt("worldId"), reply);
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

    private JSONObject update(User user, int worldId, JSONObject reply) throws Exception {
        World world = worlds.get(worldId);
        if (world == null || (worldId > 2 && !user.worlds.contains(worldId))) return reply.put("FUN", "upd").put("RES", "ErrorNotInWorld");
        Player player = player(user, world);
        long days = (System.currentTimeMillis() - world.created) / 60000 / Math.max(world.speed, 1);
        reply.put("FUN", "upd").put("RES", "Ok")
                .put("date", LocalDate.of(1913, 1, 1).plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
                .put("Silver", String.valueOf(player.silver)).put("Gold", String.valueOf(player.gold)).put("city", player.city);
        return reply;
    }

    private Player player(User user, World world) {
        return players.computeIfAbsent(user.id + "/" + world.id, k -> {
            Player player = new Player();
            player.silver = world.silver;
            player.city = world.city.equals("Random") ? CITIES[random.nextInt(CITIES.length)] : world.city;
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
