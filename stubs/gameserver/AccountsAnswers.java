package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in answers of the game server for accounts: IdP and token login, mapping (and the
 * forcing-mapping ticket of an IdP account another user holds), logout, withdrawal (now or after
 * a grace period), transfer accounts and short-term tickets. An IdP account is named by its IdP
 * code and the IdP access token the client sends. A test bans users by putting a Set of user ids
 * in GameServer.state under "accounts.banned".
 */
public final class AccountsAnswers implements GameServer.Answers {
    static final long GRACE_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;

    /** One member of the game. */
    static final class User {
        final String userId;
        final List<String> idPs = new ArrayList<>();
        Long gracePeriodDate;
        String transferId, transferPassword;

        User(String userId) {
            this.userId = userId;
        }
    }

    /** All members, their IdP accounts ("idPCode:token"), Gamebase tokens and forcing keys. */
    static final class Accounts {
        final Map<String, User> users = new HashMap<>();
        final Map<String, String> idPAccounts = new HashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, String[]> forcingKeys = new HashMap<>();
        int nextUser = 1;
    }

    @Override
    public void install(GameServer server) {
        Accounts accounts = new Accounts();
        server.on("idPLogin", request -> idPLogin(server, accounts, request));
        server.on("tokenLogin", request -> tokenLogin(server, accounts, request));
        server.on("addMapping", request -> addMapping(accounts, request));
        server.on("addMappingForcibly", request -> addMappingForcibly(accounts, request));
        server.on("removeMapping", request -> removeMapping(accounts, request));
        server.on("logout", request -> {
            synchronized (accounts) {
                accounts.tokens.remove(request.accessToken);
                return new JSONObject();
            }
        });
        server.on("withdraw", request -> withdraw(accounts, request));
        server.on("temporaryWithdrawal", request -> temporaryWithdrawal(accounts, request, true));
        server.on("cancelTemporaryWithdrawal", request -> temporaryWithdrawal(accounts, request, false));
        server.on("issueTransferAccount", request -> transferAccount(accounts, request, "issue"));
        server.on("queryTransferAccount", request -> transferAccount(accounts, request, "query"));
        server.on("renewTransferAccount", request -> transferAccount(accounts, request, "renew"));
        server.on("transferAccountWithIdPLogin", request -> transferLogin(server, accounts, request));
        server.on("issueShortTermTicket", request -> {
            user(accounts, request);
            return new JSONObject().put("ticket", "stt-" + UUID.randomUUID());
        });
    }

