package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for VideoLAN's download host (download.videolan.org): /pub/videolan/… serves the file
 * at the same path under the data folder's videolan/, 404 when there is none.
 */
public final class VideoLanStub implements StubServers.Host {
    @Override
    public String[] names() {
        return new String[]{"download.videolan.org"};
    }

    @Override
    public void handle(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/pub/videolan/")) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        CatalogStub.file(exchange, new File(data, "videolan"), path.substring("/pub/videolan/".length()),
                "application/vnd.android.package-archive");
    }
}
