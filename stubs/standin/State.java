/*
 * Part of the stand-in for the game platform's server (see PlatformServer): the accounts,
 * users and sessions it keeps in memory while it runs. A store account has one current user
 * (lid) and keeps the lids it has played; a session is a token of a user on a store account;
 * a social link ties a social account (type and account) to one user.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class State {
    /** A session: its token, its user, the store account it was made on and its store type. */
    static final class Session {
        final String token = UUID.randomUUID().toString();
        final long userId;
        final String account;
        final String storeType;

        Session(long userId, String account, String storeType) {
            this.userId = userId;
            this.account = account;
            this.storeType = storeType;
        }
    }

    private final Map<String, Long> currentUser = new HashMap<String, Long>();
    private final Map<String, List<Long>> usersOfAccount = new HashMap<String, List<Long>>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** "type account" to user. */
    private final Map<String, Long> links = new HashMap<String, Long>();
    private long nextUserId = 100001;

    /** The current user of a store account, made at its first use. */
    synchronized long userFor(String account) {
        Long userId = currentUser.get(account);
        return userId != null ? userId : play(account, nextUserId++);
    }

    /** Makes userId the current user of the account and adds it to the account's lids. */
    synchronized long play(String account, long userId) {
        currentUser.put(account, userId);
        List<Long> users = usersOfAccount.get(account);
        if (users == null) {
            users = new ArrayList<Long>();
            usersOfAccount.put(account, users);
        }
        if (!users.contains(userId)) {
            users.add(userId);
        }
        return userId;
    }

    /** Gives the account a new user, which becomes its current one. */
    synchronized long newUser(String account) {
        return play(account, nextUserId++);
    }

    /** The lids the account has played, oldest first. */
    synchronized List<Long> usersOf(String account) {
        return new ArrayList<Long>(usersOfAccount.get(account));
    }

    /** A new session of the user on the store account. */
    synchronized Session session(long userId, String account, String storeType) {
        Session session = new Session(userId, account, storeType);
        sessions.put(session.token, session);
        return session;
    }

    /** The session whose token the call carries; an unknown token is refused with 401. */
    synchronized Session sessionOf(PlatformServer.Call call) {
        Session session = call.token == null ? null : sessions.get(call.token);
        if (session == null) {
            throw new PlatformServer.Refusal(401, "invalid access token");
        }
        return session;
    }

    /** The user whose token the call carries; an unknown token is refused with 401. */
    synchronized long userOf(PlatformServer.Call call) {
        return sessionOf(call).userId;
    }

    /** The user a social account is linked to, or null. */
    synchronized Long linkedUser(String type, String account) {
        return links.get(type + " " + account);
    }

    /** Links the social account to the user in place of the user's earlier account of that type. */
    synchronized void link(long userId, String type, String account) {
        unlink(userId, type);
        links.put(type + " " + account, userId);
    }

    /** Removes the user's link of that type; false when there was none. */
    synchronized boolean unlink(long userId, String type) {
        String account = linksOf(userId).get(type);
        return account != null && links.remove(type + " " + account) != null;
    }

    /** The user's social links: type to account. */
    synchronized Map<String, String> linksOf(long userId) {
        Map<String, String> of = new TreeMap<String, String>();
        for (Map.Entry<String, Long> e : links.entrySet()) {
            if (e.getValue() == userId) {
                int space = e.getKey().indexOf(' ');
                of.put(e.getKey().substring(0, space), e.getKey().substring(space + 1));
            }
        }
        return of;
    }
}
