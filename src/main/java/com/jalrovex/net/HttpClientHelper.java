package com.jalrovex.net;

import android.content.Context;
import android.os.Build;

import com.jalrovex.util.AppUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One client per request: built, used for one call, then released. A connect that takes longer
 * than CONNECT_TIMEOUT throws ConnectTimeoutException; a read that stalls longer than
 * SOCKET_TIMEOUT throws SocketTimeoutException.
 */
public class HttpClientHelper extends DefaultHttpClient {

    /**
     * Both in milliseconds: 15 s to connect, 30 s of silence on an open socket.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    public HttpClientHelper(Context context) {
        super();
        HttpParams params = getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        HttpProtocolParams.setUserAgent(params, userAgent(context));
    }

    private static String userAgent(Context context) {
        // Gives, for example, "com.example.app/2.1 (Android 11)"; a null version name would show
        // as the text "null".
        return context.getPackageName() + "/" + AppUtils.getVersionName(context) + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public HttpResponse executeRequest(HttpUriRequest request) throws IOException {
        return execute(request);
    }

    /**
     * Closes the connections; the client is not used again afterwards.
     */
    public void release() {
        // Shutting down the manager closes its connections, so call this only after the response
        // has been fully read.
        getConnectionManager().shutdown();
    }
}
