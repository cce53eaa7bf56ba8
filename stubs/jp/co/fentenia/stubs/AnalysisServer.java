// A small replacement of the analysis server: it reads the uploaded .pow, finds the snoring bursts
// (loud runs of 0.3-4 s, 12 dB over the recording's noise floor) and the apnoea sections (silent gaps
// of 10-120 s between two bursts), and answers setPower, getResult and getSnrData from that.
// setPower answers status 1 when the .pow can't be read (bad header, no values).
package jp.co.fentenia.stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class AnalysisServer {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sas version=\"1.0\"><status>";
	private static final AtomicInteger sRequests = new AtomicInteger();
	private static final Map<String, String> sResults = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> sSnoring = new ConcurrentHashMap<>();

	static void analyze(HttpExchange exchange) throws IOException {
		Map<String, String> parts = parts(exchange);
		String method = parts.get("method");
		Matcher id = Pattern.compile("<request_id>(.*?)</request_id>").matcher(String.valueOf(parts.get("userinfo")));
		String requestId = id.find() ? id.group(1) : "";
		if ("getSnrData".equals(method)) {
			StubServers.send(exchange, "application/octet-stream", sSnoring.getOrDefault(requestId, new byte[0]));
			return;
		}
		String answer;
		if ("getResult".equals(method)) {
			answer = "0</status><info><request_id>" + requestId + "</request_id>" + sResults.getOrDefault(requestId, "<status>2</status>") + "</info>";
		} else {
			String newId = String.format("r%04d", sRequests.incrementAndGet());
			boolean read = analyse(newId, parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1));
			answer = read ? "0</status><info><request_id>" + newId + "</request_id></info>" : "1</status>";
		}
		StubServers.send(exchange, "text/xml; charset=UTF-8", XML + answer + "</sas>");
	}

	/** Reads the .pow (header as PowerFileWriter writes it) and stores the result under the request id; false when it can't be read. */
	private static boolean analyse(String requestId, byte[] pow) {
		ByteBuffer header = ByteBuffer.wrap(pow).order(ByteOrder.LITTLE_ENDIAN);
		if (pow.length <= 44 || !new String(pow, 0, 8, StandardCharsets.ISO_8859_1).equals("ANIMOFF ") || !new String(pow, 12, 4, StandardCharsets.ISO_8859_1).equals("POW ")) return false;
		int base = header.getShort(20), shift = header.getInt(22);
		if ((base != 1 && base != 2) || shift <= 0 || (pow.length - 44) % base != 0) return false;
		int count = (pow.length - 44) / base;
		double[] level = new double[count];
		ByteBuffer data = ByteBuffer.wrap(pow, 44, pow.length - 44).order(ByteOrder.BIG_ENDIAN);
		for (int k = 0; k < count; k++) level[k] = base == 1 ? data.get() : data.getShort() / 100.0;
		double[] sorted = level.clone();
		Arrays.sort(sorted);
		double threshold = Math.max(sorted[count / 5] + 12, -60);
		byte[] snoring = new byte[count];
		StringBuilder sections = new StringBuilder();
		int snoringFrames = 0, sectionCount = 0, lastBurstEnd = -1;
		for (int k = 0; k < count; ) {
			int end = k;
			while (end < count && level[end] >= threshold) end++;
			if (end == k) {
				k++;
				continue;
			}
			long length = (long) (end - k) * shift;
			if (length >= 300 && length <= 4000) {
				Arrays.fill(snoring, k, end, (byte) 1);
				snoringFrames += end - k;
				long gap = (long) (k - lastBurstEnd) * shift;
				if (lastBurstEnd >= 0 && gap >= 10000 && gap <= 120000) {
					sections.append("<section><start>").append((long) lastBurstEnd * shift).append("</start><end>").append((long) k * shift).append("</end></section>");
					sectionCount++;
				}
				lastBurstEnd = end;
			}
			k = end;
		}
		long gapCount = Math.round(sectionCount * 3600000.0 / ((double) count * shift));
		sResults.put(requestId, "<status>1</status><ratio>" + Math.round(1000.0 * snoringFrames / count) + "</ratio><gapcount>" + gapCount
				+ "</gapcount><level>" + (gapCount < 5 ? 0 : gapCount < 15 ? 1 : 2) + "</level><sections count=\"" + sectionCount + "\">" + sections + "</sections>");
		sSnoring.put(requestId, snoring);
		return true;
	}

	/** The parts of a multipart/form-data body by name, each as ISO-8859-1 text (one char per byte). */
	private static Map<String, String> parts(HttpExchange exchange) throws IOException {
		String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=([^;]+).*", "$1");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head >= 0 && name.find() && name.start() < head) parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
		}
		return parts;
	}
}
