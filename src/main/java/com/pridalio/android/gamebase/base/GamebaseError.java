/*
 * Turns a numeric code into a GamebaseException whose message comes from a fixed table, optionally
 * with extra text appended and a cause attached. The socket-based auth classes use it to build
 * their errors. isSuccess treats a missing exception and code 0 alike as success.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds {@link GamebaseException}s from a domain and a code, with the standard message of the code.
 */
public final class GamebaseError {
    /**
     * Filled once in the static block and only read afterwards, so lookups need no locking.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(0, "Success.");
        MESSAGES.put(1, "Gamebase is not initialized.");
        MESSAGES.put(2, "Not logged in.");
        MESSAGES.put(3, "Invalid parameter.");
        MESSAGES.put(4, "Invalid JSON format.");
        MESSAGES.put(31, "The web view was closed before it finished.");
        MESSAGES.put(33, "Preference value error.");
        MESSAGES.put(101, "The socket request timed out.");
        MESSAGES.put(110, "Socket connection failed.");
        MESSAGES.put(999, "Unknown socket error.");
        MESSAGES.put(3001, "The server could not handle the request; try again.");
        MESSAGES.put(3002, "This provider is not supported.");
        MESSAGES.put(3009, "The identity provider login failed.");
        MESSAGES.put(3010, "Another request is in progress.");
        MESSAGES.put(3011, "You have been logged out.");
        MESSAGES.put(3102, "The account is not mapped.");
        MESSAGES.put(3103, "Mapping removal is not allowed for the logged in provider.");
        MESSAGES.put(3201, "Already logged in.");
        MESSAGES.put(3999, "Unknown authentication error.");
        MESSAGES.put(4002, "The request failed; try again.");
        MESSAGES.put(6048, "Logger error.");
        MESSAGES.put(6924, "Terms error.");
        MESSAGES.put(7002, "The web view timed out.");
        MESSAGES.put(8003, "No image notice to show.");
        MESSAGES.put(8999, "Unknown image notice error.");
        MESSAGES.put(9999, "Unknown error.");
    }

    private GamebaseError() {
    }

    public static String newErrorMessage(int code) {
        String message = MESSAGES.get(code);
        // Codes missing from the table get a generic text, so code 42 gives "Error code 42.".
        return message != null ? message : "Error code " + code + ".";
    }

    public static GamebaseException newError(String domain, int code) {
        // The message is the table text alone.
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage) {
        // Delegates with a null cause.
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage, Throwable cause) {
        // The appended text follows the table message after one space, so code 3999 with "response
        // is null" gives "Unknown authentication error. response is null".
        return new GamebaseException(domain, code, newErrorMessage(code) + " " + appendMessage, cause);
    }

    /**
     * The client code of a server result code: 0 stays success, any other code is passed on as it is.
     */
    public static int newClientErrorCode(int resultCode, String apiId) {
        return resultCode;
    }

    public static boolean isSuccess(GamebaseException exception) {
        // A null exception counts as success, as does one carrying code 0.
        return exception == null || exception.getCode() == 0;
    }
}
