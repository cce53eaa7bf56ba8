// The stand-in servers of this project, on http://127.0.0.1:18765: the membership service's stand-in
// (MembershipStandIn) and the small replacement of the analysis server (AnalysisServer).
// Tests call start()/stop(); main() runs them until the process is killed.
package jp.co.fentenia.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServers {
	public static final int PORT = 18765;
	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null) return;
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		sServer.createContext("/ssc/gw/member", MembershipStandIn::member);
		sServer.createContext("/about/", MembershipStandIn::about);
		sServer.createContext("/sas/analyze", AnalysisServer::analyze);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer == null) return;
		sServer.stop(0);
		sServer = null;
		MembershipStandIn.setPaid(false);
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static void send(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in servers on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops them)");
	}
}
