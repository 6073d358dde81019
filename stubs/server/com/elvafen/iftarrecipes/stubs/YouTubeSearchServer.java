/*
 * Replacement for the YouTube Data API search server, on loopback: it pages the catalogue entries
 * (kind, id, title, tab-separated) whose title shares a word with q. It has no thumbnails (404).
 */
package com.elvafen.iftarrecipes.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class YouTubeSearchServer {
    private final List<String[]> catalogue;
    private final HttpServer server;

    public YouTubeSearchServer(InputStream catalogueFile) throws IOException {
        catalogue = Arrays.stream(new String(catalogueFile.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                .filter(line -> !line.isEmpty()).map(line -> line.split("\t")).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/search", this::search);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        // No key parameter is checked, unlike the YouTube Data API, which rejects requests without
        // a valid key.
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        List<String> words = Arrays.asList(params.getOrDefault("q", "").toLowerCase().split("\\W+"));
        List<String[]> matches = catalogue.stream().filter(entry -> Arrays.stream(entry[2].toLowerCase().split("\\W+"))
                .anyMatch(words::contains)).collect(Collectors.toList());
        String pageToken = params.getOrDefault("pageToken", "");
        // The page token is a plain start offset, the one printed as nextPageToken, unlike the
        // YouTube Data API's opaque tokens.
        int start = pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        int end = Math.min(matches.size(), start + Integer.parseInt(params.getOrDefault("maxResults", "5")));
        List<String> items = new ArrayList<String>();
        for (String[] entry : matches.subList(start, end)) {
            items.add(String.format("{\"id\":{\"%sId\":%s},\"snippet\":{\"title\":%s,"
                            + "\"thumbnails\":{\"default\":{\"url\":%s}}}}", entry[0], JSONObject.quote(entry[1]),
                    JSONObject.quote(entry[2]), JSONObject.quote(url() + "/vi/" + entry[1] + "/default.jpg")));
        }
        byte[] body = ("{\"items\":[" + String.join(",", items) + "]"
                + (end < matches.size() ? ",\"nextPageToken\":\"" + end + "\"}" : "}")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
