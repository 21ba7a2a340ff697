/*
 * Part of the stand-in for the game platform's server (see PlatformServer): announcements, the
 * agreement, and customer service (FAQ and a chat with the staff per user).
 *
 * Options (system properties, read at each request; unset means none):
 *   standin.announcementBeforeLogin  text of a before-login announcement, which /auth/init embeds
 *                                    (see beforeLoginAnnouncement)
 *   standin.announcementAfterLogin   text of the announcement GET /rest/announcement/info answers
 *   standin.announcementCanSkip      0 makes these announcements impossible to close (default 1)
 *   standin.agreementVersion         the current agreement version (default 0: no agreement);
 *                                    /auth/init names it (see agreementVersion) and
 *                                    GET /rest/agreement/info?agreementVersion=n gives its text
 *   standin.agreementDown            true: GET /rest/agreement/info answers 503
 *   standin.csHistory                how many earlier messages a new chat starts with (default 0)
 *   standin.csAskStatus              an HTTP status with which /cs/ask refuses every message
 *   standin.forceUpdate              (see AuthRoutes) /auth/init names it through forceUpdate: a
 *                                    download (urlType 1) without downloadUrl gets this server's
 *                                    /update/<targetAppVersion>.apk, a downloadUrl starting with
 *                                    "/" this server's address, and one without fileMd5 the MD5 of
 *                                    the file GET /update/<targetAppVersion>.apk serves (256 KB
 *                                    that follow from the version; other paths there answer 404)
 *
 * Formats: an announcement is {announcementId, layoutJson, canSkip}, layoutJson being the JSON
 * text {"content": text} and the id following from the text; no announcement is {}. The
 * agreement is {agreementVersion, agreementContent}, or {} for a version the server does not
 * have. A chat message is {id, adminId (0 the user, 1 the staff), chatType, content, timeStamp
 * in seconds}; /cs/list and /cs/ask answer {chatList: [...]}, oldest first.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class ContentRoutes {
    /** The FAQ: tag, question, answer. */
    private static final String[][] FAQ = {
            {"Account", "How do I keep my data on a new phone?", "Link your account before you change phones, then load it on the new one."},
            {"Account", "Can I play on two phones?", "Link both to the same account; the last one loaded plays."},
            {"Payment", "I paid but got nothing.", "Unfinished purchases are delivered at your next login."},
    };

    private final State state;
    private final Map<Long, List<JSONObject>> chats = new HashMap<Long, List<JSONObject>>();
    private long nextMessageId = 1;

    private ContentRoutes(State state) {
        this.state = state;
    }

    static void register(PlatformServer server, State state) {
        ContentRoutes routes = new ContentRoutes(state);
        server.route("/rest/announcement/info", call -> {
            JSONObject announcement = announcement(call, "announcementAfterLogin");
            return announcement != null ? announcement : new JSONObject();
        });
        server.route("/rest/agreement/info", ContentRoutes::agreement);
        server.route("/rest/faq/info", ContentRoutes::faq);
        server.route("/cs/list", routes::list);
        server.route("/cs/ask", routes::ask);
        server.route("/update/", call -> {
            String version = new JSONObject(call.option("forceUpdate", "{}")).optString("targetAppVersion");
            if (!call.path.equals("/update/" + version + ".apk")) {
                throw new PlatformServer.Refusal(404, "no such update file: " + call.path);
            }
            return updateFile(version);
        });
    }

    /** The forced update that /auth/init names, or null (see standin.forceUpdate). */
    static JSONObject forceUpdate(PlatformServer.Call call) throws Exception {
        String option = call.option("forceUpdate", null);
        if (option == null) {
            return null;
        }
        JSONObject update = new JSONObject(option);
        String version = update.optString("targetAppVersion");
        if (version.equals(call.body.optString("appVersion"))) {
            return null;
        }
        if (update.optInt("urlType") == 1 && !update.has("downloadUrl")) {
            update.put("downloadUrl", "/update/" + version + ".apk");
        }
        if (update.optString("downloadUrl").startsWith("/")) {
            update.put("downloadUrl", "https://" + call.host + update.getString("downloadUrl"));
        }
        if (!update.has("fileMd5")) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(updateFile(version));
            update.put("fileMd5", String.format("%032x", new BigInteger(1, md5)));
        }
        return update;
    }

    /** The update file of a version: 256 KB that follow from the version. */
    private static byte[] updateFile(String version) {
        byte[] file = new byte[256 * 1024];
        new Random(version.hashCode()).nextBytes(file);
        return file;
    }

    /** The before-login announcement that /auth/init embeds, or null when there is none. */
    static JSONObject beforeLoginAnnouncement(PlatformServer.Call call) {
        return announcement(call, "announcementBeforeLogin");
    }

    /** The agreement version that /auth/init names; 0 for none. */
    static int agreementVersion(PlatformServer.Call call) {
        return Integer.parseInt(call.option("agreementVersion", "0"));
    }

    private static JSONObject announcement(PlatformServer.Call call, String option) {
        String text = call.option(option, null);
        if (text == null) {
            return null;
        }
        Map<String, Object> announcement = new HashMap<String, Object>();
        announcement.put("announcementId", text.hashCode() & Integer.MAX_VALUE);
        announcement.put("layoutJson", new JSONObject(Collections.singletonMap("content", text)).toString());
        announcement.put("canSkip", Integer.parseInt(call.option("announcementCanSkip", "1")));
        return new JSONObject(announcement);
    }

    private static Object agreement(PlatformServer.Call call) throws Exception {
        if (Boolean.parseBoolean(call.option("agreementDown", "false"))) {
            throw new PlatformServer.Refusal(503, "the agreement is not available");
        }
        int version = agreementVersion(call);
        JSONObject answer = new JSONObject();
        if (version >= 1 && String.valueOf(version).equals(call.query.get("agreementVersion"))) {
            answer.put("agreementVersion", version);
            answer.put("agreementContent", "Terms of Service, version " + version
                    + ".\nBy tapping Agree you accept version " + version + " of these terms.");
        }
        return answer;
    }

    private static Object faq(PlatformServer.Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] entry : FAQ) {
            list.put(new JSONObject().put("faq_type", entry[0]).put("faq_question", entry[1])
                    .put("faq_answer", entry[2]));
        }
        return new JSONObject().put("faq_info_list", list);
    }

    /**
     * ?position=p&offset=o: a negative offset gives up to -o messages before p, a positive one up
     * to o messages after p.
     */
    private synchronized Object list(PlatformServer.Call call) throws Exception {
        List<JSONObject> chat = chat(state.userOf(call), call);
        long position = Long.parseLong(call.query.get("position"));
        long offset = Long.parseLong(call.query.get("offset"));
        if (offset > 0) {
            return after(chat, position, offset);
        }
        int end = 0;
        while (end < chat.size() && chat.get(end).getLong("id") < position) {
            end++;
        }
        return new JSONObject().put("chatList",
                new JSONArray(chat.subList((int) Math.max(0, end + offset), end)));
    }

    /**
     * POST {content} ?position=p: stores the message and the staff's answer, and answers with the
     * messages after p.
     */
    private synchronized Object ask(PlatformServer.Call call) throws Exception {
        List<JSONObject> chat = chat(state.userOf(call), call);
        String status = call.option("csAskStatus", null);
        if (status != null) {
            throw new PlatformServer.Refusal(Integer.parseInt(status), "the message was not taken");
        }
        String content = call.body.optString("content");
        if (content.trim().isEmpty()) {
            throw new PlatformServer.Refusal(400, "empty content");
        }
        long now = System.currentTimeMillis() / 1000;
        chat.add(message(0, content, now));
        chat.add(message(1, answer(content), now));
        return after(chat, Long.parseLong(call.query.get("position")), Integer.MAX_VALUE);
    }

    /** The answer of the first FAQ entry whose tag the message names, else a receipt. */
    private static String answer(String content) {
        for (String[] entry : FAQ) {
            if (content.toLowerCase().contains(entry[0].toLowerCase())) {
                return entry[2];
            }
        }
        return "We received your message \"" + content + "\" and will answer here.";
    }

    /** The app sends Integer.MAX_VALUE as the position when it holds no message yet. */
    private static JSONObject after(List<JSONObject> chat, long position, long max) throws Exception {
        long from = position >= Integer.MAX_VALUE ? 0 : position;
        JSONArray list = new JSONArray();
        for (JSONObject message : chat) {
            if (message.getLong("id") > from && list.length() < max) {
                list.put(message);
            }
        }
        return new JSONObject().put("chatList", list);
    }

    private List<JSONObject> chat(long userId, PlatformServer.Call call) throws Exception {
        List<JSONObject> chat = chats.get(userId);
        if (chat == null) {
            chat = new ArrayList<JSONObject>();
            chats.put(userId, chat);
            int history = Integer.parseInt(call.option("csHistory", "0"));
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < history; i++) {
                // An hour apart, so the app puts a time between them.
                chat.add(message(i % 2, "Earlier message " + (i + 1), now - (history - i) * 3600L));
            }
        }
        return chat;
    }

    private JSONObject message(int adminId, String content, long timeStamp) throws Exception {
        return new JSONObject().put("id", nextMessageId++).put("adminId", adminId)
                .put("chatType", adminId).put("content", content).put("timeStamp", timeStamp);
    }
}
