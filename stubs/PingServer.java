import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the API server's ping endpoint, run on its own: {@code java stubs/PingServer.java PORT}.
 * {@code POST /gps/ping} needs {@code Authorization: Bearer ...} and {@code X-Org-Code}; it keeps the
 * ping, prints it on one line and answers with how many pings it holds for that org.
 */
public class PingServer {
    public static void main(String[] args) throws Exception {
        Map<String, List<String>> pingsByOrg = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gps/ping", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String org = exchange.getRequestHeaders().getFirst("X-Org-Code");
            String ping = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String answer = "{\"error\":\"unauthorized\"}";
            int status = 401;
            if ("POST".equals(exchange.getRequestMethod()) && auth != null && auth.startsWith("Bearer ") && org != null) {
                synchronized (pingsByOrg) {
                    List<String> pings = pingsByOrg.computeIfAbsent(org, key -> new ArrayList<>());
                    pings.add(ping);
                    answer = "{\"pings\":" + pings.size() + "}";
                }
                System.out.println("ping org=" + org + " " + ping);
                status = 200;
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
