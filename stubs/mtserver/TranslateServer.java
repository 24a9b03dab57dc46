// Stand-in for the cloud machine-translation service that utils.Sender posts to: a small HTTP server
// on loopback. The app's URL stays as written; runs reach this server by setting the JVM's
// http.proxyHost/http.proxyPort to it. It checks the request's Dataplus signature headers (form and
// Content-MD5) and answers {"Code":"200","RequestId":...,"Data":{"Translated":"[<target>] <text>",
// "WordCount":...}}. Start: main(port).
package mtserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

public class TranslateServer {

    public static final String PATH = "/api/translate/web/ecommerce";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Translation server on localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, TranslateServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        JsonObject answer = new JsonObject();
        answer.addProperty("RequestId", UUID.randomUUID().toString());
        int status = 200;
        // Only the header's form is checked, so any key id and signature pass, whereas the real
        // service verifies the signature itself.
        if (!"POST".equals(exchange.getRequestMethod()) || authorization == null
                || !authorization.matches("Dataplus [^:]+:.+") || !md5Base64(body).equals(contentMd5)) {
            status = 400;
            answer.addProperty("Code", "400");
            answer.addProperty("Message", "The request is not signed");
        } else {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String text = request.get("SourceText").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("Translated", "[" + request.get("TargetLanguage").getAsString() + "] " + text);
            data.addProperty("WordCount", String.valueOf(text.length()));
            answer.addProperty("Code", "200");
            answer.add("Data", data);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String md5Base64(byte[] body) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
