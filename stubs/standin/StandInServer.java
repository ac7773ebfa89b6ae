/*
 * At most one listener starts per process, and each request goes to handle on a cached thread
 * pool. handle reads the whole body and logs it to received. It then picks an answer by host and
 * path: 503 for a host in down, the account store for the SDK path, a payload check for the pay
 * path, and the token map for the Graph path. Anything else gets "ok", and JSON that can't be
 * parsed or lacks a needed field gives 400. The account, birthday and token maps are touched only
 * inside synchronized methods, so concurrent requests use them one at a time.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers these machines can't reach: one HTTPS server on this machine (port 443),
 * which stubs/net/hosts points their names at, with the certificate the build makes (-Dstandin.keystore).
 * - the SDK account server (sdk-server.example and login.example, /vnOfficialWeb/do): userLogin,
 *   getRegistration, getUserAge and setUserAge, worked out from what is sent, in one store;
 * - the game's pay-notify server (pay.example/pay/notify): "success" for an order with its purchase;
 * - Facebook's Graph API (graph.facebook.com/v3.2/me): id and name of a token FacebookLoginStandIn gave;
 * - AppsFlyer (events.appsflyer.com): takes what is sent.
 * Every request is kept in {@link #received} as "host path body".
 */
public class StandInServer {
    private static StandInServer instance;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** For a test's own call: the servers of these host names are down (answer 503). */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, int[]> birthdays = new HashMap<>();
    private final Map<String, String[]> facebookUsers = new HashMap<>();
    private int nextUid = 100001;

    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer server = new StandInServer();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            instance = server;
        }
        return instance;
    }

    /** Facebook's login stand-in hands out a token for this user. */
    public synchronized void registerFacebookUser(String token, String id, String name) {
        facebookUsers.put(token, new String[]{id, name});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        received.add(host + path + " " + body.toString("UTF-8"));
        int status = 200;
        String answer;
        try {
            if (down.contains(host)) {
                status = 503;
                answer = "down";
            } else if (path.equals("/vnOfficialWeb/do")) {
                answer = account(new JSONObject(body.toString("UTF-8"))).toString();
            } else if (path.equals("/pay/notify")) {
                JSONObject order = new JSONObject(body.toString("UTF-8"));
                answer = order.has("purchase_data") && order.has("zmorderid") ? "success" : "fail";
            } else if (host.equals("graph.facebook.com") && path.endsWith("/me")) {
                String[] user = facebookUser(exchange.getRequestURI().getRawQuery());
                status = user == null ? 400 : 200;
                answer = user == null ? "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}"
                        : new JSONObject().put("id", user[0]).put("name", user[1]).toString();
            } else {
                answer = "ok";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "bad request";
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String[] facebookUser(String query) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) {
                return facebookUsers.get(URLDecoder.decode(pair.substring(13), "UTF-8"));
            }
        }
        return null;
    }

    private synchronized JSONObject account(JSONObject request) throws JSONException {
        JSONObject params = request.getJSONObject("params");
        JSONObject result = new JSONObject();
        switch (request.getString("method")) {
            case "userLogin": {
                String type = params.getString("type");
                JSONObject account = accounts.get(type + ":" + params.getString("account"));
                if ("1".equals(type)) {
                    boolean ok = account != null && account.getString("password").equals(params.getString("password"));
                    result.put("code", ok ? "0" : "2");
                } else {
                    result.put("isnew", account == null ? "1" : "0");
                    if (account == null) {
                        account = newAccount(type + ":" + params.getString("account"), "", params.optString("nickname"));
                    }
                    result.put("code", "0");
                }
                if (account != null && "0".equals(result.getString("code"))) {
                    result.put("uid", account.getString("uid"));
                }
                break;
            }
            case "getRegistration": {
                String key = "1:" + params.getString("account");
                if (accounts.containsKey(key)) {
                    result.put("code", "1");
                } else {
                    result.put("code", "0").put("uid", newAccount(key, params.getString("password"), params.getString("nickname")).getString("uid"));
                }
                break;
            }
            case "getUserAge": {
                int[] birthday = birthdays.get(params.getString("uid"));
                result.put("code", birthday == null ? "-2" : ageOf(birthday) >= 18 ? "0" : "1");
                break;
            }
            case "setUserAge":
                birthdays.put(params.getString("uid"), new int[]{params.getInt("year"), params.getInt("month"), params.getInt("day")});
                result.put("code", "0");
                break;
            default:
                result.put("code", "-1");
        }
        return new JSONObject().put("result", result);
    }

    private JSONObject newAccount(String key, String password, String nickname) throws JSONException {
        JSONObject account = new JSONObject().put("uid", String.valueOf(nextUid++)).put("password", password).put("nickname", nickname);
        accounts.put(key, account);
        return account;
    }

    /** Whole years from the birthday (month as the date picker gives it, 0 for January) to today. */
    private static int ageOf(int[] birthday) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthday[0];
        int month = today.get(Calendar.MONTH);
        if (month < birthday[1] || (month == birthday[1] && today.get(Calendar.DAY_OF_MONTH) < birthday[2])) {
            age--;
        }
        return age;
    }
}
