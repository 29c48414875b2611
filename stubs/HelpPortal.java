// Stand-in for the help portal, http://help-portal.example/: a small HTTP server on this machine.
//   java stubs/HelpPortal.java PORT NEWEST_VERSION      (for instance: 8080 1.2.0)
// The program reaches it through the JVM's proxy settings, for instance
//   JAVA_TOOL_OPTIONS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080"
// updateinfo answers "version:N", N being NEWEST_VERSION as the program counts versions
// (major * 10000 + minor * 100 + adjustment); send_msg prints the fields of each message
// it gets and appends them to send_msg.log in the working directory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class HelpPortal {

    public static void main(String[] args) throws IOException {
        String[] parts = (args[1] + ".0.0").split("\\.");
        int newest = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/updateinfo", exchange -> reply(exchange, "version:" + newest));
        server.createContext("/send_msg", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder fields = new StringBuilder();
            for (String field : form.split("&")) {
                fields.append(URLDecoder.decode(field, StandardCharsets.UTF_8)).append('\n');
            }
            fields.append('\n');
            System.out.print(fields);
            Files.writeString(Path.of("send_msg.log"), fields, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(exchange, "ok");
        });
        server.start();
        System.out.println("help portal on port " + args[0] + ", newest version " + args[1] + " (" + newest + ")");
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