    private static JSONObject idPLogin(GameServer server, Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            String key = idPKey(request);
            User user = accounts.users.get(accounts.idPAccounts.get(key));
            if (user == null) {
                user = new User("U" + accounts.nextUser++);
                accounts.users.put(user.userId, user);
                map(accounts, user, key, request.payload.getString("idPCode"));
            }
            return login(server, accounts, user);
        }
    }

    private static JSONObject tokenLogin(GameServer server, Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            User user = accounts.users.get(accounts.tokens.get(request.payload.optString("accessToken")));
            if (user == null) {
                throw new GameServer.Failure(-4010003, "The token is no longer valid");
            }
            return login(server, accounts, user);
        }
    }

    /** A banned user gets error 7 with the ban; any other user a new Gamebase token. */
    @SuppressWarnings("unchecked")
    private static JSONObject login(GameServer server, Accounts accounts, User user) throws Exception {
        Object banned = server.state.get("accounts.banned");
        if (banned instanceof Set && ((Set<String>) banned).contains(user.userId)) {
            long now = System.currentTimeMillis();
            JSONObject ban = new JSONObject().put("userId", user.userId).put("banType", "TEMPORARY")
                    .put("beginDate", now).put("endDate", now + GRACE_PERIOD_MS).put("message", "Banned for cheating");
            throw new GameServer.Failure(7, "Banned member", new JSONObject().put("ban", ban));
        }
        String token = "gbt-" + UUID.randomUUID();
        accounts.tokens.put(token, user.userId);
        return authToken(user, token);
    }

    private static JSONObject authToken(User user, String token) throws Exception {
        JSONArray authList = new JSONArray();
        for (String idP : user.idPs) {
            authList.put(new JSONObject().put("idPCode", idP));
        }
        JSONObject json = new JSONObject()
                .put("token", new JSONObject().put("accessToken", token).put("sourceIdPCode", user.idPs.isEmpty() ? null : user.idPs.get(0)))
                .put("member", new JSONObject().put("userId", user.userId).put("authList", authList));
        if (user.gracePeriodDate != null) {
            json.put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        }
        return json;
    }

    /** The user of the request's Gamebase token; the userId parameter, when sent, must match. */
    private static User user(Accounts accounts, GameServer.Request request) throws GameServer.Failure {
        User user = accounts.users.get(accounts.tokens.get(request.accessToken));
        String userId = request.parameters.optString("userId", null);
        if (user == null || (userId != null && !userId.equals(user.userId))) {
            throw new GameServer.Failure(-4010003, "The token is no longer valid");
        }
        return user;
    }

    private static String idPKey(GameServer.Request request) throws Exception {
        return request.payload.getString("idPCode") + ":" + request.payload.getString("accessToken");
    }

    private static JSONObject addMapping(Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            User user = user(accounts, request);
            String key = idPKey(request);
            String idPCode = request.payload.getString("idPCode");
            String holder = accounts.idPAccounts.get(key);
            if (holder != null && !holder.equals(user.userId)) {
                String forcingKey = "fmk-" + UUID.randomUUID();
                accounts.forcingKeys.put(forcingKey, new String[]{key, idPCode, holder});
                String holderToken = "gbt-" + UUID.randomUUID();
                accounts.tokens.put(holderToken, holder);
                JSONObject ticket = new JSONObject().put("userId", user.userId).put("mappedUserId", holder)
                        .put("idPCode", idPCode).put("accessToken", holderToken).put("forcingMappingKey", forcingKey)
                        .put("expirationDate", System.currentTimeMillis() + 10 * 60 * 1000);
                throw new GameServer.Failure(3302, "The IdP account is mapped to another user",
                        new JSONObject().put("forcingMappingTicket", ticket));
            }
            if (holder == null) {
                map(accounts, user, key, idPCode);
            }
            return authToken(user, request.accessToken);
        }
    }

    private static void map(Accounts accounts, User user, String key, String idPCode) {
        accounts.idPAccounts.put(key, user.userId);
        if (!user.idPs.contains(idPCode)) {
            user.idPs.add(idPCode);
        }
    }

    /** Moves the IdP account of a forcing key from the user who holds it to this user. */
    private static JSONObject addMappingForcibly(Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            User user = user(accounts, request);
            String[] forcing = accounts.forcingKeys.remove(request.payload.optString("forcingMappingKey"));
            if (forcing == null || !forcing[1].equals(request.payload.optString("idPCode"))) {
                throw new GameServer.Failure(3, "Unknown forcing mapping key");
            }
            User holder = accounts.users.get(forcing[2]);
            if (holder != null) {
                holder.idPs.remove(forcing[1]);
            }
            map(accounts, user, forcing[0], forcing[1]);
            return authToken(user, request.accessToken);
        }
    }

    private static JSONObject removeMapping(Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            User user = user(accounts, request);
            String idPCode = request.parameters.getString("idPCode");
            user.idPs.remove(idPCode);
            accounts.idPAccounts.entrySet().removeIf(e -> e.getValue().equals(user.userId) && e.getKey().startsWith(idPCode + ":"));
            return authToken(user, request.accessToken);
        }
    }

    /** A token whose member is gone answers -4100401 (already withdrawn). */
    private static JSONObject withdraw(Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            User user = accounts.users.remove(accounts.tokens.get(request.accessToken));
            if (user == null) {
                throw new GameServer.Failure(-4100401, "The member has already withdrawn");
            }
            accounts.idPAccounts.values().removeIf(user.userId::equals);
            accounts.tokens.values().removeIf(user.userId::equals);
            return new JSONObject();
        }
    }

    private static JSONObject temporaryWithdrawal(Accounts accounts, GameServer.Request request, boolean isRequest) throws Exception {
        synchronized (accounts) {
            User user = user(accounts, request);
            if (!isRequest && user.gracePeriodDate == null) {
                throw new GameServer.Failure(-4100402, "The member is not in temporary withdrawal");
            }
            user.gracePeriodDate = isRequest ? System.currentTimeMillis() + GRACE_PERIOD_MS : null;
            return authToken(user, request.accessToken);
        }
    }

    private static JSONObject transferAccount(Accounts accounts, GameServer.Request request, String action) throws Exception {
        synchronized (accounts) {
            User user = user(accounts, request);
            if ("query".equals(action) && user.transferId == null) {
                throw new GameServer.Failure(-4100501, "No transfer account issued");
            }
            if ("issue".equals(action) || user.transferId == null) {
                user.transferId = newTransferId();
                user.transferPassword = newTransferPassword();
            } else if ("renew".equals(action)) {
                boolean auto = "AUTO".equals(request.payload.optString("renewalModeType"));
                boolean withId = "ID_PASSWORD".equals(request.payload.optString("renewalTargetType"));
                if (withId) {
                    user.transferId = auto ? newTransferId() : request.payload.getString("accountId");
                }
                user.transferPassword = auto ? newTransferPassword() : request.payload.getString("accountPassword");
            }
            JSONObject account = new JSONObject().put("id", user.transferId).put("password", user.transferPassword);
            JSONObject condition = new JSONObject().put("transferAccountType", "ID_PASSWORD")
                    .put("expirationType", "NO_EXPIRE").put("expirationDate", 0);
            return new JSONObject().put("result", new JSONObject().put("account", account).put("condition", condition));
        }
    }

    private static String newTransferId() {
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    private static String newTransferPassword() {
        return UUID.randomUUID().toString().substring(24);
    }

    /**
     * Logs this device's guest in as the member that the transfer account names: the guest IdP
     * account moves to that member, and its transfer account is used up.
     */
    private static JSONObject transferLogin(GameServer server, Accounts accounts, GameServer.Request request) throws Exception {
        synchronized (accounts) {
            String id = request.payload.optString("accountId");
            String password = request.payload.optString("accountPassword");
            User user = null;
            for (User candidate : accounts.users.values()) {
                if (id.equals(candidate.transferId) && password.equals(candidate.transferPassword)) {
                    user = candidate;
                }
            }
            if (user == null) {
                throw new GameServer.Failure(3, "Wrong transfer account id or password");
            }
            user.transferId = null;
            user.transferPassword = null;
            map(accounts, user, idPKey(request), request.payload.getString("idPCode"));
            return login(server, accounts, user);
        }
    }
}
