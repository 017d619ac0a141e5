/*
 * Runs one HTTP request on a background thread and hands the response body to subclass callbacks,
 * optionally revalidating against a stored copy. run() checks that context, handler and url are
 * set, builds a POST or GET request, adds a conditional header from ContentCacheController when
 * caching is on, takes the body from createEntity and lets onPrepareRequest adjust the request,
 * then executes it. A Date header from the server is saved as a clock reference. A 304 with a
 * stored entry replays the stored text through onContent, other non-200 codes go to onStatusError,
 * and a thrown exception goes to onError with its type name.
 */
package com.jalrovex.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

import com.jalrovex.cache.ContentCacheController;
import com.jalrovex.data.CacheEntry;
import com.jalrovex.util.AppUtils;

/**
 * Subclasses supply the body, read the content stream and handle failures; being a Thread, an
 * instance can be started only once.
 */
public abstract class CachingHttpThread extends Thread
{
    /**
     * Obtained lazily in attachCache, which runs before every other use in run, since those uses
     * need caching enabled or a cached entry.
     */
    ContentCacheController cacheManager;
    protected String url;
    /**
     * Atomic so other threads can poll isRunning while run is in progress.
     */
    private AtomicBoolean running;
    private HttpUriRequest request;
    private InputStream responseStream;
    /**
     * Entry found for cacheKey before sending; only when it is non-null is a 304 reply treated as
     * a cache hit.
     */
    private CacheEntry cachedEntry;
    private String cacheKey;
    private String method;
    /**
     * Raw text of the last response's Date header.
     */
    private String serverDate;
    private Handler handler;
    private Context context;
    /**
     * Incremented in run's finally, so runs that return early on a null context, handler or url
     * are not counted.
     */
    private int completedCount;
    /**
     * Selects which validator header is read from a 200 response to build a new cache entry;
     * defaults to Last_Modified.
     */
    private CacheEntry.HeaderKey cacheHeaderType;
    /**
     * While false, run neither attaches a conditional header nor stores or deletes cache entries.
     */
    private boolean cacheEnabled;
    
    public CachingHttpThread(Context context, Handler handler, String method, String url) {
        running = new AtomicBoolean(false);
        this.method = "POST";
        completedCount = 0;
        cacheEnabled = false;
        cacheHeaderType = CacheEntry.HeaderKey.Last_Modified;
        // Holds the application context instead of the caller's, so the thread keeps no reference
        // to a short-lived component.
        this.context = context.getApplicationContext();
        this.handler = handler;
        // run compares this value with "POST" and "GET" exactly, case-sensitively.
        setMethod(method);
        this.url = url;
    }
    
    private final void setMethod(String method) {
        this.method = method;
    }
    
    public final Context getContext() {
        return context;
    }
    
    public final Handler getHandler() {
        return handler;
    }
    
    public final boolean isRunning() {
        return running.get();
    }
    
    // Adds the conditional request header of a cached response, if one exists
    private void attachCache(HttpUriRequest request) {
        if (cacheManager == null) {
            cacheManager = ContentCacheController.getInstance(getContext());
        }
        // The entry is kept in cachedEntry so run can replay its content if the server answers
        // 304.
        cachedEntry = cacheManager.get(cacheKey);
        if (cachedEntry != null) {
            // Maps the stored validator name to its conditional request header; a null result
            // leaves the request unconditional.
            String conditional = CacheEntry.conditionalHeaderFor(cachedEntry.getHeaderName());
            if (conditional != null) {
                request.addHeader(conditional, cachedEntry.getHeaderValue());
            }
        }
    }
    
    /**
     * Only the first Cache-Control header is checked, by substring: "private, no-store" gives
     * false, and a missing header counts as cacheable.
     */
    private static boolean isCacheable(HttpResponse response) {
        Header cacheControl = response.getFirstHeader("Cache-Control");
        if (cacheControl != null) {
            final String value = cacheControl.getValue();
            if (value.contains("no-cache") || value.contains("no-store")) {
                return false;
            }
        }
        Log.i("AbstractThread", "can cache content=true");
        return true;
    }
    
