/*
 * Every request on localhost goes to answer, which merges the query and form-body params, so a
 * body value replaces a query value with the same key. It then runs route while holding the
 * server's lock and turns a Refused into an error object with that status. Users exist only in
 * three in-memory maps, by device id, by token and by referral code, so a restart forgets them
 * all. Each login issues a fresh UUID token for the device's user, and earlier tokens keep
 * working. Balances change only through User.add, which puts the newest history entry first.
 * Payout needs at least MIN_PAYOUT and empties the balance, and roulette allows one spin per 24
 * hours.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the app's backend API server, which can't be had: a small working replacement on
 * the JDK's HTTP server that keeps its users in memory and answers each call of the app's Api
 * from them. Every call but login and version needs a token that login gave; the signed calls are
 * refused when their sign is not the one the app computes over their params.
 *
 * On its own: java stubs/server/stub/ApiServer.java [port [android version]]
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8089;
    public static final int MIN_PAYOUT = 500;
    private static final String SIGN_SECRET = "mobileincome-sign-secret";
    private static final long SPIN_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    /** A video network's rewards, as the app's RewardedVideo reads them. */
    public static class Network {
        public final int reward;
        public final int conversionReward;
        public float conversionProbability;

        public Network(int reward, int conversionReward, float conversionProbability) {
            this.reward = reward;
            this.conversionReward = conversionReward;
            this.conversionProbability = conversionProbability;
        }
    }

    public static class User {
        public final String referralCode;
        public float balance;
        public final List<String> history = new ArrayList<>();
        public String vkId;
        public String fbId;
        private long lastSpin = -1;
        private boolean promoCodeUsed;

        User(String referralCode) {
            this.referralCode = referralCode;
        }

        public void add(float value, String reason) {
            balance += value;
            history.add(0, "{\"value\":" + value + ",\"reason\":" + json(reason) + "}");
        }
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // Settings, set when the server starts
    public int androidVersion = 12;
    public String packageName = "com.telrovik.mobileincome";
    public final Map<String, Network> networks = new LinkedHashMap<>();
    public int rouletteMin = 1;
    public int rouletteMax = 100;
    public int promoCodeBonus = 50;
    public float rubRate = 0.05f;
    public float usdRate = 0.001f;

    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        networks.put("appodeal", new Network(10, 50, 0));
        networks.put("nativex", new Network(15, 60, 0));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            apiServer.androidVersion = Integer.parseInt(args[1]);
        }
        apiServer.start();
        System.out.println("API server listening on " + apiServer.server.getAddress());
    }

    public void start() {
        server.start();
    }

    /** The device's user, created with a balance of 0 and a referral code of its own on the first call. */
    public synchronized User user(String deviceId) {
        User user = usersByDevice.get(deviceId);
        if (user == null) {
            String code;
            do {
                code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
            } while (usersByCode.containsKey(code));
            user = new User(code);
            usersByDevice.put(deviceId, user);
            usersByCode.put(code, user);
        }
        return user;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = route(exchange.getRequestURI().getPath(), params,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Refused refused) {
            status = refused.status;
            body = "{\"error\":" + json(refused.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String route(String path, Map<String, String> params, String token) {
        switch (path) {
            case "/login":
                return login(params);
            case "/version":
                return "{\"android_version\":" + androidVersion + ",\"package_name\":" + json(packageName) + "}";
        }
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            throw new Refused(401, "Not logged in");
        }
        switch (path) {
            case "/profile":
                return "{\"balance\":" + user.balance + ",\"referral_code\":" + json(user.referralCode) + "}";
            case "/rewarded_videos":
                return rewardedVideos();
            case "/reward":
                return reward(user, params);
            case "/roulette":
                return roulette(user);
            case "/promo_code":
                return applyPromoCode(user, params);
            case "/balance":
                return "{\"balance\":" + user.balance + ",\"history\":" + user.history
                        + ",\"currency\":{\"rub\":" + rubRate + ",\"usd\":" + usdRate + "}}";
            case "/payout":
                return payout(user, params);
            case "/social_profile":
                return addSocialProfile(user, params);
            default:
                throw new Refused(404, "No such call: " + path);
        }
    }

    private String login(Map<String, String> params) {
        checkSign(params);
        String deviceId = params.get("device_id");
        if (deviceId == null || deviceId.isEmpty() || params.get("partner") == null) {
            throw new Refused(400, "device_id and partner are needed");
        }
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user(deviceId));
        return "{\"key\":" + json(token) + "}";
    }

    private String rewardedVideos() {
        List<String> videos = new ArrayList<>();
        for (Map.Entry<String, Network> entry : networks.entrySet()) {
            Network network = entry.getValue();
            videos.add("{\"network\":" + json(entry.getKey()) + ",\"reward\":" + network.reward
                    + ",\"conversion_reward\":" + network.conversionReward
                    + ",\"conversion_probability\":" + network.conversionProbability + "}");
        }
        return videos.toString();
    }

    private String reward(User user, Map<String, String> params) {
        checkSign(params);
        Network network = networks.get(params.get("network"));
        if (network == null) {
            throw new Refused(400, "Unknown network: " + params.get("network"));
        }
        boolean conversion = Boolean.parseBoolean(params.get("is_conversion"));
        user.add(conversion ? network.conversionReward : network.reward,
                (conversion ? "App installed from a video: " : "Video watched: ") + params.get("network"));
        return "";
    }

    private String roulette(User user) {
        long now = System.currentTimeMillis();
        if (user.lastSpin >= 0 && now - user.lastSpin < SPIN_INTERVAL_MILLIS) {
            throw new Refused(403, "The roulette was spun less than 24 hours ago");
        }
        user.lastSpin = now;
        int reward = rouletteMin + random.nextInt(rouletteMax - rouletteMin + 1);
        user.add(reward, "Roulette");
        return "{\"reward\":" + reward + "}";
    }

    private String applyPromoCode(User user, Map<String, String> params) {
        checkSign(params);
        User owner = usersByCode.get(params.get("referral_code"));
        if (owner == null || owner == user || user.promoCodeUsed) {
            throw new Refused(400, "Promo code refused");
        }
        user.promoCodeUsed = true;
        user.add(promoCodeBonus, "Promo code " + owner.referralCode);
        owner.add(promoCodeBonus, "A friend entered your promo code");
        return "";
    }

    private String payout(User user, Map<String, String> params) {
        checkSign(params);
        String method = String.valueOf(params.get("method"));
        String account = String.valueOf(params.get("account"));
        String pattern;
        switch (method) {
            case "wm_wmr":
                pattern = "R\\d{12}";
                break;
            case "wm_wmz":
                pattern = "Z\\d{12}";
                break;
            case "paypal":
                pattern = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
                break;
            default:
                throw new Refused(400, "Unknown method: " + method);
        }
        if (!account.matches(pattern)) {
            throw new Refused(400, "The account does not fit " + method);
        }
        if (user.balance < MIN_PAYOUT) {
            throw new Refused(400, "The balance is below " + MIN_PAYOUT);
        }
        user.add(-user.balance, "Payout to " + method + " " + account);
        return "";
    }

    private String addSocialProfile(User user, Map<String, String> params) {
        if (params.get("vk_id") == null && params.get("fb_id") == null) {
            throw new Refused(400, "vk_id or fb_id is needed");
        }
        if (params.get("vk_id") != null) {
            user.vkId = params.get("vk_id");
        }
        if (params.get("fb_id") != null) {
            user.fbId = params.get("fb_id");
        }
        return "";
    }

    /** The sign is SHA-256, in hex, of "key=value&..." over the other params sorted by key, and the secret. */
    private static void checkSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append(SIGN_SECRET);
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (!hex.toString().equals(params.get("sign"))) {
            throw new Refused(403, "Wrong sign");
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
