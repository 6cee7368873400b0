/*
 * Answers every request on one port from a single dispatcher, with replies worked out locally from
 * the request and the agent file instead of from a trained model or real accounts. The v2
 * detectIntent calls pass only with a token that /token issued earlier in the same process, so a
 * client must fetch its token from here first.
 */
package localservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in, on this machine, for the outside services that the chat-bot library
 * (com.ma.chatbot.core) calls: one plain JDK HTTP server on 127.0.0.1:18765, where the app config
 * (res/raw/app_config_*.json) and the service-account key in assets point the clients.
 * <ul>
 * <li>Dialogflow v1 query, the ai.api SDK's protocol: POST /v1/query (client token as Bearer);</li>
 * <li>Dialogflow v2 detectIntent over HTTP/JSON: POST /v2/projects/P/agent/sessions/S:detectIntent,
 * with the OAuth token URL of the throwaway service-account key: POST /token (JWT bearer grant);</li>
 * <li>Google Translate v2: POST /language/translate/v2; transliteration: GET /request;</li>
 * <li>Google Speech recognize: POST /v1/speech:recognize;</li>
 * <li>the pictures and sounds that the replies name: GET /images/NAME.png, GET /sounds/NAME.wav,
 * drawn and synthesized here.</li>
 * </ul>
 * Answers are computed from each request and the agent file stubs/localservices/agent.json: the
 * intent whose phrase or event matches (else the fallback), its messages filled with the request's
 * parameters; translation and transliteration look words up in the agent's lists. A speech
 * recogniser can't be rebuilt here: the recognize stand-in checks the request and reads the words
 * that the clip carries after its AMR-WB header (a clip without them gives no results).
 */
public final class LocalServicesServer {

    public static final int PORT = 18765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    private static final String AGENT_FILE = "stubs/localservices/agent.json";
    private static final byte[] AMR_WB_HEADER = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern PARAMETER = Pattern.compile("\\$([A-Za-z][A-Za-z0-9_]*)");

    /**
     * Set once the server listens in this process (a system property, since the test class loaders
     * each hold their own copy of this class).
     */
    private static final String STARTED = "localservices.started";

