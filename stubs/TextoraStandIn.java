/*
 * STAND-IN for the Textora server, which cannot be had: it is not the real server. It answers
 * Ralbezo's requests on this machine, written from what the app sends and reads, so that the
 * connection test, the service list update, sending (HTTP and socket) and the captcha step can
 * run for real.
 *
 * java stubs/TextoraStandIn.java [--http 18080] [--socket 30000] [--data stubs] [--outbox FILE]
 *
 * HTTP: the app POSTs to http://m.textora.example/a.php through this server as its HTTP proxy.
 * A reply R is fields each ending in '_': its first field with its '_' goes in the "Ske" header,
 * the rest of R less its last '_' in the body. Socket: one line "k=0|1&<request>" in, R out as
 * one line. --socket 0 leaves the socket side off.
 */

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class TextoraStandIn {

    /** A service of the catalogue: the 12 fields the app reads, then whether it asks a captcha. */
    record Service(String[] fields, boolean captcha) {
        int id() { return Integer.parseInt(fields[0]); }
        int maxLength() { return Integer.parseInt(fields[4]); }
        int codeLength() { return Integer.parseInt(fields[5]); }
    }

    /** A send waiting for its captcha code. */
    static final class Pending {
        final String user;
        final Map<String, String> request;
        String code;
        String imageId;

        Pending(String user, Map<String, String> request) {
            this.user = user;
            this.request = request;
        }
    }

    private final Map<Integer, Service> services = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> smsLeft = new HashMap<>();
    private final Map<Long, Pending> pending = new HashMap<>();
    private final Path outbox;
    private final SecureRandom random = new SecureRandom();
    private long nextSerial = 1;
    private int nextImage = 1;

    TextoraStandIn(Path data, Path outbox) throws IOException {
        this.outbox = outbox;
        // a row is served as the catalogue has it, even one the app will drop as malformed
        for (String[] f : rows(data.resolve("services.txt"))) {
            String[] fields = Arrays.copyOf(f, Math.min(12, f.length));
            services.put(parseInt(f[0]), new Service(fields, f.length > 12 && f[12].equals("1")));
        }
        for (String[] f : rows(data.resolve("users.txt"))) {
            passwords.put(f[0], f[1]);
            smsLeft.put(f[0], Integer.parseInt(f[2]));
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";", -1));
        }
        return rows;
    }

    /** Answers one request (a form-encoded query) with a reply R. */
    synchronized String handle(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        if ("3".equals(q.get("a"))) return serviceList();
        if ("1".equals(q.get("a"))) return captchaAnswer(q);
        if (q.containsKey("n")) return send(q);
        if ("2".equals(q.get("s"))) return "22_";
        return "40_";
    }

    private String serviceList() {
        StringBuilder r = new StringBuilder();
        for (Service s : services.values()) {
            if (r.length() > 0) r.append('|');
            for (String field : s.fields()) r.append(field).append('_');
        }
        return r.append("CS_").toString();
    }

    private String send(Map<String, String> q) throws IOException {
        String user = q.getOrDefault("e", "");
        if (!passwords.containsKey(user) || !passwords.get(user).equals(q.get("d"))) return "66_";
        Service service = services.get(parseInt(q.get("s")));
        if (service == null) return "41_";
        if (!validNumber(q.getOrDefault("n", ""))) return "64_";
        if (q.getOrDefault("t", "").length() > service.maxLength()) return "67_";
        if (smsLeft.get(user) <= 0) return "31_";
        if (!service.captcha()) return deliver(user, q);
        Pending p = new Pending(user, q);
        long serial = nextSerial++;
        pending.put(serial, p);
        return captcha(serial, p, service);
    }

    private String captchaAnswer(Map<String, String> q) throws IOException {
        long serial;
        try {
            serial = Long.parseLong(q.getOrDefault("w", ""));
        } catch (NumberFormatException e) {
            return "102_";
        }
        Pending p = pending.get(serial);
        if (p == null) return "102_";
        Service service = services.get(parseInt(p.request.get("s")));
        String code = q.getOrDefault("c", "");
        if (code.equals("NEWIMAGE")) return captcha(serial, p, service);
        boolean caseSensitive = service.fields()[11].equals("1");
        if (!(caseSensitive ? code.equals(p.code) : code.equalsIgnoreCase(p.code))) return "101_";
        pending.remove(serial);
        return deliver(p.user, p.request);
    }

    /** Draws a new code for the waiting send and answers 100 with its image. */
    private String captcha(long serial, Pending p, Service service) throws IOException {
        int length = service.codeLength() > 0 ? service.codeLength() : 5;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append((char) ('0' + random.nextInt(10)));
        p.code = code.toString();
        p.imageId = "img" + nextImage++;
        System.out.println("captcha " + serial + " " + p.imageId + ": " + p.code);
        return "100_" + serial + "_" + p.imageId + "_" + Base64.getEncoder().encodeToString(image(p.code)) + "_";
    }

    private static byte[] image(String code) throws IOException {
        BufferedImage image = new BufferedImage(16 * code.length() + 10, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(code, 5, 23);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private String deliver(String user, Map<String, String> q) throws IOException {
        int left = smsLeft.get(user);
        if (left <= 0) return "31_";
        smsLeft.put(user, --left);
        String line = String.join(";", String.valueOf(System.currentTimeMillis()), user, q.get("s"),
                q.get("n"), q.getOrDefault("t", "").replace("\n", "\\n")) + "\n";
        Files.writeString(outbox, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("delivered to " + q.get("n") + " for " + user + ", " + left + " left");
        return "20_" + left + "_0_" + q.getOrDefault("z", "").replace("_", "") + "_";
    }

    /** An Italian mobile (with or without +39/0039) or an international number. */
    static boolean validNumber(String n) {
        return n.matches("(\\+39|0039)?3\\d{8,9}") || n.matches("\\+[1-9]\\d{7,14}");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>(Map.of("--http", "18080", "--socket", "30000", "--data", "stubs"));
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Path data = Path.of(opt.get("--data"));
        TextoraStandIn server = new TextoraStandIn(data, Path.of(opt.getOrDefault("--outbox", data.resolve("outbox.txt").toString())));
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(opt.get("--http"))), 0);
        http.createContext("/", exchange -> {
            String reply = server.handle(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            int first = reply.indexOf('_') + 1;
            byte[] body = reply.substring(first, Math.max(first, reply.length() - 1)).getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("Ske", reply.substring(0, first));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();

        int socketPort = Integer.parseInt(opt.get("--socket"));
        if (socketPort != 0) {
            ServerSocket gateway = new ServerSocket(socketPort, 50, loopback);
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = gateway.accept();
                        new Thread(() -> serve(server, socket)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.start();
        }
        System.out.println("Textora stand-in ready: HTTP " + opt.get("--http") + ", socket " + socketPort);
    }

    private static void serve(TextoraStandIn server, Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            PrintStream out = new PrintStream(socket.getOutputStream(), true, StandardCharsets.ISO_8859_1);
            String line;
            while ((line = in.readLine()) != null) {
                // the k flag (keep the connection) comes first
                out.print(server.handle(line.replaceFirst("^k=[01]&", "")) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // the phone closed the connection
        }
    }
}
