/*
 * Stand-in for the command server the app talks to (form posts to "http://" + server address +
 * URLConfig paths, envelope {code, msg, data}). Plain JDK HTTP server + Gson, all state in memory,
 * started from seed.json and changed by the requests.
 *
 * Seed file: "stubs/server/seed.json" relative to the working directory, or the path in the system
 * property stubserver.seed, or the second command-line argument.
 *
 * Command line (from the project root), port 8080:
 *   mvn -B -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java \
 *       -Dexec.mainClass=stubserver.CommandServer -Dexec.classpathScope=test -Dexec.args="8080"
 * Tests: CommandServer server = CommandServer.start(0); ... server.port() ... server.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class CommandServer {

    public static final String SEED_PROPERTY = "stubserver.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Api api;

    private CommandServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /**
     * Loads the seed and listens on 127.0.0.1; port 0 picks a free port. Each start begins from
     * the seed again.
     */
    public static CommandServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Data data;
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)),
                StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        Api api = new Api(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CommandServer server = new CommandServer(http, api);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * What a field device does on its own: device deviceNum dials console seat seatNum. The call
     * then shows in call_status (cid_num = device, dest = callee_num = seat) until a hangup.
     *
     * @return the new call's uuid
     * @throws IllegalArgumentException unknown or offline device, device already in a call, or
     *                                  unknown seat
     */
    public String deviceCalls(String deviceNum, String seatNum) {
        synchronized (api) {
            try {
                return api.deviceCalls(deviceNum, seatNum);
            } catch (ApiError e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /** args: [port (default 8080)] [seed path] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            System.setProperty(SEED_PROPERTY, args[1]);
        }
        CommandServer server = start(port);
        System.out.println("CommandServer listening on http://127.0.0.1:" + server.port()
                + " (seed " + System.getProperty(SEED_PROPERTY, DEFAULT_SEED) + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            int status = 200;
            synchronized (api) {
                Data.Image image = api.data().images.get(path);
                String file = api.data().files.get(path);
                if (image != null) {
                    body = png(image);
                    type = "image/png";
                } else if (file != null) {
                    body = file.getBytes(StandardCharsets.UTF_8);
                    type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                } else {
                    Params params = new Params(ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
                    Object root = api.dispatch(path, params, ex.getRequestHeaders().getFirst("AVG-Token"),
                            ex.getRequestHeaders().getFirst("gx-token"), hostOf(ex));
                    if (root == null) {
                        status = 404;
                        root = Api.envelope(404, "接口不存在: " + path, null);
                    }
                    body = GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = GSON.toJson(Api.envelope(500, e.toString(), null)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** Host name the client used (for stream URLs), without the port. */
    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            return "127.0.0.1";
        }
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A plain picture: the seed colour with a lighter grid every 40 px. */
    private static byte[] png(Data.Image spec) throws IOException {
        BufferedImage img = new BufferedImage(spec.width, spec.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color base = new Color(Integer.parseInt(spec.color, 16));
        g.setColor(base);
        g.fillRect(0, 0, spec.width, spec.height);
        g.setColor(base.brighter());
        for (int x = 0; x < spec.width; x += 40) {
            g.drawLine(x, 0, x, spec.height);
        }
        for (int y = 0; y < spec.height; y += 40) {
            g.drawLine(0, y, spec.width, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A failed request: code (never 200) and msg go back in the envelope. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Form and query parameters. Handlers read what they expect, then call done(), which rejects
     * any parameter they did not read.
     */
    static final class Params {
        private final Map<String, String> values = new HashMap<>();
        private final Set<String> read = new HashSet<>();

        Params(String rawQuery, String body) {
            parse(rawQuery);
            parse(body);
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    throw new ApiError(400, "参数编码错误: " + pair);
                }
            }
        }

        boolean has(String key) {
            read.add(key);
            return values.containsKey(key);
        }

        /** Trimmed value, or null when absent. */
        String opt(String key) {
            read.add(key);
            String v = values.get(key);
            return v == null ? null : v.trim();
        }

        String req(String key) {
            String v = opt(key);
            if (v == null || v.isEmpty()) {
                throw new ApiError(400, "缺少参数: " + key);
            }
            return v;
        }

        int reqInt(String key) {
            return toInt(key, req(key));
        }

        /** null when absent or empty. */
        Integer optInt(String key) {
            String v = opt(key);
            return v == null || v.isEmpty() ? null : toInt(key, v);
        }

        /** One of the given values. */
        String reqOneOf(String key, String... allowed) {
            String v = req(key);
            for (String a : allowed) {
                if (a.equals(v)) {
                    return v;
                }
            }
            throw new ApiError(400, "参数取值错误: " + key + "=" + v);
        }

        /** Comma-separated list without empty entries; at least one entry. */
        List<String> reqList(String key) {
            List<String> list = split(req(key));
            if (list.isEmpty()) {
                throw new ApiError(400, "缺少参数: " + key);
            }
            return list;
        }

        /** A list a form stores: as reqList, but an empty entry (a stray comma) is refused. */
        List<String> reqFormList(String key) {
            List<String> list = reqList(key);
            if (list.size() != values.get(key).split(",", -1).length) {
                throw new ApiError(400, "参数格式错误: " + key + "=" + values.get(key));
            }
            return list;
        }

        void done() {
            for (String key : values.keySet()) {
                if (!read.contains(key)) {
                    throw new ApiError(400, "未知参数: " + key);
                }
            }
        }

        static int toInt(String key, String v) {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数格式错误: " + key + "=" + v);
            }
        }

        static List<String> split(String csv) {
            List<String> list = new ArrayList<>();
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
            return list;
        }
    }
}
