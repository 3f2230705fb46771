/*
 * Stand-in for the two servers that the app reaches through AntivirusApi and that can't be had
 * here: the cloud file-reputation service (hash report, file upload) and the app maker's local
 * lookup service (query by md5, store a verdict). It serves both on this machine, computing its
 * answers from the data file it is given:
 *   md5 <hash> <positives>   a hash known to be bad
 *   signature <text>         bytes that mark an uploaded file as bad, one positive each
 * Run: java stubs/LookupServer.java stubs/threats.txt 8765
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LookupServer {

    /** How long the analysis of an uploaded file takes; its report says "pending" until then. */
    static final long ANALYSIS_MILLIS = 1000;

    static final Map<String, Integer> knownBad = new HashMap<>();
    static final List<byte[]> signatures = new ArrayList<>();
    static final Map<String, Integer> analysed = new ConcurrentHashMap<>();
    static final Map<String, Boolean> pending = new ConcurrentHashMap<>();
    static final Map<String, String> localVerdicts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].equals("md5")) {
                String[] entry = words[1].split("\\s+");
                knownBad.put(entry[0].toLowerCase(), Integer.parseInt(entry[1]));
            } else if (words[0].equals("signature")) {
                signatures.add(words[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        // Neither apikey nor key is read here, so a request gets the same answer with any key or
        // none, where the real services take these keys to identify the caller and can refuse one
        // they don't accept.
        server.createContext("/cloud/report", exchange -> reply(exchange, report(query(exchange).get("resource"))));
        server.createContext("/cloud/upload", exchange -> reply(exchange, upload(exchange)));
        server.createContext("/local/query", exchange -> {
            String verdict = localVerdicts.get(query(exchange).get("md5"));
            reply(exchange, "{\"code\":1,\"result\":[" + (verdict == null ? "" : "{\"result\":" + quote(verdict) + "}") + "]}");
        });
        server.createContext("/local/upload", exchange -> {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            localVerdicts.put(form.get("md5"), form.get("result"));
            reply(exchange, "{\"code\":1}");
        });
        server.start();
        System.out.println("lookup server on " + server.getAddress());
    }

    static String report(String md5) {
        int code = 0;
        Integer positives = knownBad.get(md5);
        if (positives == null) {
            positives = analysed.get(md5);
        }
        if (positives != null) {
            code = 1;
        } else if (pending.containsKey(md5)) {
            code = 3;
        }
        return "[{\"resource\":" + quote(md5) + ",\"response_code\":" + code + ",\"positives\":" + (positives == null ? 0 : positives) + "}]";
    }

    /** Takes the multipart part "image", answers its md5 and analyses it in the background. */
    static String upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, "name=\"image\"".getBytes(StandardCharsets.ISO_8859_1), 0);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part) + 4;
        byte[] file = java.util.Arrays.copyOfRange(body, start, indexOf(body, boundary, start));
        String md5 = md5(file);
        pending.put(md5, true);
        new Thread(() -> {
            try {
                Thread.sleep(ANALYSIS_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            int found = 0;
            for (byte[] signature : signatures) {
                found += indexOf(file, signature, 0) >= 0 ? 1 : 0;
            }
            analysed.put(md5, found);
            pending.remove(md5);
        }).start();
        return "{\"md5\":" + quote(md5) + "}";
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> decode(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
