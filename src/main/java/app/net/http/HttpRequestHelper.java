/*
 * Sends one HTTP or HTTPS request per execute call and reports progress through a
 * ResponseCallback. Per-request options come from the headers JSON, falling back to the shared
 * static defaults. For HTTPS, execute installs the socket factory from getSslContext, which builds
 * and caches a context whose server check tries the registered trust managers before the platform
 * default. The connection is disconnected when execute returns.
 */
package app.net.http;

import android.webkit.URLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import app.core.lang.text.StringBuilders;
import app.collect.StringTable;
import app.net.util.Logger;

public abstract class HttpRequestHelper {
  /**
   * Cached by getSslContext after its first successful build and reused for every later HTTPS
   * request.
   */
  public static SSLContext sslContext;
  public static final String defaultHeaderValue = StringTable.decode("");
  public static final String errorTag;
  /**
   * Defaults in milliseconds, used when the headers JSON has no overriding option; 20000 is 20
   * seconds.
   */
  public static int connectTimeout;
  public static int readTimeout;
  public static boolean followRedirects;
  /**
   * Named trust managers consulted during server checks; while this is null or empty, no custom
   * socket factory is installed.
   */
  public static Map<String,X509TrustManager> trustManagers;

  static {
    StringTable.decode("");
    errorTag = StringTable.decode("");
    connectTimeout = 20000;
    readTimeout = 20000;
    followRedirects = true;
    trustManagers = null;
  }

