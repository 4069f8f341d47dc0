package com.obreno.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the U9 passport and pay servers: one HTTP server on 127.0.0.1. Each request is a
 * form whose oauth_signature must be the MD5 of the URL-encoded app secret, POST, the encoded
 * address and the encoded sorted parameters. /passport gives each (sub-channel, id) pair one
 * user id and a fresh token; /payment/pay makes an order the player cannot yet pay for (the
 * balance here is always 0) and delivers a known order when it is sent again with order_sn.
 * Each request and answer is logged under the tag U9Server.
 */
public class U9Server {

	private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;
	private final HttpServer server;
	private final String secret;
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, Boolean> orders = new HashMap<String, Boolean>();

	public U9Server(int port, String secret) throws IOException {
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/passport", exchange -> answer(exchange, this::bridging));
		server.createContext("/payment/pay", exchange -> answer(exchange, this::pay));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized boolean isDelivered(String orderSn) {
		return Boolean.TRUE.equals(orders.get(orderSn));
	}

	private void answer(HttpExchange exchange, Function<Map<String, String>, JSONObject> handler) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String signature = params.remove("oauth_signature");
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
		JSONObject reply = sign(url, params).equals(signature) ? handler.apply(params) : refuse("签名错误");
		Log.i("U9Server", exchange.getRequestURI().getPath() + " " + body + " -> " + reply);
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	private String sign(String url, Map<String, String> sorted) {
		StringBuilder joined = new StringBuilder();
		sorted.forEach((key, value) -> joined.append(joined.length() == 0 ? "" : "&").append(key).append('=').append(value));
		String base = encode(secret) + "&POST&" + encode(url) + "&" + encode(joined.toString());
		base = base.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(base.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static JSONObject refuse(String message) {
		return new JSONObject(Map.of("code", 1, "message", message));
	}

	private synchronized JSONObject bridging(Map<String, String> params) {
		String id = params.getOrDefault("id", "");
		if (id.isEmpty()) {
			return refuse("缺少用户标识");
		}
		String pair = params.get("pbchannel") + "&" + id;
		boolean first = !users.containsKey(pair);
		if (first) {
			users.put(pair, String.valueOf(100001 + users.size()));
		}
		JSONObject data = new JSONObject(Map.of("userId", users.get(pair), "token", UUID.randomUUID().toString(),
				"expiry", System.currentTimeMillis() + TOKEN_LIFE_MS, "n", first ? "1" : "0"));
		return new JSONObject(Map.of("code", 0, "data", data));
	}

	private synchronized JSONObject pay(Map<String, String> params) {
		String orderSn = params.get("order_sn");
		if (orderSn == null) {
			orderSn = "U9" + System.currentTimeMillis() + orders.size();
			orders.put(orderSn, false);
			return new JSONObject(Map.of("code", 2, "message", "余额不足，请充值",
					"data", new JSONObject(Map.of("order_sn", orderSn))));
		}
		if (!orders.containsKey(orderSn)) {
			return refuse("订单不存在");
		}
		orders.put(orderSn, true);
		return new JSONObject(Map.of("code", 0, "data", new JSONObject(Map.of("order_sn", orderSn))));
	}
}
