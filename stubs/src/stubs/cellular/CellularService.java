// Stands for the outside cellular web service that BlockGSM (gsm.host.example) and SimLib (cellular.example) call over HTTPS.
package stubs.cellular;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves https://127.0.0.1:443/?request=... with the key store at the JVM property
 * cellular.keyStore (PKCS12, password changeit). Requests: registerBTS and deleteBTS (x, y, z,
 * player) add or remove a cell, and answer like cellList with the cells as they then are;
 * mnoList; getSubscriber (iccid), 404 when unknown. Cells are kept in memory only.
 *
 * The data file is read on every request, one record a line, fields split by blanks (other
 * lines, such as # comments, are ignored):
 * <pre>
 * operator &lt;mnc&gt; &lt;roaming mask&gt; &lt;type&gt; &lt;name, may hold blanks&gt;
 * subscriber &lt;iccid&gt; &lt;mnc&gt; &lt;phone_number&gt; &lt;name&gt;
 * </pre>
 * A subscriber's name is a player name: a cell takes the mnc of the subscriber named as the
 * placing player, else that of the first operator. The roaming mask lets a subscriber use a cell
 * of another operator whose mnc, as a number, shares a bit with it.
 */
public class CellularService implements HttpHandler {
    private final File dataFile;
    /** Each cell is {cid, x, y, z, mnc}. */
    private final List<String[]> cells = new ArrayList<String[]>();
    private int nextCid = 1;
    private HttpsServer server;

    private CellularService(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
    }

    public static CellularService start(File dataFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("cellular.keyStore"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        CellularService service = new CellularService(dataFile);
        service.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        service.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        service.server.createContext("/", service);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    // Requests are handled one at a time on the server's own thread.
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        List<String[]> operators = new ArrayList<String[]>();
        List<String[]> subscribers = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 5);
            if (fields.length == 5 && fields[0].equals("operator")) {
                operators.add(fields);
            } else if (fields.length == 5 && fields[0].equals("subscriber")) {
                subscribers.add(fields);
            }
        }

        String request = query.get("request");
        String x = query.get("x"), y = query.get("y"), z = query.get("z");
        int status = 200;
        StringBuilder response = new StringBuilder();
        if ("registerBTS".equals(request)) {
            String mnc = operators.get(0)[1];
            for (String[] subscriber : subscribers) {
                if (subscriber[4].equals(query.get("player"))) {
                    mnc = subscriber[2];
                }
            }
            cells.add(new String[] {String.valueOf(nextCid++), x, y, z, mnc});
        } else if ("deleteBTS".equals(request)) {
            for (Iterator<String[]> it = cells.iterator(); it.hasNext();) {
                String[] cell = it.next();
                if (cell[1].equals(x) && cell[2].equals(y) && cell[3].equals(z)) {
                    it.remove();
                }
            }
        }

        if ("registerBTS".equals(request) || "deleteBTS".equals(request) || "cellList".equals(request)) {
            for (String[] cell : cells) {
                response.append(response.length() > 0 ? "," : "").append("{\"cid\":").append(cell[0])
                        .append(",\"x\":").append(cell[1]).append(",\"y\":").append(cell[2])
                        .append(",\"z\":").append(cell[3]).append(",\"capabilities\":\"GSM\",\"mnc\":\"")
                        .append(cell[4]).append("\"}");
            }
            response.insert(0, '[').append(']');
        } else if ("mnoList".equals(request)) {
            for (String[] operator : operators) {
                response.append(response.length() > 0 ? "," : "").append("{\"mnc\":\"").append(operator[1])
                        .append("\",\"name\":\"").append(operator[4]).append("\",\"type\":\"").append(operator[3])
                        .append("\",\"roaming\":").append(operator[2]).append('}');
            }
            response.insert(0, '[').append(']');
        } else if ("getSubscriber".equals(request)) {
            status = 404;
            for (String[] subscriber : subscribers) {
                if (subscriber[1].equals(query.get("iccid"))) {
                    status = 200;
                    response.append("{\"phone_number\":\"").append(subscriber[3]).append("\",\"name\":\"")
                            .append(subscriber[4]).append("\",\"iccid\":\"").append(subscriber[1])
                            .append("\",\"mnc\":\"").append(subscriber[2]).append("\"}");
                    break;
                }
            }
        } else {
            status = 400;
        }

        byte[] body = ("{\"status\":" + status + (status == 200 ? ",\"response\":" + response : "") + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
