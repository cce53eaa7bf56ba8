// A stand-in for the paid membership (sign-in) service, and the help pages (/about/<name>.html).
// It answers unpaid unless a test's own call setPaid(true) made it paid: no request of the app can.
package jp.co.fentenia.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class MembershipStandIn {
	private static volatile boolean sPaid;
	private static final AtomicInteger sMembers = new AtomicInteger();

	/** For tests only: makes the membership paid (true) or unpaid (false, the default). */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	static void member(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean member = Pattern.compile("(^|&)suid=[^&]+").matcher(body).find();
		String page;
		if (!sPaid && !member) {
			page = "<p>有料会員の登録が確認できません。</p>" + button("閉じる", "CancelRegistration()");
		} else if (!sPaid) {
			page = "<p>会員登録は解除されています。</p>" + button("OK", "CompleteRelease()") + button("キャンセル", "CancelRelease()");
		} else if (!member) {
			page = "<p>月額会員</p>" + button("登録する", "CompleteRegistration('member" + sMembers.incrementAndGet() + "')")
					+ button("登録を解除する", "CompleteRelease()") + button("キャンセル", "CancelRegistration()");
		} else {
			page = "<p>会員登録を確認しました。</p>" + button("続ける", "CompleteStatusCheck()")
					+ button("登録を解除する", "CompleteRelease()") + button("キャンセル", "CancelRelease()");
		}
		StubServers.send(exchange, "text/html; charset=UTF-8", html("会員", page));
	}

	static void about(HttpExchange exchange) throws IOException {
		Matcher name = Pattern.compile("/about/(\\w+)\\.html").matcher(exchange.getRequestURI().getPath());
		String title = name.matches() ? name.group(1) : "about";
		String page = "<p>" + title + "</p>" + ("contact".equals(title) ? "<a href=\"mailto:support@example.com\">メール</a>" : "");
		StubServers.send(exchange, "text/html; charset=UTF-8", html(title, page));
	}

	private static String button(String label, String call) {
		return "<p><button onclick=\"window.submit." + call + "\">" + label + "</button></p>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
