/*
 * Stand-in server, not part of the app: it plays the network side of the tracks that the arrays name at
 * http://127.0.0.1:8089/ (a podcast feed, a remote file and a Shoutcast live stream), so that these jobs
 * work from the app's start. It serves the audio files it finds in src/main/assets (or the folder given
 * as the first argument, each file name once):
 *   /feed.xml      RSS feed with one episode per audio file, the enclosures pointing at /files/NAME
 *   /files/NAME    the audio file NAME (a remote file)
 *   /              a live stream: the first audio file, sent over and over at BITRATE_KBPS
 *   /7.html        the stream's Shoutcast status: current listeners, status, peak listeners, max listeners,
 *                  unique listeners, bitrate, song title
 * Run from the project's root: java stubs/TrackServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class TrackServer {

    static final String BASE = "http://127.0.0.1:8089";
    static final int BITRATE_KBPS = 128;
    static final int MAX_LISTENERS = 32;

    private final List<File> files = new ArrayList<>();
    private final List<String> listeners = new ArrayList<>(); // remote addresses of the open streams
    private int peakListeners;

    TrackServer(File assets) throws IOException {
        if (assets.isDirectory()) {
            Set<String> names = new HashSet<>();
            try (Stream<Path> paths = Files.walk(assets.toPath())) {
                paths.filter(p -> p.toString().matches("(?i).+\\.(mp3|ogg|oga|m4a|aac|wav|mp4)")).sorted()
                        .filter(p -> names.add(p.getFileName().toString())).forEach(p -> files.add(p.toFile()));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TrackServer server = new TrackServer(new File(args.length > 0 ? args[0] : "src/main/assets"));
        if (server.files.isEmpty()) {
            System.err.println("no audio files found");
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        http.createContext("/feed.xml", server::feed);
        http.createContext("/files/", server::file);
        http.createContext("/", server::stream);
        http.createContext("/7.html", server::status);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("TrackServer on " + BASE + ": feed " + BASE + "/feed.xml, remote file " + BASE + "/files/"
                + server.files.get(0).getName() + ", live stream " + BASE + "/");
    }

    void feed(HttpExchange exchange) throws IOException {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                + "<title>TrackServer podcast</title>\n<link>" + BASE + "/feed.xml</link>\n"
                + "<description>Episodes served by TrackServer</description>\n");
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            rss.append("<item>\n<title>Episode ").append(i + 1).append("</title>\n")
                    .append("<description>").append(f.getName()).append("</description>\n")
                    .append("<pubDate>Mon, 0").append(i + 1).append(" Jan 2024 12:00:00 GMT</pubDate>\n")
                    .append("<enclosure url=\"").append(BASE).append("/files/").append(f.getName())
                    .append("\" length=\"").append(f.length()).append("\" type=\"").append(mimeType(f))
                    .append("\"/>\n</item>\n");
        }
        rss.append("</channel>\n</rss>\n");
        send(exchange, 200, "application/rss+xml", rss.toString().getBytes(StandardCharsets.UTF_8));
    }

    void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        for (File f : files) {
            if (f.getName().equals(name)) {
                send(exchange, 200, mimeType(f), Files.readAllBytes(f.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    void stream(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File f = files.get(0);
        byte[] data = Files.readAllBytes(f.toPath());
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            listeners.add(address);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(f));
        exchange.getResponseHeaders().set("icy-name", "TrackServer stream");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
        exchange.sendResponseHeaders(200, 0);
        int bytesPerTenth = BITRATE_KBPS * 1000 / 8 / 10;
        try (OutputStream out = exchange.getResponseBody()) {
            for (int pos = 0; ; ) {
                int n = Math.min(bytesPerTenth, data.length - pos);
                out.write(data, pos, n);
                out.flush();
                pos = (pos + n) % data.length;
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        } finally {
            synchronized (this) {
                listeners.remove(address);
            }
        }
    }

    void status(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            Set<String> unique = new HashSet<>(listeners);
            // The stream status is always 1 here, even with no listener connected, and the song
            // title is always the first file's name. A Shoutcast server reports 0 when no source
            // is connected.
            body = listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + "," + unique.size() + ","
                    + BITRATE_KBPS + "," + files.get(0).getName();
        }
        String html = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + body + "</body></html>";
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    static String mimeType(File f) {
        String name = f.getName().toLowerCase();
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg") || name.endsWith(".oga")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        return "audio/mp4";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