  /**
   * headers must be non-null because its options are read directly, and body must be non-null for
   * POST and PUT because its length is taken. A malformed URL reaches onFailure without onStart
   * being called.
   */
  public void execute(
    final RequestMethod method, final String url,
    final JSONObject headers, final byte[] body,
    final ResponseCallback callback) {
    HttpURLConnection urlConnection = null;
    try {
      final URL urlLocation = new URL(url);
      // Only HTTPS connections get the custom socket factory; plain HTTP uses the connection as
      // opened.
      if (URLUtil.isHttpsUrl(url)) {
        final HttpsURLConnection connection =
          (HttpsURLConnection) urlLocation.openConnection(Proxy.NO_PROXY);
        final SSLContext sslContext = getSslContext();
        if (sslContext != null) {
          final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
          if (socketFactory != null) {
            connection.setSSLSocketFactory(socketFactory);
          }
        }
        urlConnection = connection;
      } else {
        urlConnection =
          (HttpURLConnection) urlLocation.openConnection(Proxy.NO_PROXY);
      }

      // A missing or non-numeric option gives the static default, for example 20000 ms when the
      // key is absent.
      urlConnection.setConnectTimeout(
        headers.optInt(StringTable.decode(""),connectTimeout));
      urlConnection.setReadTimeout(
        headers.optInt(StringTable.decode(""),readTimeout));
      urlConnection.setUseCaches(false);
      urlConnection.setInstanceFollowRedirects(headers.optBoolean(
        StringTable.decode(""), followRedirects));
      urlConnection.setRequestMethod(method.value);
      urlConnection.setDoInput(true);

      // optJSONObject yields null when the key is missing or not an object, and applyHeaders then
      // only sets its fallback header.
      final JSONObject extraHeaders = headers.optJSONObject(StringTable.decode(""));
      applyHeaders(urlConnection, extraHeaders);

      callback.onStart();

      if (method == RequestMethod.POST || method == RequestMethod.PUT) {
        StringTable.decode("");
        StringTable.decode("");

        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty(
          StringTable.decode(""),
          headers.optString(
            StringTable.decode(""), StringTable.decode("")));
        // The length header comes from the body array, so a 512-byte body sends 512.
        urlConnection.setRequestProperty(
          StringTable.decode(""),
          Long.toString(body.length));

        StringTable.decode("");
        StringTable.decode("");
        StringTable.decode("");
        final String msg = StringTable.decode("") + url;
        StringTable.decode("");
        StringTable.decode("");

        for (final Map.Entry<String,List<String>> entry :
            urlConnection.getRequestProperties().entrySet()) {
          StringTable.decode("");
          final String keyLine = StringTable.decode("") + entry.getKey();
          StringTable.decode("");
          final String valueLine =
            StringTable.decode("") + entry.getValue().toString();
        }

        // Fixed-length mode streams the body without buffering it, and it has to be set before
        // getOutputStream opens the stream.
        urlConnection.setFixedLengthStreamingMode(body.length);

        StringTable.decode("");
        final OutputStream out = urlConnection.getOutputStream();
        out.write(body);
        out.flush();
      }

      StringTable.decode("");
      StringTable.decode("");
      // The callback gets the still-open connection and must read from it before returning,
      // because the finally block disconnects it. An exception thrown here is also reported
      // through onFailure.
      callback.onResponse(urlConnection);
      StringTable.decode("");
      StringTable.decode("");
    } catch (final IOException e) {
      callback.onFailure(e);
      e.printStackTrace();
    } catch (final Throwable t) {
      callback.onFailure(t);
      t.printStackTrace();
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  /**
   * Sets each entry of headers as a request property, except for one reserved name, replacing any
   * earlier value. When headers is null or lacks the key tested in the loop, a fallback header is
   * set to defaultHeaderValue.
   */
  public final void applyHeaders(
    final URLConnection urlConnection,final JSONObject headers) {
    boolean defaultHeaderSet = false;
    if (headers != null) {
      for (final Iterator<String> keys = headers.keys(); keys.hasNext();) {
        final String name = keys.next();
        final String value = headers.optString(name);
        StringBuilders.create("")
          .append(StringTable.decode("")).append(name).append(" ")
          .append(value).toString();
        if (value != null) {
          if (!name.equals(StringTable.decode(""))) {
            urlConnection.setRequestProperty(name,value);
          }
        }
        if (name.equals(StringTable.decode(""))) {
          defaultHeaderSet = true;
        }
      }
    }
    if (!defaultHeaderSet) {
      urlConnection
        .setRequestProperty(StringTable.decode(""),defaultHeaderValue);
    }
  }

  /**
   * Returns null while trustManagers is null or empty, even if a context was cached earlier.
   * Otherwise it builds the context on first use and reuses it after that.
   */
  public static SSLContext getSslContext() {
    if (trustManagers == null || trustManagers.size() == 0) {
      return null;
    }

    if (sslContext == null) {
      try {
        final TrustManagerFactory trustManagerFactory =
          TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        final TrustManager[] trustManagers =
          trustManagerFactory.getTrustManagers();
        X509TrustManager defaultTm = null;
        for (final TrustManager trustManager : trustManagers) {
          if (trustManager instanceof X509TrustManager) {
            defaultTm = (X509TrustManager) trustManager;
            break;
          }
        }
        // Nothing is cached on this path, so the next call tries again.
        if (defaultTm == null) {
          Logger.logError(errorTag,
            StringTable.decode(""));
          return null;
        }
        final X509TrustManager defaultTm2 = defaultTm;
        final X509TrustManager trustManager = new X509TrustManager() {
          @Override
          public void checkClientTrusted(
            final X509Certificate[] chain,final String authType)
              throws CertificateException {
            defaultTm2.checkClientTrusted(chain,authType);
          }

          // Accepts the chain if any registered trust manager accepts it,
          // otherwise falls back to the platform default.
          @Override
          public void checkServerTrusted(
            final X509Certificate[] chain,final String authType)
              throws CertificateException {
            boolean trusted = false;
            // The static map is read on every check, so managers added after caching still count.
            // A registered manager's rejection is swallowed, and only the platform default's
            // CertificateException reaches the caller.
            for (final String name : HttpRequestHelper.trustManagers.keySet()) {
              try {
                HttpRequestHelper.trustManagers.get(name)
                  .checkServerTrusted(chain,authType);
                StringTable.decode("");
                StringTable.decode("");
                trusted = true;
                break;
              } catch (final CertificateException ce) {
                trusted = false;
              }
            }
            if (!trusted) {
              StringTable.decode("");
              StringTable.decode("");
              defaultTm2.checkServerTrusted(chain,authType);
            }
          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
            return defaultTm2.getAcceptedIssuers();
          }
        };
        final SSLContext context = SSLContext.getInstance(StringTable.decode(""));
        // With no key managers, no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null,new TrustManager[] { trustManager },null);
        sslContext = context;
      } catch (final Exception e) {
        // sslContext stays null here, so null is returned and the next call retries the build.
        e.printStackTrace();
        Logger.logError(errorTag,
          StringTable.decode(""));
      }
    }
    return sslContext;
  }
}
