package app.http;

/**
 * HTTP response object.
 */
public interface HttpResponse {
    /**
     * Returns the message.
     *
     * @return String. The message.
     */
    String getMessage();


    /**
     * Called by HttpClient with the body only for status 200, otherwise with null.
     */
    void setBody(String responseBody);

    /**
     * Returns the status code.
     *
     * @return Int value. The status code.
     */
    int getStatusCode();


    void setMessage(String responseMessage);


    /**
     * Receives -1 when the server reply has no valid HTTP status line.
     */
    void setStatusCode(int responseStatusCode);

    /**
     * Returns the body string.
     *
     * @return String. The body string.
     */
    String getBody();

    /**
     * Returns whether response is successful.
     * The response is successful if status code is exactly 200.
     *
     * @return True if response is successful.
     */
    boolean isSuccessful();
}