    // Registers an https scheme that trusts the bundled or the downloaded certificate
    private void addHttpsSupport(DefaultHttpClient client) {
        InputStream is = null;
        try {
            // A non-empty value is read as a file path to a certificate; an empty one selects the
            // one in the app's assets.
            final String str = AppUtils.getString(getContext(), "SSL_FILE_NAME");
            if (TextUtils.isEmpty(str)) {
                Log.v("AbstractThread", "使用预置证书");
                is = getContext().getApplicationContext().getAssets().open("ssl/2_www.jalrovex.com.cer");
            }
            else {
                Log.v("AbstractThread", "使用下载后的证书");
                final File sslCert = new File(str);
                is = new FileInputStream(sslCert);
            }
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads a single X.509 certificate from the stream.
            final Certificate ca = cf.generateCertificate(is);
            Log.v("AbstractThread", "getPublicKey:" + ca.getPublicKey());
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The empty key store of the platform default type then holds only that certificate
            // under alias "ca", making it the sole trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            // Apache's SSLSocketFactory takes this key store as its trust store, so only server
            // chains anchored at that certificate pass, and strict hostname checking also requires
            // the host name to match.
            final SSLSocketFactory sf = new SSLSocketFactory(keyStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            final Scheme sch = new Scheme("https", sf, 443);
            // Registering under "https" replaces any scheme of that name already in the client's
            // registry.
            client.getConnectionManager().getSchemeRegistry().register(sch);
            Log.i("AbstractThread", "add https support for request");
        }
        catch (NoSuchAlgorithmException e2) {
            Log.e("AbstractThread", e2.toString());
        }
        catch (KeyManagementException e3) {
            Log.e("AbstractThread", e3.toString());
            this.context.sendBroadcast(new Intent("Constants.MSG_TYPE_HOMEPAGE_REFRESH"));
        }
        catch (UnrecoverableKeyException e4) {
            Log.e("AbstractThread", e4.toString());
            this.context.sendBroadcast(new Intent("Constants.MSG_TYPE_HOMEPAGE_REFRESH"));
        }
        catch (KeyStoreException e5) {
            Log.e("AbstractThread", e5.toString());
            this.context.sendBroadcast(new Intent("Constants.MSG_TYPE_HOMEPAGE_REFRESH"));
        }
        catch (IOException e6) {
            Log.e("AbstractThread", e6.toString());
        }
        catch (CertificateException e7) {
            Log.e("AbstractThread", e7.toString());
            this.context.sendBroadcast(new Intent("Constants.MSG_TYPE_HOMEPAGE_REFRESH"));
        }
        finally {
            // The certificate stream is closed on every path, including failures.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    Log.e("AbstractThread", e.toString());
                }
            }
        }
    }
    
    /**
     * Gets either the live response stream or, for a stored or replayed body, a UTF-8 byte stream
     * of the whole text; exceptions it throws reach run's error handlers.
     */
    abstract protected void onContent(final InputStream ins) throws XmlPullParserException, IOException;
    
    /**
     * error is the simple name of the caught exception type.
     */
    abstract protected void onError(final String error, final Exception e);
    
    abstract protected String getRequestUrl();
    
    @Override
    public void run() {
        if (context == null) {
            Log.i("AbstractThread", "severe error : context is null. network request not executed.");
            return;
        }
        if (handler == null) {
            Log.i("AbstractThread", "severe error : handler is null. network request not executed.");
            return;
        }
        if (url == null) {
            Log.i("AbstractThread", "severe error : url is null. network request not executed.");
            return;
        }
        // Set only after the null checks, so an aborted run never shows as running.
        running.set(true);
        Log.i("AbstractThread", "url:" + url);
        // Taken before the client is built and the request sent; saveServerTime halves the elapsed
        // time from here.
        final long send_time = new Date().getTime();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpClientHelper client = null;
        try {
            // If AppUtils cannot build its configured client, a plain HttpClientHelper is used
            // instead.
            client = AppUtils.createHttpClient(context);
        }
        catch (IOException e2) {
            client = new HttpClientHelper(context);
        }
        if (url.startsWith("https://")) {
            addHttpsSupport(client);
        }
        if (method.equals("POST")) {
            request = new HttpPost(url);
        }
        else if (method.equals("GET")) {
            request = new HttpGet(url);
        }
        if (cacheEnabled) {
            attachCache(request);
        }
        // The entity is later read through AppUtils.getContentStream.
        request.setHeader("Accept-Encoding", "gzip");
        try {
            if (method.equals("POST")) {
                final HttpEntity he = createEntity();
                if (he != null) {
                    ((HttpPost)request).setEntity(he);
                }
            }
            // Runs after the body and headers are set, as the last change before sending.
            onPrepareRequest(request);
            final HttpResponse response = client.executeRequest(request);
            final Header date_header = response.getFirstHeader("Date");
            if (date_header != null) {
                serverDate = date_header.getValue();
                if (!TextUtils.isEmpty(serverDate)) {
                    saveServerTime(serverDate, send_time);
                }
            }
            int statusCode = response.getStatusLine().getStatusCode();
            // With caching off cachedEntry stays null, so a 304 falls through to onStatusError
            // below.
            if (statusCode == 304 && cachedEntry != null) {
                Log.i("AbstractThread", "data has no change . use the cached content");
                final String cachedResponse = cachedEntry.getContent();
                if (!TextUtils.isEmpty(cachedResponse)) {
                    onContent(new ByteArrayInputStream(cachedResponse.getBytes("UTF-8")));
                    return;
                }
                // An empty stored body cannot be replayed, so the entry is dropped and the 304 is
                // reported as a status error.
                cacheManager.delete(cacheKey);
                onStatusError(statusCode);
                return;
            }
            if (statusCode != 200) {
                onStatusError(statusCode);
                return;
            }
            responseStream = AppUtils.getContentStream(response.getEntity());
            // The whole body is read into a string first so the same text can be stored and then
            // given to onContent.
            if (cacheEnabled && isCacheable(response)) {
                final String responseString = AppUtils.readStream(responseStream);
                // For Last_Modified the entry keeps that header's name and value, which
                // attachCache turns into a conditional header on the next request for cacheKey.
                final Header headerEtag = response.getFirstHeader(CacheEntry.headerNameFor(cacheHeaderType));
                if (headerEtag != null) {
                    final String etagValue = headerEtag.getValue();
                    final CacheEntry pendingCacheEntry = new CacheEntry(cacheKey, headerEtag.getName(), etagValue, responseString);
                    cacheManager.put(pendingCacheEntry);
                }
                else {
                    Log.i("AbstractThread", "the server does not support cache policy: " + cacheHeaderType.name());
                }
                onContent(new ByteArrayInputStream(responseString.getBytes("UTF-8")));
            }
            else if (cacheEnabled && !isCacheable(response)) {
                // The server now forbids caching, so the old entry is removed and the live stream
                // is passed through unread.
                cacheManager.delete(cacheKey);
                onContent(responseStream);
            }
            else {
                onContent(responseStream);
            }
        }
        catch (UnsupportedEncodingException e10) {
            onError("UnsupportedEncodingException", e10);
            return;
        }
        catch (ConnectTimeoutException e) {
            onError("ConnectTimeoutException", e);
            return;
        }
        catch (ClientProtocolException e3) {
            onError("ClientProtocolException", e3);
            return;
        }
        catch (UnknownHostException e4) {
            onError("UnknownHostException", e4);
            return;
        }
        catch (IOException e6) {
            onError("IOException", e6);
            return;
        }
        catch (XmlPullParserException e7) {
            onError("XmlPullParserException", e7);
            return;
        }
        catch (Exception e8) {
            onError("Exception", e8);
            return;
        }
        finally {
            // Runs after every return above, so the client and stream are released only once
            // onContent has finished reading.
            this.running.set(false);
            if (client != null) {
                client.release();
            }
            if (responseStream != null) {
                try {
                    responseStream.close();
                }
                catch (IOException e9) {
                    Log.d("AbstractThread", "io exception in close inputstream :" + e9.toString());
                }
            }
            ++completedCount;
        }
    }
    
    /**
     * Default does nothing; subclasses may add headers here.
     */
    protected void onPrepareRequest(final HttpUriRequest request) {
    }
    
    /**
     * Called only for POST; a null entity sends the request without a body.
     */
    abstract protected HttpEntity createEntity() throws UnsupportedEncodingException;
    
    /**
     * Receives any code other than 200, and also a 304 whose stored body is empty.
     */
    abstract protected void onStatusError(final int statusCode);
    
    // Stores the server time, corrected by half the round trip, and its offset from the local clock
    private void saveServerTime(final String dateText, final long sendTime) {
        try {
            // A Date header that Date(String) cannot parse throws, and the catch below only logs
            // it.
            final Date serverDate = new Date(dateText);
            // Example: sent at local 10000 ms and handled at 10400 gives an offset of 200; a
            // server time of 20000 gives record 20200 and delta near 10400 − 20200 = −9800, so the
            // local clock is about 9.8 s behind.
            final long timeoffset = (new Date().getTime() - sendTime) / 2L;
            final long record = serverDate.getTime() + timeoffset;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            long delta = new Date().getTime() - record;
            // commit() writes synchronously on this background thread.
            preferences.edit().putLong("SP_SERVER_TIME", record).putLong("SP_SERVER_TIME_DELTA", delta).commit();
        }
        catch (Exception e) {
            Log.e("AbstractThread", "save server time failed!", e);
        }
    }
}
