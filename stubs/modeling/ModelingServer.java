/*
 * A stand-in for the modeling server, which cannot be had here; it only lets the agent run.
 * It listens on 127.0.0.1 and serves one path (default "/modeling/"; "/modeling" stands in for the
 * "tomcat" kind); any other path gets 404 with an empty body. By the service-name header:
 * ECHO writes the request DataSet back ("SUCC" alone when it holds no table); any other service
 * fails with "Service not found". A body that is not DataSet XML fails with type ERROR.
 * Run: java -cp target/classes:target/test-classes modeling.ModelingServer [port] [path]
 */
package modeling;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import dataset.DataRow;
import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ModelingServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : "/modeling/";
        start(port, path);
        System.out.println("Modeling server stand-in on http://127.0.0.1:" + port + path);
    }

    /** Starts the server; port 0 takes a free one. */
    public static HttpServer start(int port, String path) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] reply = new byte[0];
            if (path.equals(exchange.getRequestURI().getPath())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                reply = answer(exchange.getRequestHeaders().getFirst("BIZACTOR_SN"), body).getBytes(UTF_8);
            }
            exchange.sendResponseHeaders(reply.length == 0 ? 404 : 200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String answer(String service, String body) {
        DataSet request;
        try {
            request = DotNetXmlDataSetConverter.convertToDataSet(body);
        } catch (Exception e) {
            return "FAIL" + message("ERROR", String.valueOf(e.getMessage()));
        }
        if (!"ECHO".equals(service))
            return "FAIL" + message("MSSE", "Service not found: " + service, "SERVICE", service);
        if (request == null || request.getTables().isEmpty())
            return "SUCC";
        return "SUCC" + DotNetXmlDataSetConverter.convertFromDataSet(request);
    }

    /** A MESSAGE table with one row for each KEY, VALUE pair. */
    private static String message(String... keyValues) {
        DataSet ds = new DataSet();
        for (int idx = 0; idx < keyValues.length; idx += 2) {
            DataRow row = ds.addTable("MESSAGE").addRow();
            row.setString("KEY", keyValues[idx]);
            row.setString("VALUE", keyValues[idx + 1]);
        }
        return DotNetXmlDataSetConverter.convertFromDataSet(ds);
    }
}
