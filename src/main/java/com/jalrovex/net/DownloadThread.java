/*
 * Downloads a file on its own thread and saves it at a given path. run checks the network, lowers
 * its priority and builds an HTTP client with an https scheme on port 443. It then streams a GET
 * response into the file and stores the path in preferences once the copy finishes. The static
 * running flag lets other code ask whether a download is in progress; run sets it at entry and
 * clears it on every way out.
 */
package com.jalrovex.net;

import android.content.Context;
import android.util.Log;

import com.jalrovex.util.AppConfig;
import com.jalrovex.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public final class DownloadThread extends Thread {
	private String url;
	private String fileName;
	private Context context;
	/**
	 * A static flag shared by all instances. It is set at the start and cleared when the run ends.
	 */
	private static volatile boolean running = false;
	public static boolean isRunning(){
		return running;
	}
	
	public DownloadThread(Context context,String url,String fileName){
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();
		this.url = url;
		this.fileName = fileName;
	}
	
	@Override
	public final void run() {
		super.run();
		
		// The flag is set only once run has started, so isRunning reads false between start() and
		// this line.
		running = true;
		
		Log.v("DoDownloadThread", "file name:" + fileName);
        Log.v("DoDownloadThread", "file url:" + url);
        
        if (!AppUtils.isNetworkConnected(context)) // 检测网络状态
        {

        	// This return is outside the try whose finally clears the flag, so the flag is cleared
        	// here directly.
        	running = false;
            return;
        } else {
            // 网络状态正常,继续执行

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            
            HttpClientHelper client;
            try
            {
            	// If createHttpClient throws IOException, a plain HttpClientHelper is used
            	// instead.
            	client =  AppUtils.createHttpClient(context);
            } catch (IOException e)
            {
            	client = new HttpClientHelper(context);
            }
            
            org.apache.http.client.methods.HttpGet hg = new org.apache.http.client.methods.HttpGet(
                    url);
            InputStream is = null;
            FileOutputStream fos = null;

            try
            {
            	KeyStore trustStore = null;
            	// 设置SSL工厂
                
                SSLSocketFactory mySSLSocketFactory = new SSLSocketFactory(trustStore);  
                mySSLSocketFactory
                        .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
                Scheme sch = new Scheme("https", mySSLSocketFactory,443);  
                client.getConnectionManager().getSchemeRegistry().register(
                        sch);

                Log.i("DoDownloadThread", "add https support for request");

                // 连接服务器,并等待响应
                HttpResponse response = client.executeRequest(hg);
                // A status other than 200 returns at once and no file is created. The finally
                // block still releases the client and clears the flag.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return;
                }

                is = response.getEntity().getContent();
                

                File tmpFile =  null;
                tmpFile = new File(fileName);
                // Any existing file at fileName is overwritten. On a failure partway through, the
                // partial file stays; the streams are closed below.
                fos = new FileOutputStream(tmpFile);
                // Copies in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);

                    
                }

                is.close();
                fos.flush();
                fos.close();

                // Reached only after the copy, flush and close have completed, so the name is
                // stored only for a download that finished without an exception.
                AppUtils.savePreference(context, "SSL_FILE_NAME", fileName);
                Log.i("DoDownloadThread", "download success");

                } catch (NoSuchAlgorithmException e)
                {

                    // Unlike the other catches this one has no return, but nothing follows the
                    // try, so the result is the same.
                    Log.v("DoDownloadThread", e.toString());

                } catch (KeyManagementException e)
                {
                    Log.v("DoDownloadThread", e.toString());
                    return;
                } catch (UnrecoverableKeyException e)
                {
                    Log.v("DoDownloadThread", e.toString());
                    return;
                } catch (KeyStoreException e)
                {
                    Log.v("DoDownloadThread", e.toString());
                    return;
                } catch (Exception e) {
                	Log.v("DoDownloadThread", e.toString());
                    return;
                }finally{
            		// Releases the client and the streams on every path, including the early returns in
            		// the catch blocks.
            		AppConfig.closeQuietly(is);
            		AppConfig.closeQuietly(fos);
            		client.release();
            		running = false;
                }
        
        }
	}

}
