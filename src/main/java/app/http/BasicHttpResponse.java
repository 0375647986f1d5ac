/*
 * Holds the status code, message and body of a response, which are filled in through setters after
 * construction. Only a status of exactly 200 counts as success.
 */
package app.http;

public class BasicHttpResponse implements HttpResponse {
    private int statusCode;
    private String message;
    private String body;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public boolean isSuccessful() {
        // A 201 or 204 status returns false here.
        return statusCode == 200;
    }
}
