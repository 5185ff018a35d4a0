/*
 * Stand-in for the app's backend server, which cannot be had here, and for the JinShan dictionary
 * and Baidu translation services that the app reaches through it (they answer from the small
 * dictionary in stubs/data/dictionary.json), and for the file server that uploads go to. It
 * answers the routes the app calls with data made up or read from stubs/data, serves that
 * folder's files, keeps the learners' daily check-ins for points and the results they save
 * (handed back where the app reads them again), and keeps every request body it is sent so tests
 * can read what the app posted.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * HTTP server on 127.0.0.1, port from the system property "backend.port" (default 18765). A
 * request to a route gets {"code":200,"msg":"ok","data":...}; any other path is a file under the
 * data folder (system property "backend.data", default stubs/data in the working directory).
 */
public final class BackendServer {

    /**
     * Answers the body of one request with the envelope's "data".
     */
    interface Route {
        JsonElement handle(String body) throws IOException;
    }

    /**
     * Path to route; add a line here for each new call the app makes.
     */
    private static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/api-hub/api/hub/v50/xunfei/gettoken", body -> token());
        ROUTES.put("/api/textbook/v50/hk/ptlistphonemedataxunfei", BackendServer::phonemes);
        ROUTES.put("/api/textbook/v50/sentence/addsentencerecord", body -> new JsonObject());
        ROUTES.put("/api/system/v50/getsysset", body -> file("sysset.json"));
        ROUTES.put("/api/english/v50/segment/gridresource", BackendServer::gridResource);
        ROUTES.put("/api/dictionary.php", BackendServer::dictionary);
        ROUTES.put("/api/trans/vip/translate", BackendServer::translate);
        ROUTES.put("/api/chinese/v50/pinyinstreet/streetlist", BackendServer::pinyinStreet);
        ROUTES.put("/api/chinese/v50/pinyinstreet/savestreetuserrecord", body -> saveResult("street", body, "streetId"));
        ROUTES.put("/api/point/v50/sign/usersign", BackendServer::userSign);
        ROUTES.put("/api/exam/v50/question/readaloud", body -> readAloud());
        ROUTES.put("/oss/upload", BackendServer::ossUpload);
        ROUTES.put("/api/textbook/v50/recite/textreciteinfo", BackendServer::textReciteInfo);
        ROUTES.put("/api/textbook/v50/recite/submitreciteresult", body -> new JsonPrimitive(true));
        ROUTES.put("/api/chinese/v50/recite/text", BackendServer::chineseReciteText);
        ROUTES.put("/api/chinese/v50/recite/saveuserresult", body -> saveResult("recite", body, "id"));
        ROUTES.put("/api/chinese/v50/recite/saveuserresult2", body -> saveResult("recite", body, "id"));
        ROUTES.put("/api/chinese/v50/pointread/paragraphlist", BackendServer::pointReadParagraphs);
        ROUTES.put("/api/chinese/v50/pointread/saveresult", body -> saveResult("pointread", body, "resId"));
        ROUTES.put("/api/chinese/v50/pointread/addpoints", BackendServer::addPoints);
        ROUTES.put("/api/textbook/v50/oralunit/detaillist", BackendServer::oralunitDetails);
        ROUTES.put("/api/textbook/v50/oralunit/addrecord", body -> addRecord());
        ROUTES.put("/api/textbook/v50/talk/talkresult", BackendServer::talkResult);
        ROUTES.put("/api/homework/v50/questionlist", BackendServer::homeworkQuestions);
        ROUTES.put("/api/homework/v50/submit", body -> new JsonObject());
        ROUTES.put("/api/textbook/v50/wordcourse/wordexpend", BackendServer::wordExpend);
        ROUTES.put("/api/textbook/v50/wordcourse/addknowledgelearn", body -> new JsonObject());
        ROUTES.put("/api/textbook/v50/wordcourse/questionlist", BackendServer::wordCourseQuestions);
        ROUTES.put("/api/homework/v50/submitrecord", body -> homeworkRecord());
        ROUTES.put("/api/dubbing/v50/picturelist", body -> dubbing("pictures", param(body, "resourceId"), new JsonArray()));
        ROUTES.put("/api/textbook/v50/oral/oraldetailinfo", body -> dubbing("oral", param(body, "referenceId"), JsonNull.INSTANCE));
        ROUTES.put("/api/dubbing/v50/submitstatistics", BackendServer::submitDubbing);
        ROUTES.put("/api/dubbing/v50/useractivitydubbing", BackendServer::userActivityDubbing);
        ROUTES.put("/api/resource/v50/myresource", BackendServer::myResources);
        ROUTES.put("/api/dubbing/v50/dubbingshowlist", BackendServer::dubbingShows);
        ROUTES.put("/api/dubbing/v50/videolist", body -> withUrls(file("dubbing.json").getAsJsonObject().get("videos")));
        ROUTES.put("/api/cartoon/v50/resource", BackendServer::cartoonResource);
        ROUTES.put("/api/word/v50/findbyname", body -> {
            // The screens read the entry unchecked: a word not known fails, as on the server.
            JsonElement word = dubbing("words", param(body, "name").toLowerCase(Locale.ROOT), null);
            if (word == null) {
                throw new IOException("no word " + param(body, "name"));
            }
            return word;
        });
        ROUTES.put("/api/cartoon/v50/submit", BackendServer::submitCartoon);
        ROUTES.put("/api/dubbing/v50/nationwide/submit", body -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", UUID.randomUUID().toString());
            return data;
        });
        ROUTES.put("/api/textbook/v50/listen/textlist", BackendServer::listenTexts);
        ROUTES.put("/api/dubbing/v50/dubbingreport", BackendServer::dubbingReport);
        // Speech homework: word details, phoneme videos, unit review groups and their
        // sentences, and ice-break sections, from speech_homework.json.
        ROUTES.put("/api/textbook/v50/word/findworddata", body -> homework("words", body, "word"));
        ROUTES.put("/api/textbook/v50/hk/ptlistphonemedata", BackendServer::phonemeData);
        ROUTES.put("/api/textbook/v50/unitreview/list", body -> homework("unitReview", body, "unitId"));
        ROUTES.put("/api/textbook/v50/unitreview/speechlist", body -> homework("reviewSpeech", body, "groupId"));
        ROUTES.put("/api/textbook/v50/icebreak/detail", body -> homework("iceBreak", body, "id"));
        ROUTES.put("/api/textbook/v50/hk/ptoralunitsubdatahk", body -> homework("unitSubData", body, "typeStr"));
        ROUTES.put("/api/english/v50/sentence/daily", body -> withUrls(practice("sentence")));
        ROUTES.put("/api/english/v50/sentence/updatehits", body -> new JsonObject());
        ROUTES.put("/api/point/v50/sign/studenttask", body -> new JsonObject());
        ROUTES.put("/api/english/v50/spoken/thirdsentence", BackendServer::spokenSentences);
        ROUTES.put("/api/english/v50/spoken/addevaluatingsentenceuser", body -> saveResult("spoken", body, "sentenceId"));
        ROUTES.put("/api/clazz/v50/mine/queryminedata", body -> mineData(body, "weakData", true, "weakProData"));
        ROUTES.put("/api/clazz/v50/mine/submitminedata", body -> saveResult("mine", body, "mainId"));
        ROUTES.put("/api/learn/v50/weakness/mineclearancedetail", body -> mineData(body, "sentenceDetails", false, "sentenceProData"));
        ROUTES.put("/api/learn/v50/weakness/savequestioninfo", body -> saveResult("mine", body, "mainId"));
        ROUTES.put("/api/weiclass/v50/exercise", body -> practiceOf("weiclass", body, "id", JsonNull.INSTANCE));
        ROUTES.put("/api/textbook/v50/speech/unitlist", body -> practiceOf("speechUnits", body, "bookId", new JsonArray()));
    }

    /**
     * Request bodies by path, oldest first.
     */
    private static final Map<String, List<String>> POSTED = new HashMap<>();

    /**
     * Check-ins by user id: the day of the last one and the points got so far.
     */
    private static final Map<String, LocalDate> SIGNED_ON = new HashMap<>();
    private static final Map<String, Integer> POINTS = new HashMap<>();

    /**
     * The points of one day's check-in.
     */
    private static final int SIGN_POINTS = 5;

    /**
     * Files uploaded to the file server, by their path on this server.
     */
    private static final Map<String, byte[]> UPLOADED = new HashMap<>();

    /**
     * The learners' saved results: "kind|userId|id" to the body that saved it.
     */
    private static final Map<String, JsonObject> SAVED = new HashMap<>();

    /**
     * "userId|moduleUnitConfigId|code" of the points already given.
     */
    private static final Set<String> POINTS_GIVEN = new HashSet<>();

    private static HttpServer sServer;

    private BackendServer() {
    }

    /**
     * Does nothing when already running.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        int port = Integer.getInteger("backend.port", 18765);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::serve);
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * Bodies sent to path so far (empty bodies included), oldest first.
     */
    public static List<String> posted(String path) {
        synchronized (POSTED) {
            List<String> bodies = POSTED.get(path);
            return bodies == null ? Collections.emptyList() : new ArrayList<>(bodies);
        }
    }

    /**
     * The server's own thread keeps the JVM running after main returns.
     */
    public static void main(String[] args) throws IOException {
        start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                synchronized (POSTED) {
                    POSTED.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
                }
            }
            Route route = ROUTES.get(path);
            File file = new File(dataDir(), path);
            byte[] uploaded;
            synchronized (UPLOADED) {
                uploaded = UPLOADED.get(path);
            }
            if (route != null) {
                answer = envelope(200, "ok", route.handle(body));
            } else if (uploaded != null) {
                answer = uploaded;
                contentType = "application/octet-stream";
            } else if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
                contentType = path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
            } else {
                status = 404;
                answer = envelope(404, "not found", JsonNull.INSTANCE);
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            answer = envelope(500, String.valueOf(e), JsonNull.INSTANCE);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * A new token on every call: {"token": "...", "expiresIn": seconds}.
     */
    private static JsonElement token() {
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("expiresIn", 7200);
        return data;
    }

    /**
     * Body {"words": ["apple", ...]} gives [{"word", "phoneme", "ph2alpha"}, ...] for the words
     * found in phonemes.json, matched case-insensitively; phonemes are separated by spaces.
     */
    private static JsonElement phonemes(String body) throws IOException {
        JsonObject table = file("phonemes.json").getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement word : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("words")) {
            JsonElement entry = table.get(word.getAsString().toLowerCase(Locale.ROOT));
            if (entry != null) {
                JsonObject item = entry.getAsJsonObject().deepCopy();
                item.addProperty("word", word.getAsString());
                data.add(item);
            }
        }
        return data;
    }

    /**
     * Body {"type": 201} gives that grid's items from english_grid.json, or [] for another type.
     */
    private static JsonElement gridResource(String body) throws IOException {
        String type = JsonParser.parseString(body).getAsJsonObject().get("type").getAsString();
        JsonElement items = file("english_grid.json").getAsJsonObject().get(type);
        return items == null ? new JsonArray() : items;
    }

    /**
     * Body {"w": "hello"} gives the word's entry in dictionary.json as the JinShan dictionary
     * shapes it ({"word_name", "symbols": [{"ph_en", "ph_am", "ph_en_mp3", "ph_am_mp3",
     * "parts": [{"part", "means"}]}]}), audio paths made into URLs of this server; null for a word
     * not in it (matched exactly, so "Hello" is not "hello").
     */
    private static JsonElement dictionary(String body) throws IOException {
        String word = JsonParser.parseString(body).getAsJsonObject().get("w").getAsString();
        JsonElement entry = file("dictionary.json").getAsJsonObject().getAsJsonObject("words").get(word);
        if (entry == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject data = entry.getAsJsonObject().deepCopy();
        data.addProperty("word_name", word);
        String base = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18765) + "/";
        for (JsonElement symbol : data.getAsJsonArray("symbols")) {
            for (String key : new String[]{"ph_en_mp3", "ph_am_mp3"}) {
                JsonObject object = symbol.getAsJsonObject();
                object.addProperty(key, base + object.get(key).getAsString());
            }
        }
        return data;
    }

    /**
     * Body {"q", "from", "to"} gives Baidu's shape {"from", "to", "trans_result": [{"src", "dst"}]}
     * from the sentences of dictionary.json: to "zh" looks the English up (case-insensitively),
     * to "en" finds the English of the Chinese. null when the sentence is not there.
     */
    private static JsonElement translate(String body) throws IOException {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String q = params.get("q").getAsString();
        String to = params.get("to").getAsString();
        String dst = null;
        for (Map.Entry<String, JsonElement> sentence : file("dictionary.json").getAsJsonObject().getAsJsonObject("sentences").entrySet()) {
            if ("zh".equals(to) && sentence.getKey().equals(q.toLowerCase(Locale.ROOT))) {
                dst = sentence.getValue().getAsString();
            } else if ("en".equals(to) && sentence.getValue().getAsString().equals(q)) {
                dst = sentence.getKey();
            }
        }
        if (dst == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        result.addProperty("src", q);
        result.addProperty("dst", dst);
        JsonArray transResult = new JsonArray();
        transResult.add(result);
        JsonObject data = new JsonObject();
        data.addProperty("from", "zh".equals(to) ? "en" : "zh");
        data.addProperty("to", to);
        data.add("trans_result", transResult);
        return data;
    }

    /**
     * Body {"userId"} gives the games of pinyin_street.json as {"list": [...]}, their pages' paths
     * made into URLs of this server; a game the learner's kept record (type "2") finished gets
     * gameFlag "1".
     */
    private static JsonElement pinyinStreet(String body) throws IOException {
        JsonObject data = file("pinyin_street.json").getAsJsonObject();
        String base = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18765) + "/";
        for (JsonElement game : data.getAsJsonArray("list")) {
            JsonObject object = game.getAsJsonObject();
            object.addProperty("gameUrl", base + object.get("gameUrl").getAsString());
            JsonObject saved = saved("street", param(body, "userId"), object.get("id").getAsString());
            if (saved != null && "2".equals(saved.get("type").getAsString())) {
                object.addProperty("gameFlag", "1");
            }
        }
        return data;
    }

    /**
     * Body {"userId"} checks the user in: the first check-in of a day adds SIGN_POINTS. Gives
     * {"signedBefore", "added", "points"}.
     */
    private static JsonElement userSign(String body) {
        String userId = JsonParser.parseString(body).getAsJsonObject().get("userId").getAsString();
        JsonObject data = new JsonObject();
        synchronized (SIGNED_ON) {
            boolean signedBefore = LocalDate.now().equals(SIGNED_ON.get(userId));
            int added = signedBefore ? 0 : SIGN_POINTS;
            SIGNED_ON.put(userId, LocalDate.now());
            POINTS.merge(userId, added, Integer::sum);
            data.addProperty("signedBefore", signedBefore);
            data.addProperty("added", added);
            data.addProperty("points", POINTS.get(userId));
        }
        return data;
    }

    /**
     * The exam read-aloud question of read_aloud.json, its audio paths ("audioUrl" and each
     * option's "contentAudio") made into URLs of this server.
     */
    private static JsonElement readAloud() throws IOException {
        JsonObject data = file("read_aloud.json").getAsJsonObject();
        data.addProperty("audioUrl", url(data.get("audioUrl").getAsString()));
        for (JsonElement option : data.getAsJsonArray("questionOptionList")) {
            JsonObject object = option.getAsJsonObject();
            object.addProperty("contentAudio", url(object.get("contentAudio").getAsString()));
        }
        return data;
    }

    /**
     * Body {"id": "rt1"} gives that recitation item of recite.json, its audio path made into a URL
     * of this server; null for an item not there.
     */
    private static JsonElement textReciteInfo(String body) throws IOException {
        String id = JsonParser.parseString(body).getAsJsonObject().get("id").getAsString();
        JsonElement item = file("recite.json").getAsJsonObject().get(id);
        if (item == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject data = item.getAsJsonObject().deepCopy();
        data.addProperty("mp3File", url(data.get("mp3File").getAsString()));
        return data;
    }

    /**
     * Body {"userId", "moduleUnitConfigId"} gives that text of chinese_recite.json, audio paths
     * made into URLs. A passage the learner saved gets "resultBean" {"mp3Url", "score": the saved
     * result's overall, truncated} and its text as "resultContent".
     */
    private static JsonElement chineseReciteText(String body) throws IOException {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String id = params.get("moduleUnitConfigId").getAsString();
        JsonElement text = file("chinese_recite.json").getAsJsonObject().get(id);
        if (text == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject data = text.getAsJsonObject().deepCopy();
        for (JsonElement element : data.getAsJsonArray("reciteContentList")) {
            JsonObject passage = element.getAsJsonObject();
            passage.addProperty("mp3Url", url(passage.get("mp3Url").getAsString()));
            JsonObject saved = saved("recite", params.get("userId").getAsString(), passage.get("id").getAsString());
            if (saved != null) {
                JsonObject resultBean = new JsonObject();
                resultBean.addProperty("mp3Url", saved.get("mp3Url").getAsString());
                resultBean.addProperty("score", (int) JsonParser.parseString(saved.get("result").getAsString())
                        .getAsJsonObject().get("overall").getAsFloat());
                passage.add("resultBean", resultBean);
                passage.addProperty("resultContent", passage.get("content").getAsString());
            }
        }
        return data;
    }

    /**
     * Body {"userId", "moduleUnitConfigId"} gives that text's paragraphs of pointread.json (audio
     * paths stay paths of the file server). A paragraph the learner saved gets the saved
     * "userMp3Url", "resultJson" and "userScore".
     */
    private static JsonElement pointReadParagraphs(String body) throws IOException {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        JsonElement paragraphs = file("pointread.json").getAsJsonObject().get(params.get("moduleUnitConfigId").getAsString());
        if (paragraphs == null) {
            return new JsonArray();
        }
        JsonArray data = paragraphs.getAsJsonArray().deepCopy();
        for (JsonElement element : data) {
            JsonObject paragraph = element.getAsJsonObject();
            JsonObject saved = saved("pointread", params.get("userId").getAsString(), paragraph.get("id").getAsString());
            if (saved != null) {
                paragraph.addProperty("userMp3Url", saved.get("mp3Url").getAsString());
                paragraph.addProperty("resultJson", saved.get("resultJson").getAsString());
                paragraph.addProperty("userScore", saved.get("userScore").getAsInt());
            }
        }
        return data;
    }

    /**
     * Keeps a learner's result (the body, with the learner as "userId" or "studentId" and the id
     * under idKey) as the saved result of that id, replacing an earlier one; answers true.
     */
    private static JsonElement saveResult(String kind, String body, String idKey) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        JsonElement user = params.has("userId") ? params.get("userId") : params.get("studentId");
        String userId = user == null ? "" : user.getAsString();
        synchronized (SAVED) {
            SAVED.put(kind + "|" + userId + "|" + params.get(idKey).getAsString(), params);
        }
        return new JsonPrimitive(true);
    }

    private static JsonObject saved(String kind, String userId, String id) {
        synchronized (SAVED) {
            return SAVED.get(kind + "|" + userId + "|" + id);
        }
    }

    /**
     * Body {"userId", "moduleUnitConfigId", "code"}: the first request for a text and code gives
     * {"pointType": "1", "point": "5", "pointName"}; later ones give pointType "0" and no points.
     */
    private static JsonElement addPoints(String body) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String code = params.get("code").getAsString();
        boolean first;
        synchronized (POINTS_GIVEN) {
            first = POINTS_GIVEN.add(params.get("userId").getAsString() + "|"
                    + params.get("moduleUnitConfigId").getAsString() + "|" + code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pointType", first ? "1" : "0");
        data.addProperty("point", first ? "5" : "");
        data.addProperty("pointName", first ? ("qwgd".equals(code) ? "课文朗读" : "课文背诵") : "");
        return data;
    }

    /**
     * Body {"type", "name", "data": Base64} is kept as a file of this server, under
     * oss/type/a new id/name; gives {"url"} its address.
     */
    private static JsonElement ossUpload(String body) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String path = "/oss/" + params.get("type").getAsString().toLowerCase(Locale.ROOT) + "/"
                + UUID.randomUUID() + "/" + params.get("name").getAsString();
        synchronized (UPLOADED) {
            UPLOADED.put(path, Base64.getDecoder().decode(params.get("data").getAsString()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url(path.substring(1)));
        return data;
    }

    /**
     * Body {"id": "dw1"} gives that dubbing work's report from dubbing_report.json: its track
     * ("bgAudio", made a URL of this server) and its sentences with their results.
     */
    private static JsonElement dubbingReport(String body) throws IOException {
        JsonObject report = file("dubbing_report.json").getAsJsonObject().getAsJsonObject(param(body, "id"));
        report.addProperty("bgAudio", url(report.get("bgAudio").getAsString()));
        return report;
    }

    /**
     * Body {"bookId": "book1"} gives that book's listening texts from listen_texts.json; [] for
     * another book.
     */
    private static JsonElement listenTexts(String body) throws IOException {
        JsonElement texts = file("listen_texts.json").getAsJsonObject().get(JsonParser.parseString(body).getAsJsonObject().get("bookId").getAsString());
        return texts == null ? new JsonArray() : texts;
    }

    /**
     * Body {"parentId": "ou1"} gives that oral unit's lines from oral_units.json, their audio paths
     * made into URLs of this server; [] for another unit.
     */
    private static JsonElement oralunitDetails(String body) throws IOException {
        String parentId = JsonParser.parseString(body).getAsJsonObject().get("parentId").getAsString();
        JsonElement lines = file("oral_units.json").getAsJsonObject().get(parentId);
        if (lines == null) {
            return new JsonArray();
        }
        JsonArray data = lines.getAsJsonArray().deepCopy();
        for (JsonElement line : data) {
            JsonObject object = line.getAsJsonObject();
            object.addProperty("mp3File", url(object.get("mp3File").getAsString()));
        }
        return data;
    }

    /**
     * {"recordId"} of a handed-in homework: "hwrecord-" and how many were handed in so far.
     */
    private static JsonElement homeworkRecord() {
        JsonObject data = new JsonObject();
        data.addProperty("recordId", "hwrecord-" + posted("/api/homework/v50/submitrecord").size());
        return data;
    }

    /**
     * A dialogue's recordings saved as a record: {"recordId": "record-N"}, N counting the records.
     */
    private static JsonElement addRecord() {
        JsonObject data = new JsonObject();
        data.addProperty("recordId", "record-" + posted("/api/textbook/v50/oralunit/addrecord").size());
        return data;
    }

    /**
     * A submitted role play passes with an average score of 70 or more: "true", else "false".
     */
    private static JsonElement talkResult(String body) {
        int score = JsonParser.parseString(body).getAsJsonObject().get("score").getAsInt();
        return new JsonPrimitive(String.valueOf(score >= 70));
    }

    /**
     * Body {"homeworkId"} gives that homework's questions from homework_questions.json, their
     * audio and picture paths (under audio/ and images/) made into URLs of this server; [] for a
     * homework not in it.
     */
    private static JsonElement homeworkQuestions(String body) throws IOException {
        String homeworkId = JsonParser.parseString(body).getAsJsonObject().get("homeworkId").getAsString();
        JsonElement questions = file("homework_questions.json").getAsJsonObject().get(homeworkId);
        return questions == null ? new JsonArray() : withUrls(questions);
    }

    /**
     * A part of practice.json: the daily sentence ("sentence"), the spoken units ("spoken"), the
     * mine clearings ("mine"), the micro-classes' exercises ("weiclass") and the books' speech
     * units ("speechUnits").
     */
    private static JsonElement practice(String part) throws IOException {
        return file("practice.json").getAsJsonObject().get(part);
    }

    /**
     * The entry of the practice part named by the body's key, with URLs; none when it has none.
     */
    private static JsonElement practiceOf(String part, String body, String key, JsonElement none) throws IOException {
        JsonElement entry = practice(part).getAsJsonObject().get(JsonParser.parseString(body).getAsJsonObject().get(key).getAsString());
        return entry == null ? none : withUrls(entry);
    }

    /**
     * Body {"userId", "mainId"} gives that mine clearing's weak items under listKey (as a JSON text
     * when listAsText) and its earlier results as the JSON text under proKey, those of the
     * learner's kept submission ("sentenceData") first, as the screens take a sentence's first
     * result; null for a clearing not in practice.json.
     */
    private static JsonElement mineData(String body, String listKey, boolean listAsText, String proKey) throws IOException {
        JsonElement entry = practiceOf("mine", body, "mainId", JsonNull.INSTANCE);
        if (entry.isJsonNull()) {
            return entry;
        }
        JsonObject data = new JsonObject();
        JsonElement list = entry.getAsJsonObject().get("weakData");
        data.add(listKey, listAsText ? new JsonPrimitive(list.toString()) : list);
        JsonArray results = new JsonArray();
        JsonObject saved = saved("mine", param(body, "userId"), param(body, "mainId"));
        if (saved != null) {
            results.addAll(JsonParser.parseString(saved.get("sentenceData").getAsString()).getAsJsonArray());
        }
        results.addAll(entry.getAsJsonObject().getAsJsonArray("weakProData"));
        data.addProperty(proKey, results.toString());
        return data;
    }

    /**
     * Body {"userId", "id"} gives that spoken unit's sentences of practice.json, with URLs; a
     * sentence the learner's kept result is of gets its "machineScore" and "dubbingInfo".
     */
    private static JsonElement spokenSentences(String body) throws IOException {
        JsonElement sentences = practiceOf("spoken", body, "id", new JsonArray());
        for (JsonElement sentence : sentences.getAsJsonArray()) {
            JsonObject object = sentence.getAsJsonObject();
            JsonObject saved = saved("spoken", param(body, "userId"), object.get("sentenceId").getAsString());
            if (saved != null) {
                object.add("machineScore", saved.get("machineScore"));
                object.add("dubbingInfo", saved.get("dubbingInfo"));
            }
        }
        return sentences;
    }

    /**
     * A copy of the element with every string that is a path under audio/, images/ or dubbing/
     * made into a URL of this server.
     */
    private static JsonElement withUrls(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(withUrls(item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), withUrls(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && (element.getAsString().startsWith("audio/") || element.getAsString().startsWith("images/")
                || element.getAsString().startsWith("dubbing/"))) {
            return new JsonPrimitive(url(element.getAsString()));
        }
        return element;
    }

    /**
     * A path of the data folder as a URL of this server.
     */
    private static String url(String path) {
        return "http://127.0.0.1:" + Integer.getInteger("backend.port", 18765) + "/" + path;
    }

    /**
     * The words of the word course {"courseId"}, none for a course it does not know.
     */
    private static JsonElement wordCourseQuestions(String body) throws IOException {
        String courseId = JsonParser.parseString(body).getAsJsonObject().get("courseId").getAsString();
        JsonElement words = file("word_course.json").getAsJsonObject().getAsJsonObject("courses").get(courseId);
        return words == null ? new JsonArray() : withUrls(words);
    }

    /**
     * The path of the expansion video of the word {"wordName"}, "" for a word without one.
     */
    private static JsonElement wordExpend(String body) throws IOException {
        String word = JsonParser.parseString(body).getAsJsonObject().get("wordName").getAsString();
        JsonElement path = file("word_course.json").getAsJsonObject().getAsJsonObject("expend").get(word);
        return path == null ? new JsonPrimitive("") : path;
    }

    /**
     * The JSON of a file in the data folder.
     */
    private static JsonElement file(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    private static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/data"));
    }

    private static byte[] envelope(int code, String msg, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The string field name of a request body.
     */
    private static String param(String body, String name) {
        return JsonParser.parseString(body).getAsJsonObject().get(name).getAsString();
    }

    /**
     * The entry key of the section of dubbing.json, its audio and picture paths made into URLs of
     * this server; missing when there is no such entry.
     */
    private static JsonElement dubbing(String section, String key, JsonElement missing) throws IOException {
        JsonElement entry = file("dubbing.json").getAsJsonObject().getAsJsonObject(section).get(key);
        return entry == null ? missing : withUrls(entry);
    }

    /**
     * Keeps a picture dubbing's contest entry (its "dubbingInfo" JSON) and the entrant's details
     * as the learner's entry in the contest "id", replacing an earlier one; answers true.
     */
    private static JsonElement submitDubbing(String body) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        synchronized (SAVED) {
            SAVED.put("dubbing|" + params.get("userId").getAsString() + "|" + params.get("id").getAsString(),
                    JsonParser.parseString(params.get("dubbingInfo").getAsString()).getAsJsonObject());
            SAVED.put("entrant|" + params.get("userId").getAsString() + "|" + params.get("id").getAsString(), params);
        }
        return new JsonPrimitive(true);
    }

    /**
     * Body {"statisticsId", "userId"} gives the learner's kept entry in that contest, or null.
     */
    private static JsonElement userActivityDubbing(String body) {
        JsonObject entry = saved("dubbing", param(body, "userId"), param(body, "statisticsId"));
        return entry == null ? JsonNull.INSTANCE : entry;
    }

    /**
     * Body {"userId", "types"} gives the resources of dubbing.json's "myResources" that belong to
     * that user and are of one of the types.
     */
    private static JsonElement myResources(String body) throws IOException {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement resource : file("dubbing.json").getAsJsonObject().getAsJsonArray("myResources")) {
            JsonObject object = resource.getAsJsonObject();
            if (object.get("userId").equals(params.get("userId")) && params.getAsJsonArray("types").contains(object.get("type"))) {
                data.add(object);
            }
        }
        return data;
    }

    /**
     * Body {"resourceId", "userId"} gives that cartoon of dubbing.json with the learner's kept
     * dubbing of it as "userAudioList": [{"audioInfos": its recorded pictures}], or null.
     */
    private static JsonElement cartoonResource(String body) throws IOException {
        JsonElement cartoon = dubbing("cartoons", param(body, "resourceId"), JsonNull.INSTANCE);
        JsonObject entry = saved("cartoon", param(body, "userId"), param(body, "resourceId"));
        if (cartoon.isJsonObject() && entry != null) {
            JsonObject userAudio = new JsonObject();
            userAudio.add("audioInfos", entry.get("dubbingInfo"));
            JsonArray userAudioList = new JsonArray();
            userAudioList.add(userAudio);
            cartoon.getAsJsonObject().add("userAudioList", userAudioList);
        }
        return cartoon;
    }

    /**
     * Keeps a cartoon dubbing (its "dubbingInfo" JSON) as the learner's dubbing of the cartoon
     * "resourceId", replacing an earlier one; answers true.
     */
    private static JsonElement submitCartoon(String body) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        synchronized (SAVED) {
            SAVED.put("cartoon|" + params.get("userId").getAsString() + "|" + params.get("resourceId").getAsString(),
                    JsonParser.parseString(params.get("dubbingInfo").getAsString()).getAsJsonObject());
        }
        return new JsonPrimitive(true);
    }

    /**
     * The entry of table in speech_homework.json under the body's key (lower-cased), its files as
     * addresses, or null when there is none.
     */
    private static JsonElement homework(String table, String body, String key) throws IOException {
        String name = JsonParser.parseString(body).getAsJsonObject().get(key).getAsString().toLowerCase(Locale.ROOT);
        JsonElement entry = file("speech_homework.json").getAsJsonObject().getAsJsonObject(table).get(name);
        return entry == null ? JsonNull.INSTANCE : addresses(entry.deepCopy());
    }

    /**
     * Body {"list": [phoneme, ...]} gives the known phonemes in that order, named and with their
     * files as addresses.
     */
    private static JsonElement phonemeData(String body) throws IOException {
        JsonObject table = file("speech_homework.json").getAsJsonObject().getAsJsonObject("phonemes");
        JsonArray data = new JsonArray();
        for (JsonElement phoneme : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("list")) {
            JsonElement entry = table.get(phoneme.getAsString());
            if (entry != null) {
                JsonObject item = entry.getAsJsonObject().deepCopy();
                item.addProperty("phonemeName", phoneme.getAsString());
                data.add(addresses(item));
            }
        }
        return data;
    }

    /**
     * Turns every data file path ("audio/...", "images/...") in json into its address here.
     */
    private static JsonElement addresses(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, addresses(array.get(i)));
            }
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                entry.setValue(addresses(entry.getValue()));
            }
        } else if (json.isJsonPrimitive() && json.getAsString().matches("(audio|images)/.*")) {
            return new JsonPrimitive(url(json.getAsString()));
        }
        return json;
    }

    /**
     * Body {"userId"} gives dubbing.json's "shows", each with the details the learner entered its
     * contest with as "dubbingUserBean", where the learner has entered.
     */
    private static JsonElement dubbingShows(String body) throws IOException {
        JsonArray shows = file("dubbing.json").getAsJsonObject().getAsJsonArray("shows");
        for (JsonElement show : shows) {
            JsonObject entrant = saved("entrant", param(body, "userId"), show.getAsJsonObject().get("statisticsId").getAsString());
            if (entrant != null) {
                show.getAsJsonObject().add("dubbingUserBean", entrant);
            }
        }
        return shows;
    }
}
