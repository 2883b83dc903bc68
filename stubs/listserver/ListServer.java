// Stand-in for the app's list and stats servers, which can't be had here: a plain HTTP server on
// this machine. popular.php and other.php answer popular.json and other.json of its folder, any
// other name the file of that name (an M3U playlist, say), and send_popular_android.php appends
// the posted name and url as "name<TAB>url" lines to reports.txt in the folder.
// Start on its own: java -cp target/classes listserver.ListServer <folder> [port, 80 by default]
package listserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ListServer {
    private final File folder;
    private final HttpServer server;

    public ListServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public File reports() {
        return new File(folder, "reports.txt");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer = new byte[0];
        if (name.equals("send_popular_android.php")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            String line = form.get("name") + "\t" + form.get("url") + "\n";
            synchronized (this) {
                Files.write(reports().toPath(), line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } else {
            File file = new File(folder, name.replace(".php", ".json"));
            if (!name.isEmpty() && file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        new ListServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("list server: " + args[0]);
    }
}
