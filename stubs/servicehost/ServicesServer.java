/*
 * Stand-in for the maker's services host, which the exit screen asks for promoted apps. A small
 * HTTP server on 127.0.0.1 answering the POST to localserviceforalldata.php with the apps of the
 * JSON file it is given (an array of app_name, package_name, app_icon): success 1 with them as
 * data, or success 0 when the file holds none or the request names no package.
 */
package servicehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServicesServer implements HttpHandler {

    private final File appsFile;
    private final HttpServer server;

    public ServicesServer(File appsFile) throws IOException {
        this.appsFile = appsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/localserviceforalldata.php", this);
        server.start();
    }

    /** The service url the exit screen takes from the system property services.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = null;
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("packagename")) {
                packageName = URLDecoder.decode(nameValue[1], "UTF-8");
            }
        }
        JSONObject answer = new JSONObject();
        try {
            JSONArray apps = new JSONArray(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8));
            boolean found = packageName != null && !packageName.isEmpty() && apps.length() > 0;
            answer.put("success", found ? 1 : 0);
            if (found) {
                answer.put("data", apps);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
