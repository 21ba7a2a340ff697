/*
 * Part of the stand-in for the game platform's server (see PlatformServer): the app's init,
 * sessions, social links, the lids of a store account, the SMS codes, the device token and
 * the event and track-data records. Every path but /auth/init, /auth/session/create,
 * /auth/phone/code, /rest/event/ and /rest/data/track/ needs the bearer token of a session.
 *
 * Options (system properties, read at each request; unset means none):
 *   standin.login        403: session create and update answer 403 (session held elsewhere);
 *                        409-temporary / 409-permanent: both answer 409 with message "0" / "1"
 *                        (the user is frozen for a while / for good);
 *                        410: session create asks for an activation code and refuses every code
 *   standin.advs         comma-separated ad provider types that /auth/init names (advs)
 *   standin.forceUpdate  a forced update as a JSON object (targetAppVersion, downloadUrl,
 *                        canSkip, urlType, fileMd5, description); /auth/init names it unless the
 *                        app's appVersion already is targetAppVersion, filled in and served by
 *                        ContentRoutes
 *   standin.repayFlag    1 turns the repay of unfinished purchases on (default 0)
 * /auth/init also names ContentRoutes' agreement version and before-login announcement.
 *
 * Formats: /auth/init takes {sdkVersion, packageName, appVersion, appInfo} and answers
 * {productId (appInfo's), storeType and apiProvider "GOOGLE", repayFlag, [advs: [{advType,
 * advParams}]], [forceUpdate], [agreementVersion], [announcement]}; advParams are the product's
 * ids at the ad service, derived from productId: metaps {advertiserId, conversionKey},
 * TalkingData {appId, channelId (the store)}, the others none. /auth/session/create takes
 * {credential: the store's credential JSON text, whose "credential" names the store account,
 * capability (activeCodeM is the activation code)}; it and /auth/session/update answer
 * {accessToken, userInfo}. A user is {userId, storeAccount: {storeType, storeUserId (the store
 * account)}}. 410's message is the JSON text {err_msg, layout_json: JSON text {content}}.
 * /auth/link/info answers {socialList: [{socialType, socialAccount, [socialAppId]}]}: facebook,
 * line (socialAppId: the game's LINE channel) and cellphone (no account until linked),
 * oneTimeCode (a code that loads the user once) and each other linked type.
 * Link, load and unlink take a SocialInfo {socialType, socialAccount, ...}; link answers {code
 * (200 linked, 409 the account belongs to another user), message: the account}; load, lid switch
 * and lid reset answer {accessToken, userInfoBefore, userInfoAfter}, link/load the same with
 * code 0 when it loads. /auth/lid/list answers {lids: [{lid, status (1 current, 0 other)}]};
 * /auth/lid/switch takes {targetLid}.
 * /auth/phone/code takes {phoneNo}, sends that number an SMS with a new random 6-digit code and
 * answers {code: 200, message}; a cellphone link or load whose socialInfo's phone_verify_code is not
 * the last code sent to its number (socialAccount) is refused with 400.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AuthRoutes {
    private static final String GOOGLE = "GOOGLE";
    private static final String ONE_TIME_CODE = "oneTimeCode";
    /** The social types the game offers, and the game's LINE channel. */
    private static final String[] SOCIAL_TYPES = { "facebook", "line", "cellphone" };
    private static final String LINE_CHANNEL_ID = "1600000001";
    /** The least time between two SMS codes for one phone number. */
    private static final long SMS_INTERVAL_MILLIS = 60 * 1000;

    private final State state;
    private final Map<String, Long> smsSent = new HashMap<String, Long>();
    /** The last code sent to each phone number. */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<String> records = new ArrayList<String>();
    private final Random random = new Random();

    private AuthRoutes(State state) {
        this.state = state;
    }

    static void register(PlatformServer server, State state) {
        AuthRoutes auth = new AuthRoutes(state);
        server.route("/auth/init", AuthRoutes::init);
        server.route("/auth/session/create", auth::createSession);
        server.route("/auth/session/update", call -> {
            refuseLogin(call);
            return session(state.sessionOf(call));
        });
        server.route("/auth/link/info", auth::linkInfo);
        server.route("/auth/link", call -> auth.linkOrLoad(call, false));
        server.route("/auth/link/load", call -> auth.linkOrLoad(call, true));
        server.route("/auth/load", auth::load);
        server.route("/auth/unlink", call -> {
            if (!state.unlink(state.userOf(call), call.body.optString("socialType"))) {
                throw new PlatformServer.Refusal(404, "not linked");
            }
            return new JSONObject().put("message", "unlinked");
        });
        server.route("/auth/lid/list", auth::lids);
        server.route("/auth/lid/switch", call -> {
            State.Session session = state.sessionOf(call);
            long target = Long.parseLong(call.body.optString("targetLid"));
            if (!state.usersOf(session.account).contains(target)) {
                throw new PlatformServer.Refusal(404, "lid " + target + " is not one of this account");
            }
            return auth.change(session, target);
        });
        server.route("/auth/lid/reset", call -> {
            State.Session session = state.sessionOf(call);
            return auth.change(session, state.newUser(session.account));
        });
        server.route("/auth/phone/code", auth::phoneCode);
        server.route("/notification/token", call -> auth.record("device token of user " + state.userOf(call), call));
        server.route("/rest/event/", call -> auth.record("event", call));
        server.route("/rest/data/track/", auth::trackData);
    }

    private static Object init(PlatformServer.Call call) throws Exception {
        JSONObject appInfo = call.body.optJSONObject("appInfo");
        JSONObject answer = new JSONObject();
        answer.put("productId", appInfo == null ? "" : appInfo.optString("productId"));
        answer.put("storeType", GOOGLE);
        answer.put("apiProvider", GOOGLE);
        answer.put("repayFlag", Integer.parseInt(call.option("repayFlag", "0")));
        String advs = call.option("advs", null);
        if (advs != null) {
            JSONArray list = new JSONArray();
            for (String advType : advs.split(",")) {
                list.put(new JSONObject().put("advType", advType.trim())
                        .put("advParams", advParams(advType.trim(), answer.getString("productId"))));
            }
            answer.put("advs", list);
        }
        answer.putOpt("forceUpdate", ContentRoutes.forceUpdate(call));
        int agreementVersion = ContentRoutes.agreementVersion(call);
        if (agreementVersion >= 1) {
            answer.put("agreementVersion", agreementVersion);
        }
        answer.put("announcement", ContentRoutes.beforeLoginAnnouncement(call));
        return answer;
    }

    private static JSONObject advParams(String advType, String productId) throws Exception {
        String id = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((advType + " " + productId).getBytes(StandardCharsets.UTF_8))));
        if (advType.equals("metaps")) {
            return new JSONObject().put("advertiserId", id.substring(0, 6)).put("conversionKey", id);
        } else if (advType.equals("TalkingData")) {
            return new JSONObject().put("appId", id.toUpperCase()).put("channelId", GOOGLE);
        }
        return new JSONObject();
    }

    /** Refuses the session as standin.login says (403 and 409; 410 only at create). */
    private static void refuseLogin(PlatformServer.Call call) {
        String login = call.option("login", "");
        if (login.equals("403")) {
            throw new PlatformServer.Refusal(403, "the session is held elsewhere");
        } else if (login.startsWith("409")) {
            throw new PlatformServer.Refusal(409, login.equals("409-permanent") ? "1" : "0");
        }
    }

    private Object createSession(PlatformServer.Call call) throws Exception {
        refuseLogin(call);
        JSONObject capability = call.body.optJSONObject("capability");
        if (call.option("login", "").equals("410")) {
            String code = capability.optString("activeCodeM");
            JSONObject message = new JSONObject();
            message.put("err_msg", code.isEmpty() ? "an activation code is needed" : "activation code " + code + " is not valid");
            message.put("layout_json", new JSONObject().put("content", "Enter your activation code to start playing.").toString());
            throw new PlatformServer.Refusal(410, message.toString());
        }
        String account = new JSONObject(call.body.optString("credential", "{}")).optString("credential");
        if (account.isEmpty()) {
            throw new PlatformServer.Refusal(401, "no store credential");
        }
        return session(state.session(state.userFor(account), account, capability.optString("storeType")));
    }

    private static JSONObject session(State.Session session) throws Exception {
        return new JSONObject().put("accessToken", session.token).put("userInfo", user(session));
    }

    /** The session's user as the app parses it. */
    private static JSONObject user(State.Session session) throws Exception {
        JSONObject storeAccount = new JSONObject().put("storeType", session.storeType).put("storeUserId", session.account);
        return new JSONObject().put("userId", session.userId).put("storeAccount", storeAccount);
    }

    /** Makes userId the store account's current user and gives it a session there. */
    private JSONObject change(State.Session session, long userId) throws Exception {
        state.play(session.account, userId);
        State.Session after = state.session(userId, session.account, session.storeType);
        JSONObject answer = new JSONObject();
        answer.put("accessToken", after.token);
        answer.put("userInfoBefore", user(session));
        answer.put("userInfoAfter", user(after));
        return answer;
    }

    private Object linkInfo(PlatformServer.Call call) throws Exception {
        long userId = state.userOf(call);
        Map<String, String> links = new LinkedHashMap<String, String>();
        for (String type : SOCIAL_TYPES) {
            links.put(type, null);
        }
        links.putAll(state.linksOf(userId));
        if (!links.containsKey(ONE_TIME_CODE)) {
            String code = String.valueOf(10000000 + random.nextInt(90000000));
            state.link(userId, ONE_TIME_CODE, code);
            links.put(ONE_TIME_CODE, code);
        }
        JSONArray socialList = new JSONArray();
        for (Map.Entry<String, String> link : links.entrySet()) {
            socialList.put(new JSONObject().put("socialType", link.getKey()).put("socialAccount", link.getValue())
                    .putOpt("socialAppId", link.getKey().equals("line") ? LINE_CHANNEL_ID : null));
        }
        return new JSONObject().put("socialList", socialList);
    }

    /** Links the social account to the user, or with orLoad loads the user it belongs to. */
    private Object linkOrLoad(PlatformServer.Call call, boolean orLoad) throws Exception {
        State.Session session = state.sessionOf(call);
        String type = call.body.optString("socialType");
        String account = call.body.optString("socialAccount");
        if (account.isEmpty()) {
            throw new PlatformServer.Refusal(400, "no social account");
        }
        checkPhoneCode(call);
        Long owner = state.linkedUser(type, account);
        if (orLoad && owner != null && owner != session.userId) {
            return load(session, type, owner).put("code", 0).put("message", account);
        }
        int code = owner != null && owner != session.userId ? 409 : 200;
        if (code == 200) {
            state.link(session.userId, type, account);
        }
        return new JSONObject().put("code", code).put("message", account);
    }

    private Object load(PlatformServer.Call call) throws Exception {
        State.Session session = state.sessionOf(call);
        String type = call.body.optString("socialType");
        checkPhoneCode(call);
        Long owner = state.linkedUser(type, call.body.optString("socialAccount"));
        if (owner == null) {
            throw new PlatformServer.Refusal(404, "no user is linked to this " + type + " account");
        }
        return load(session, type, owner);
    }

    /** A one-time code is used up by the load. */
    private JSONObject load(State.Session session, String type, long owner) throws Exception {
        if (type.equals(ONE_TIME_CODE)) {
            state.unlink(owner, ONE_TIME_CODE);
        }
        return change(session, owner);
    }

    private Object lids(PlatformServer.Call call) throws Exception {
        State.Session session = state.sessionOf(call);
        long current = state.userFor(session.account);
        JSONArray lids = new JSONArray();
        for (long lid : state.usersOf(session.account)) {
            lids.put(new JSONObject().put("lid", lid).put("status", lid == current ? 1 : 0));
        }
        return new JSONObject().put("lids", lids);
    }

    private Object phoneCode(PlatformServer.Call call) throws Exception {
        String phoneNo = call.body.optString("phoneNo");
        synchronized (smsSent) {
            Long last = smsSent.get(phoneNo);
            if (last != null && System.currentTimeMillis() - last < SMS_INTERVAL_MILLIS) {
                throw new PlatformServer.Refusal(409, "the last code to " + phoneNo + " was sent less than a minute ago");
            }
            smsSent.put(phoneNo, System.currentTimeMillis());
            smsCodes.put(phoneNo, String.format("%06d", random.nextInt(1000000)));
            PlatformServer.sendSms(phoneNo, "Your verification code is " + smsCodes.get(phoneNo) + ".");
        }
        return new JSONObject().put("code", 200).put("message", "a verification code was sent to " + phoneNo);
    }

    /** A cellphone account is linked or loaded only with the last code sent to its number. */
    private void checkPhoneCode(PlatformServer.Call call) throws Exception {
        if (call.body.optString("socialType").equals("cellphone")) {
            String code = new JSONObject(call.body.optString("socialInfo", "{}")).optString("phone_verify_code");
            synchronized (smsSent) {
                if (!code.equals(smsCodes.get(call.body.optString("socialAccount")))) {
                    throw new PlatformServer.Refusal(400, "the verification code is wrong");
                }
            }
        }
    }

    /** /rest/data/track/productId/trackType?lid&deviceInfo&sign, sign being the MD5 the SDK makes. */
    private Object trackData(PlatformServer.Call call) throws Exception {
        String[] productAndType = call.path.substring("/rest/data/track/".length()).split("/");
        String signed = call.query.get("lid") + call.query.get("deviceInfo") + productAndType[1] + productAndType[0] + "TRACK_SIGN_SALT";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(call.query.get("sign"))) {
            throw new PlatformServer.Refusal(403, "bad sign");
        }
        return record("track data " + productAndType[1], call);
    }

    private synchronized JSONObject record(String what, PlatformServer.Call call) throws Exception {
        records.add(what + ": " + call.rawBody);
        return new JSONObject().put("status", "200").put("message", what + " recorded as #" + records.size());
    }
}
