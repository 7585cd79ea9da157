// Stand-in for android.net.http.AndroidHttpClient (not in android-all): hands plain-http requests on to Apache httpclient 4.5.
package android.net.http;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient mDelegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        mDelegate = delegate;
    }

    /**
     * Only http is registered: httpclient's default TLS set-up needs org.apache.http.conn.ssl
     * classes that android-all shadows with older ones.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        return new AndroidHttpClient(HttpClients.custom()
                .setUserAgent(userAgent)
                .setConnectionManager(connectionManager)
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mDelegate.execute(request);
    }

    /**
     * Like the platform class, close reports no failure to its caller.
     */
    public void close() {
        try {
            mDelegate.close();
        } catch (IOException e) {
            Log.w("AndroidHttpClient", "close failed", e);
        }
    }
}
