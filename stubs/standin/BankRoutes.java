/*
 * Part of the stand-in for the game platform's server (see PlatformServer): the bank. It offers
 * three bundles whose ids are store skus, keeps a paid and a free balance per user (a new user's
 * free balance is option standin.freeBalance, default 0) and the orders the users create. An order
 * is paid, and its value added to the paid balance, only when the client says the store purchase
 * succeeded AND the store's result says purchased (purchaseState 0) for the order's sku with the
 * order's transaction id as payload; no user is ever whitelisted (lidWhite 0). An orderStatus is
 * the client's result (0 success, 1 failure, 2 cancel) followed by the order's state (200 paid,
 * 201 open, 202 cancelled, 203 failed). Routes: /bank/vcbundle/list, /bank/balance/ and
 * /bank/balance/info (with isShow, option standin.showBalance, default true), /bank/order/create,
 * /bank/order/notify (answers 503 while option standin.notifyDown is true), /bank/repay (a store
 * purchase never consumed), /bank/recovery (a list of such purchases and of failed notifies) and
 * /bank/order/track (counts the tracks).
 *
 * Formats: the list answers {vcBundles: [{sku, itemName, bundleDesc, priceTier, value,
 * displayPrice, price, currency}]}; a balance is {paidBalance, freeBalance, currency}. Create takes
 * {sku, quantity, memo} and answers {transactionId, pollTimes, pollInterval (seconds), lidWhite}.
 * Notify takes {transactionId, status, purchaseResult}, repay {transactionId, status, payInfo};
 * both answer the balance with orderStatus, memo and transactionId. Recovery takes {recoveryList:
 * [{transactionId, payInfo or purchaseResult}]} and answers {status, message}; track takes
 * {tracks: [...]}.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class BankRoutes {
    private static final String CURRENCY = "KRW";
    /** sku, value in coins, price. */
    private static final Object[][] BUNDLES = {
            {"lcoin_60", 60, 1200}, {"lcoin_300", 300, 5900}, {"lcoin_980", 980, 19000}};

    private static class Order {
        String transactionId;
        long userId;
        String sku;
        int value;
        String memo;
        String state = "201";
    }

    private final State state;
    private final Map<Long, int[]> wallets = new HashMap<Long, int[]>();
    private final Map<String, Order> orders = new HashMap<String, Order>();

    private BankRoutes(State state) {
        this.state = state;
    }

    static void register(PlatformServer server, State state) {
        BankRoutes bank = new BankRoutes(state);
        server.route("/bank/vcbundle/list", bank::bundles);
        server.route("/bank/balance", call -> bank.balance(state.userOf(call)));
        server.route("/bank/balance/info", call -> bank.balance(state.userOf(call))
                .put("isShow", Boolean.parseBoolean(call.option("showBalance", "true"))));
        server.route("/bank/order/create", bank::create);
        server.route("/bank/order/notify", bank::notify);
        server.route("/bank/repay", bank::repay);
        server.route("/bank/recovery", bank::recovery);
        server.route("/bank/order/track", call -> {
            state.userOf(call);
            JSONArray tracks = call.body.optJSONArray("tracks");
            return new JSONObject().put("tracked", tracks == null ? 0 : tracks.length());
        });
    }

    private Object bundles(PlatformServer.Call call) throws Exception {
        state.userOf(call);
        JSONArray list = new JSONArray();
        for (int i = 0; i < BUNDLES.length; i++) {
            list.put(new JSONObject().put("sku", BUNDLES[i][0]).put("itemName", BUNDLES[i][1] + " L")
                    .put("bundleDesc", BUNDLES[i][1] + " L coins").put("priceTier", String.valueOf(i + 1))
                    .put("value", BUNDLES[i][1]).put("displayPrice", "\u20a9" + BUNDLES[i][2])
                    .put("price", BUNDLES[i][2]).put("currency", CURRENCY));
        }
        return new JSONObject().put("vcBundles", list);
    }

    private synchronized int[] wallet(long userId) {
        int[] wallet = wallets.get(userId);
        if (wallet == null) {
            wallet = new int[] {0, Integer.parseInt(System.getProperty("standin.freeBalance", "0"))};
            wallets.put(userId, wallet);
        }
        return wallet;
    }

    private synchronized JSONObject balance(long userId) throws Exception {
        int[] wallet = wallet(userId);
        return new JSONObject().put("paidBalance", wallet[0]).put("freeBalance", wallet[1]).put("currency", CURRENCY);
    }

    private synchronized Object create(PlatformServer.Call call) throws Exception {
        long userId = state.userOf(call);
        String sku = call.body.optString("sku");
        for (Object[] bundle : BUNDLES) {
            if (bundle[0].equals(sku)) {
                Order order = new Order();
                order.transactionId = UUID.randomUUID().toString();
                order.userId = userId;
                order.sku = sku;
                order.value = (Integer) bundle[1] * call.body.optInt("quantity", 1);
                order.memo = call.body.optString("memo");
                orders.put(order.transactionId, order);
                return new JSONObject().put("transactionId", order.transactionId).put("pollTimes", 3)
                        .put("pollInterval", 1).put("lidWhite", 0);
            }
        }
        throw new PlatformServer.Refusal(404, "unknown sku: " + sku);
    }

    private Object notify(PlatformServer.Call call) throws Exception {
        if (Boolean.parseBoolean(call.option("notifyDown", "false"))) {
            throw new PlatformServer.Refusal(503, "notify is not available");
        }
        return settle(call, call.body.optInt("status", 1), call.body.optJSONObject("purchaseResult"));
    }

    private Object repay(PlatformServer.Call call) throws Exception {
        return settle(call, call.body.optInt("status", 1), call.body.optJSONObject("payInfo"));
    }

    /** Settles each listed purchase as a client success with its store result. */
    private synchronized Object recovery(PlatformServer.Call call) throws Exception {
        long userId = state.userOf(call);
        JSONArray list = call.body.optJSONArray("recoveryList");
        int paid = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject purchase = list.getJSONObject(i);
            Order order = orders.get(purchase.optString("transactionId"));
            JSONObject storeResult = purchase.has("payInfo") ? purchase.optJSONObject("payInfo") : purchase.optJSONObject("purchaseResult");
            if (order != null && order.userId == userId && settle(order, 0, storeResult).equals("0200")) {
                paid++;
            }
        }
        return new JSONObject().put("status", "0").put("message", paid + " of " + (list == null ? 0 : list.length()) + " orders paid");
    }

    private synchronized JSONObject settle(PlatformServer.Call call, int status, JSONObject storeResult) throws Exception {
        long userId = state.userOf(call);
        Order order = orders.get(call.body.optString("transactionId"));
        if (order == null || order.userId != userId) {
            throw new PlatformServer.Refusal(404, "no such order");
        }
        String orderStatus = settle(order, status, storeResult);
        return balance(userId).put("orderStatus", orderStatus).put("memo", order.memo).put("transactionId", order.transactionId);
    }

    /** Pays an unpaid order when the client and the store both say purchased, else marks it cancelled or failed. */
    private synchronized String settle(Order order, int status, JSONObject storeResult) {
        if (!"200".equals(order.state)) {
            if (status == 0 && storeResult != null && storeResult.optInt("purchaseState", -1) == 0
                    && order.sku.equals(storeResult.optString("productId"))
                    && order.transactionId.equals(storeResult.optString("developerPayload"))) {
                order.state = "200";
                wallet(order.userId)[0] += order.value;
            } else {
                order.state = status == 2 ? "202" : "203";
            }
        }
        return status + order.state;
    }
}
