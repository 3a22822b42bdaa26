package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the app's two servers, which can't be had here: the upgrade server
 * (TreadmillUpgrader.WWW, system property treadmill.upgrade.url) and the app's server
 * (iProtocol.iURL, system property treadmill.server.url). It listens on a loopback port.
 * A GET is answered with the file at that path under the folder it is given (for the upgrader:
 * app/upgrade/treadmill_upgrade_config.xml and the APKs that file names), or 404. A POST is kept,
 * as "path body", in posted and answered {"code":0,"msg":"ok"}, the form iHttp parses.
 */
public class ServerStandIn {
	/** Every request's "METHOD path", in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Every POST as "path body" (the body as sent, a URL-encoded form from iHttp). */
	public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public ServerStandIn(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				requests.add(ex.getRequestMethod() + " " + path);
				byte[] out;
				int code = 200;
				if ("POST".equals(ex.getRequestMethod())) {
					posted.add(path + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
					out = "{\"code\":0,\"msg\":\"ok\"}".getBytes("UTF-8");
				} else {
					File f = new File(folder, path);
					if (f.isFile()) {
						out = Files.readAllBytes(f.toPath());
					} else {
						code = 404;
						out = new byte[0];
					}
				}
				ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
