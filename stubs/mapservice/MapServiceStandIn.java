// Stands in for the map service backend at the manifest's cn.zalleno.maps.SERVICE_URL, which can't be had.
// A small HTTP server on 127.0.0.1 that answers from the dataset files beside it (<id>.json); no canned replies.
package mapservice;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class MapServiceStandIn {
    private MapServiceStandIn() {
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public static int start(int port) throws IOException {
        Dataset dataset = new Dataset(new File("stubs/mapservice"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DatasetRouter datasets = new DatasetRouter(dataset);
        // GET /api/datasets/{id}/roads
        datasets.put("roads", new RoadsHandler(dataset));
        datasets.put("road-events", new RoadEventsHandler(dataset));
        server.createContext("/api/datasets/", datasets);
        UploadStore.register(server);
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("map service stand-in on 127.0.0.1:" + start(Integer.parseInt(args[0])));
    }
}
