/*
 * Sends event batches to a BI server by HTTP POST and reports the outcome as a SendResponse value
 * instead of throwing. send writes a body the caller has already encoded, then wraps either the
 * status code and message or any exception into a SendResponse. compress separately turns a string
 * into GZip bytes.
 */
package com.callavex.bi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

public class BIReporter
{
    private static final String TAG = "BIReporter";

    /**
     * compresses a string using GZip
     * @param string the text to compress
     * @return the GZip-compressed bytes
     * @throws IOException
     */
    public static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        // getBytes() with no argument uses the platform default charset.
        gos.write(string.getBytes());
        // Closing the GZIP stream writes its trailer; reading os before this would give truncated,
        // unreadable data.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Response class to hold all the required information from the HTTP response
     */
    public static class SendResponse{
        public int statusCode;
        public boolean didSend;
        public JSONArray eventsToRetry;
        public Error error;
        public String responseMsg;

        public SendResponse(int statusCode, JSONArray eventsToRetry, String responseMsg) {
            this.statusCode = statusCode;
            // Only HTTP 200 counts as sent; for example, 204 or 500 leaves didSend false.
            didSend = statusCode == HttpURLConnection.HTTP_OK;
            // Holds whatever events the caller passed, even when didSend is true.
            this.eventsToRetry = eventsToRetry;
            this.error = null;
            this.responseMsg = responseMsg;
        }

        public SendResponse(Exception e){
            statusCode = -1;
            didSend = false;
            // An empty retry array, unlike the status constructor, which keeps all the events.
            eventsToRetry = new JSONArray();
            error = new Error(e);
            this.responseMsg = null;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "statusCode=" + statusCode +
                    ", didSend=" + didSend +
                    ", eventsToRetry=" + eventsToRetry +
                    ", error=" + error +
                    ", responseMsg='" + responseMsg + '\'' +
                    '}';
        }
    }

    public static class Error extends Exception{
        public Error(String message) {
            super(message);
        }

        public Error(Exception exception) {
            super(exception);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Error{");
            sb.append(",message=").append(getMessage());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Send data to BI server
     *
     * @param allEvents     the events being sent, kept in the response.
     * @param urlInput      URL for sending data
     * @param apiKey        API Key for privileged access to server
     * @param encodedEvents the encoded body to write to the request
     */
    public final SendResponse send(JSONArray allEvents, URL urlInput, String apiKey,
                              ByteArrayOutputStream encodedEvents) {
        HttpURLConnection urlConnection = null;
        // Any exception, not just IOException, is caught below and returned as a SendResponse with
        // status -1.
        try {
            Log.v(TAG, "sendData: " + encodedEvents.size() );
            urlConnection = (HttpURLConnection)urlInput.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            urlConnection.setRequestProperty("fbmbi-api-key", apiKey);
            urlConnection.connect();

            // write the encoded array
            encodedEvents.writeTo(urlConnection.getOutputStream());
            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();

            SendResponse response = new SendResponse(urlConnection.getResponseCode(), allEvents, urlConnection.getResponseMessage());

            Log.v(TAG, "sendData - request method: " + urlConnection.getRequestMethod());

            return response;
        } catch (Exception e) {
            return new SendResponse(e);
        } finally {
            // Disconnect runs on both success and failure; urlConnection is still null if
            // openConnection threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