    private final JsonObject agent;
    private final HttpServer server;
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    /**
     * Starts the server once per process; a port still held by another process (another run of
     * the stand-in on this machine) is waited for up to five minutes.
     */
    public static void start() throws IOException, InterruptedException {
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null)
                return;
            JsonObject agent = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AGENT_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (int attempt = 0; System.getProperty(STARTED) == null; attempt++) {
                try {
                    new LocalServicesServer(agent);
                    System.setProperty(STARTED, BASE_URL);
                } catch (BindException e) {
                    if (attempt == 300)
                        throw e;
                    Thread.sleep(1000);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local stand-in services listening on " + BASE_URL);
    }

    private LocalServicesServer(JsonObject agent) throws IOException {
        this.agent = agent;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-services");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        try {
            if (path.equals("/v1/query")) {
                if (!authorization.equals("Bearer " + agent.get("clientAccessToken").getAsString()))
                    error(exchange, 401, "Authentication failed: unknown client access token");
                else
                    json(exchange, 200, queryV1(parse(body)));
            } else if (path.startsWith("/v2/") && path.endsWith(":detectIntent")) {
                // Tokens are kept for the life of the server and never expire here, whereas Google
                // access tokens stop working after their expires_in.
                if (!issuedTokens.contains(authorization.replaceFirst("^Bearer ", "")))
                    error(exchange, 401, "Request had invalid authentication credentials.");
                else
                    json(exchange, 200, detectIntent(path, parse(body)));
            } else if (path.equals("/token")) {
                token(exchange, decodeForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/language/translate/v2") && query.containsKey("key")) {
                translate(exchange, parse(body));
            } else if (path.equals("/request")) {
                json(exchange, 200, transliterate(query.get("text"), query.get("itc")));
            } else if (path.equals("/v1/speech:recognize") && query.containsKey("key")) {
                json(exchange, 200, recognize(parse(body)));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", picture(path));
            } else if (path.startsWith("/sounds/") && path.endsWith(".wav")) {
                send(exchange, 200, "audio/wav", tone());
            } else {
                error(exchange, 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e);
        }
    }

    // ---------------------------------------------------------------- Dialogflow

    /**
     * The agent's answer to a text or an event: the matched intent with its parameters.
     */
    private static final class Match {
        JsonObject intent;
        Map<String, String> parameters = new HashMap<>();
    }

    private Match match(String text, String event, Map<String, String> parameters) {
        Match match = new Match();
        match.parameters.putAll(parameters);
        List<String> words = words(text);
        // entities found in the text become parameters
        for (Map.Entry<String, JsonElement> entity : agent.getAsJsonObject("entities").entrySet()) {
            for (Map.Entry<String, JsonElement> value : entity.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement synonym : value.getValue().getAsJsonArray()) {
                    if (words.contains(synonym.getAsString()))
                        match.parameters.put(entity.getKey(), value.getKey());
                }
            }
        }
        double best = 0;
        for (JsonElement element : agent.getAsJsonArray("intents")) {
            JsonObject intent = element.getAsJsonObject();
            if (intent.has("fallback") && match.intent == null)
                match.intent = intent;
            if (event != null && intent.has("events") && intent.getAsJsonArray("events").contains(new JsonPrimitive(event))) {
                match.intent = intent;
                return match;
            }
            if (event != null || !intent.has("phrases"))
                continue;
            for (JsonElement phrase : intent.getAsJsonArray("phrases")) {
                // every word of the phrase must be in the text; the closer in length, the better
                List<String> phraseWords = words(phrase.getAsString());
                boolean all = true;
                for (String word : phraseWords) {
                    all &= word.startsWith("@") ? match.parameters.containsKey(word.substring(1)) : words.contains(word);
                }
                double score = all ? (double) phraseWords.size() / Math.max(phraseWords.size(), words.size()) : 0;
                if (score > best) {
                    best = score;
                    match.intent = intent;
                }
            }
        }
        return match;
    }

    private JsonArray messages(Match match) {
        return fill(match.intent.get("messages"), match.parameters).getAsJsonArray();
    }

    /**
     * v1: Google Assistant responses go to fulfillment.data.google, custom payloads to messages.
     */
    private JsonObject queryV1(JsonObject request) {
        String text = request.has("query") ? request.getAsJsonArray("query").get(0).getAsString() : "";
        Map<String, String> parameters = new HashMap<>();
        String event = null;
        if (request.has("event")) {
            event = request.getAsJsonObject("event").get("name").getAsString();
            putStrings(parameters, request.getAsJsonObject("event").getAsJsonObject("data"));
        }
        if (request.has("contexts")) {
            for (JsonElement context : request.getAsJsonArray("contexts"))
                putStrings(parameters, context.getAsJsonObject().getAsJsonObject("parameters"));
        }
        Match match = match(text, event, parameters);

        JsonArray v1Messages = new JsonArray();
        JsonArray items = new JsonArray();
        JsonObject richResponse = new JsonObject();
        JsonObject google = new JsonObject();
        StringBuilder speech = new StringBuilder();
        for (JsonElement element : messages(match)) {
            JsonObject message = element.getAsJsonObject();
            if (message.has("text") || message.has("simpleResponses")) {
                JsonArray texts = message.has("text") ? message.getAsJsonObject("text").getAsJsonArray("text")
                        : message.getAsJsonObject("simpleResponses").getAsJsonArray("simpleResponses");
                for (JsonElement entry : texts) {
                    String display = entry.isJsonPrimitive() ? entry.getAsString() : entry.getAsJsonObject().get("displayText").getAsString();
                    String spoken = entry.isJsonPrimitive() ? display : entry.getAsJsonObject().get("textToSpeech").getAsString();
                    items.add(object("simple_response", object("text_to_speech", spoken, "display_text", display)));
                    speech.append(speech.length() > 0 ? " " : "").append(display);
                }
            } else if (message.has("basicCard")) {
                JsonObject card = message.getAsJsonObject("basicCard");
                JsonObject basicCard = object("title", card.get("title"), "subtitle", card.get("subtitle"), "formatted_text", card.get("formattedText"));
                JsonObject image = card.getAsJsonObject("image");
                basicCard.add("image", object("url", image.get("imageUri"), "accessibility_text", image.get("accessibilityText")));
                JsonArray buttons = new JsonArray();
                for (JsonElement button : card.getAsJsonArray("buttons")) {
                    JsonObject b = button.getAsJsonObject();
                    buttons.add(object("title", b.get("title"), "open_url_action", object("url", b.getAsJsonObject("openUriAction").get("uri"))));
                }
                basicCard.add("buttons", buttons);
                items.add(object("basic_card", basicCard));
            } else if (message.has("suggestions")) {
                richResponse.add("suggestions", message.getAsJsonObject("suggestions").getAsJsonArray("suggestions"));
            } else if (message.has("linkOutSuggestion")) {
                JsonObject link = message.getAsJsonObject("linkOutSuggestion");
                richResponse.add("link_out_suggestion", object("destination_name", link.get("destinationName"), "url", link.get("uri")));
            } else if (message.has("carouselSelect")) {
                JsonArray carousel = new JsonArray();
                for (JsonElement item : message.getAsJsonObject("carouselSelect").getAsJsonArray("items")) {
                    JsonObject i = item.getAsJsonObject();
                    carousel.add(object("option_info", i.get("info"), "title", i.get("title"), "description", i.get("description"),
                            "image", object("url", i.getAsJsonObject("image").get("imageUri"))));
                }
                google.add("system_intent", object("intent", "actions.intent.OPTION",
                        "spec", object("option_value_spec", object("carousel_select", object("items", carousel)))));
            } else if (message.has("payload")) {
                for (JsonElement payload : message.getAsJsonObject("payload").getAsJsonObject("google").getAsJsonArray("messages"))
                    v1Messages.add(object("type", 4, "payload", payload.getAsJsonObject().get("payload")));
            }
        }
        if (items.size() > 0) {
            richResponse.add("items", items);
            google.add("rich_response", richResponse);
        }
        JsonObject fulfillment = object("speech", speech.toString(), "messages", v1Messages);
        if (google.size() > 0)
            fulfillment.add("data", object("google", google));
        JsonObject result = object("source", "agent", "resolvedQuery", event != null ? event : text,
                "action", match.intent.get("name"), "parameters", new Gson().toJsonTree(match.parameters),
                "metadata", object("intentName", match.intent.get("name")), "fulfillment", fulfillment, "score", 1);
        // The lang is fixed at en and result.score at 1 whatever the request holds, while
        // Dialogflow v1 echoes the query's language and reports the score of the match.
        return object("id", UUID.randomUUID().toString(), "lang", "en", "result", result,
                "status", object("code", 200, "errorType", "success"), "sessionId", request.has("sessionId") ? request.get("sessionId").getAsString() : "");
    }

    /**
     * v2: the intent's messages as they stand in the agent.
     */
    private JsonObject detectIntent(String path, JsonObject request) {
        JsonObject input = request.getAsJsonObject("queryInput");
        Map<String, String> parameters = new HashMap<>();
        String text = "", event = null;
        if (input.has("event")) {
            event = input.getAsJsonObject("event").get("name").getAsString();
            putStrings(parameters, input.getAsJsonObject("event").getAsJsonObject("parameters"));
        } else {
            text = input.getAsJsonObject("text").get("text").getAsString();
        }
        Match match = match(text, event, parameters);
        String project = path.split("/")[3];
        JsonObject intent = object("name", "projects/" + project + "/agent/intents/" + match.intent.get("name").getAsString(),
                "displayName", match.intent.get("name"), "isFallback", match.intent.has("fallback"));
        // The allRequiredParamsPresent and intentDetectionConfidence values are fixed here, at
        // true and 1, where Dialogflow v2 works them out for each query.
        JsonObject queryResult = object("queryText", event != null ? event : text, "languageCode", "en",
                "parameters", new Gson().toJsonTree(match.parameters), "allRequiredParamsPresent", true,
                "fulfillmentMessages", messages(match), "intent", intent, "intentDetectionConfidence", 1);
        return object("responseId", UUID.randomUUID().toString(), "queryResult", queryResult);
    }

    /**
     * OAuth 2.0 JWT bearer grant: the assertion's issuer gets a fresh access token.
     */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String assertion = form.get("assertion");
        // Only the grant type and the three dot-separated parts are checked here. The assertion's
        // signature, audience and expiry are not, whereas Google's token endpoint verifies them
        // before it issues a token.
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type")) || assertion == null
                || assertion.split("\\.").length != 3) {
            json(exchange, 400, object("error", "invalid_grant", "error_description", "Expected a JWT bearer assertion"));
            return;
        }
        JsonObject claims = parse(Base64.getUrlDecoder().decode(assertion.split("\\.")[1]));
        String token = "stand-in." + claims.get("iss").getAsString() + "." + UUID.randomUUID();
        issuedTokens.add(token);
        json(exchange, 200, object("access_token", token, "token_type", "Bearer", "expires_in", 3600));
    }

    // ---------------------------------------------------------------- Translation

    /**
     * Google Translate v2: each text of q between English and a language of the agent's glossary.
     */
    private void translate(HttpExchange exchange, JsonObject request) throws IOException {
        // The source language is required here, so a request without it fails with 400. Google
        // Translate v2 detects the source language when it is left out.
        String source = request.get("source").getAsString(), target = request.get("target").getAsString();
        String language = source.equals("en") ? target : source;
        JsonObject glossary = agent.getAsJsonObject("glossary").getAsJsonObject(language);
        if (glossary == null || (!source.equals("en") && !target.equals("en"))) {
            error(exchange, 400, "Bad language pair: " + source + "|" + target);
            return;
        }
        Map<String, String> words = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : glossary.entrySet()) {
            if (source.equals("en"))
                words.put(entry.getKey().toLowerCase(), entry.getValue().getAsString());
            else
                words.put(entry.getValue().getAsString().toLowerCase(), entry.getKey());
        }
        JsonElement q = request.get("q");
        JsonArray translations = new JsonArray();
        for (JsonElement text : q.isJsonArray() ? q.getAsJsonArray() : asArray(q))
            translations.add(object("translatedText", lookUp(words, text.getAsString())));
        json(exchange, 200, object("data", object("translations", translations)));
    }

    /**
     * The input tools reply ["SUCCESS",[[text,[candidates…],[],{}]]]; English keeps the text.
     */
    private JsonArray transliterate(String text, String itc) {
        String language = itc.substring(0, itc.indexOf('-'));
        JsonObject list = agent.getAsJsonObject("transliteration").getAsJsonObject(language);
        Map<String, String> words = new HashMap<>();
        if (list != null) {
            for (Map.Entry<String, JsonElement> entry : list.entrySet())
                words.put(entry.getKey(), entry.getValue().getAsString());
        }
        JsonArray candidates = new JsonArray();
        candidates.add(lookUp(words, text));
        if (!candidates.get(0).getAsString().equals(text))
            candidates.add(text);
        JsonArray segment = asArray(new JsonPrimitive(text));
        segment.add(candidates);
        segment.add(new JsonArray());
        segment.add(new JsonObject());
        JsonArray reply = asArray(new JsonPrimitive("SUCCESS"));
        reply.add(asArray(segment));
        return reply;
    }

    /**
     * The whole text if the list holds it, else word by word; unknown words stay as they are.
     */
    private static String lookUp(Map<String, String> words, String text) {
        String whole = words.get(text.trim().toLowerCase());
        if (whole != null)
            return whole;
        StringBuilder result = new StringBuilder();
        for (String word : text.split(" ")) {
            String found = words.get(word.toLowerCase());
            result.append(result.length() > 0 ? " " : "").append(found != null ? found : word);
        }
        return result.toString();
    }

    // ---------------------------------------------------------------- Speech, pictures, sounds

    private JsonObject recognize(JsonObject request) {
        JsonObject config = request.getAsJsonObject("config");
        // Any encoding but AMR_WB at 16000 Hz is refused here with 400, while Google Speech also
        // accepts other encodings such as LINEAR16 and FLAC.
        if (!"AMR_WB".equals(config.get("encoding").getAsString()) || config.get("sampleRateHertz").getAsInt() != 16000)
            throw new IllegalArgumentException("AMR_WB audio must be sampled at 16000 Hz");
        byte[] audio = Base64.getDecoder().decode(request.getAsJsonObject("audio").get("content").getAsString());
        if (!Arrays.equals(Arrays.copyOf(audio, AMR_WB_HEADER.length), AMR_WB_HEADER))
            throw new IllegalArgumentException("The audio is not AMR-WB");
        String words = new String(audio, AMR_WB_HEADER.length, audio.length - AMR_WB_HEADER.length, StandardCharsets.UTF_8).trim();
        if (words.isEmpty() || !words.matches("[\\p{L}\\p{M}\\p{N}\\p{P} ]+"))
            return new JsonObject();
        JsonArray alternatives = asArray(object("transcript", words, "confidence", 0.9));
        return object("results", asArray(object("alternatives", alternatives)));
    }

    /**
     * A plain 96x64 picture in a colour of its own name.
     */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A 0.3 s, 440 Hz tone: 8-bit mono PCM WAV at 8000 Hz.
     */
    private static byte[] tone() {
        int samples = 2400;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int[] header = {36 + samples, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, samples};
        for (int value : header) {
            for (int b = 0; b < 4; b++)
                out.write(value >> (8 * b));
        }
        for (int i = 0; i < samples; i++)
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON and HTTP

    /**
     * A copy of the messages with {base} and each $parameter filled in.
     */
    private static JsonElement fill(JsonElement element, Map<String, String> parameters) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                copy.add(entry.getKey(), fill(entry.getValue(), parameters));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray())
                copy.add(fill(item, parameters));
            return copy;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString())
            return element;
        Matcher matcher = PARAMETER.matcher(element.getAsString().replace("{base}", BASE_URL));
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String value = parameters.get(matcher.group(1));
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(filled);
        return new JsonPrimitive(filled.toString());
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{M}\\p{N}@]+")) {
            if (!word.isEmpty())
                words.add(word);
        }
        return words;
    }

    private static void putStrings(Map<String, String> map, JsonObject object) {
        if (object == null)
            return;
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonPrimitive())
                map.put(entry.getKey(), entry.getValue().getAsString());
        }
    }

    private static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(String.valueOf(value)));
        }
        return object;
    }

    private static JsonArray asArray(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> decodeForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; )
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        json(exchange, code, object("error", object("code", code, "message", message)));
    }

    private static void json(HttpExchange exchange, int code, JsonElement reply) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
