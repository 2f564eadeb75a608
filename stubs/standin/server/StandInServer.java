// Stand-in for every HTTP host the app names (download.app.example, cdn.example, www.app-backend.example ...): one local server answering from a folder.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET answers folder/<path> (host and query ignored), else 404. POST saves the body as
 * folder/posted/<path with '/' as '_'>-<n> and answers folder/<path>, else "0". GET /places/nearby
 * answers folder/places/mosques.json sorted by distance from lat,lng, each with its "distance" in
 * metres. useAsProxy sends the JVM's http:// requests here, URLs unchanged.
 */
public final class StandInServer {

    private final File folder;
    private HttpServer server;

    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the given port (0 = any free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            int status = 200;
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                String name = "posted/" + path.substring(1).replace('/', '_') + "-";
                int n = 1;
                while (new File(folder, name + n).exists()) {
                    n++;
                }
                File posted = new File(folder, name + n);
                posted.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(posted);
                try {
                    out.write(readAll(exchange.getRequestBody()));
                } finally {
                    out.close();
                }
                body = file.isFile() ? readAll(new FileInputStream(file)) : "0".getBytes("UTF-8");
            } else if ("/places/nearby".equals(path)) {
                body = nearby(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
            } else if (file.isFile()) {
                body = readAll(new FileInputStream(file));
            } else {
                status = 404;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String nearby(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("lng"));
        JSONArray places = new JSONArray(new String(readAll(new FileInputStream(new File(folder, "places/mosques.json"))), "UTF-8"));
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            place.put("distance", Math.round(distance(lat, lng, place.getDouble("latitude"), place.getDouble("longitude"))));
            sorted.add(place);
        }
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("distance"), b.optLong("distance"));
            }
        });
        return new JSONArray(sorted).toString();
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
