package com.dalrevan.diamante.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.google.gson.Gson;
import com.dalrevan.diamante.server.service.listener.CreateUserSessionListener;
import com.dalrevan.diamante.server.uid.ApplicationId;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for the Diamante Server REST API. One shared instance is held statically.
 */
public class DiamanteServer {

  private static final String TAG = "DiamanteServer";

  public static final int RESPONSE_OK         = 1;
  public static final int RESPONSE_ERROR      = 2;
  public static final int RESPONSE_DATA_ERROR = 3;

  public static final int REQUEST_LOGIN   = 1;
  public static final int REQUEST_LICENSE = 2;

  private static DiamanteServer instance = null;

  /**
   * Replaces any earlier instance. getInstance returns null until this has been called.
   */
  public static void initInstance(DiamanteServer ds) {
    instance = ds;
  }

  public static DiamanteServer getInstance() {
    return instance;
  }

  DiamanteApplicationIDInterceptor interceptor;
  DiamanteServerApi api;
  ApplicationId appId;
  String url;

  /**
   * Creates an instance of the client for the Diamante Server API
   * @param ai The Application ID of the current running application
   * @param url The url of the Diamante Server to connect to
   * @param certificate The certificate to validate against
   * @throws CertificateException
   * @throws IOException
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   */
  public DiamanteServer(ApplicationId ai, String url, InputStream certificate)
          throws CertificateException, IOException,
          KeyStoreException, NoSuchAlgorithmException,
          KeyManagementException {
    appId = ai;
    // Used as the Retrofit base URL, so it must end with '/' or Retrofit.Builder throws
    // IllegalArgumentException.
    this.url = url;

    // Create interceptor without token, it is set once the user is logged in
    interceptor = new DiamanteApplicationIDInterceptor(ai,null);

    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    Certificate ca;
    try {
      ca = cf.generateCertificate(certificate);
    } finally {
      // The stream is closed even when parsing fails, so callers must not reuse it.
      certificate.close();
    }

    // Create a KeyStore containing our trusted CAs
    String keyStoreType = KeyStore.getDefaultType();
    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
    // load(null, null) creates an empty keystore. A KeyStore must be loaded before
    // setCertificateEntry works.
    keyStore.load(null, null);
    // This single certificate is the only trust anchor. Servers whose chain does not lead to it
    // fail the TLS handshake, and the system CAs are not consulted.
    keyStore.setCertificateEntry("ca", ca);

    // Create a TrustManager that trusts the CAs in our KeyStore
    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
    tmf.init(keyStore);

    // Create an SSLContext that uses our TrustManager
    SSLContext context = SSLContext.getInstance("TLS");
    // Null key managers mean the client presents no certificate of its own.
    context.init(null, tmf.getTrustManagers(), null);

    // Create and initialize the X509 Client
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(context.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                            .retryOnConnectionFailure(true)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(interceptor)
                            .build();

    // Create the Retrofit instance
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            // Callbacks on the main thread, as their receivers (toasts, views) need. Retrofit picks
            // that by itself only where it recognises the VM as Android's.
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    // Create the service interface for the Diamante Server API
    api = retrofit.create(DiamanteServerApi.class);
  }

  /**
   * Sets autenticate token to include in the API queries
   * @param token The token string
   */
  public void setToken(String token) {
    // Affects every request sent after this call, because the interceptor is shared by the whole
    // client.
    interceptor.setToken(token);
  }

  /**
   * Sets new Application ID
   * @param id The Id
   */
  public void setId(ApplicationId id) {
    // Only the interceptor's id changes. appId, used by createUserSession and registerUser, keeps
    // the one given to the constructor.
    interceptor.setIid(id);
  }

  /**
   * Returns the url of the Diamante server
   * @return The url
   */
  public String getUrl() {
    return url;
  }

  /**
   * Checks if Diamante Server is reachable
   *
   * @param callback Result callback
   */
  public void isReachable(Callback<Map> callback) {
    // Asynchronous. On Android, Retrofit delivers the callback on the main thread.
    Call<Map> status = api.verifyStatus();
    status.enqueue(callback);
  }

  /**
   * Create user session with a token
   *
   * @param username Username of the new session
   * @param password User password
   * */
  public void createUserSession(String username, String password, CreateUserSessionListener listener) {
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("username",username);
    params.put("password",password);
    // An application that already has an id identifies itself by it. Otherwise a fingerprint
    // derived from the stored one is sent.
    if(appId.hasId())
      params.put("application",appId.getId());
    else {
      params.put("fingerprint", ApplicationId.requestFingerprint(appId.getFingerprint()));
    }
    // Login is sent without an auth header. The token stays null until the caller passes the new
    // one to setToken.
    interceptor.setToken(null);

    Call<Map> request = api.createUserSession(params);
    request.enqueue(new Callback<Map>() {
      @Override
      public void onResponse(Call<Map> call, Response<Map> response) {
        if(response.isSuccessful()) {
          Map m = response.body();
          // The body is expected to be a JSON object. Missing keys arrive as null, and non-string
          // values throw ClassCastException.
          listener.onSuccess((String)m.get("user"),(String)m.get("token"),(String)m.get("uuid"),(String)m.get("certificate"));
        }
        else {
          switch(response.code()) {
            case 400: {
              try {
                Bundle r = new Bundle();
                Gson js = new Gson();
                Map m = js.fromJson(response.errorBody().string(), Map.class);
                r.putSerializable("fields",(java.io.Serializable)m.get("fields"));
                // For example, title "Invalid" and detail "Bad password" give "Invalid: Bad
                // password". A missing key prints as "null".
                String message = (String)m.get("title")+": "+(String)m.get("detail");
                listener.onFailure(RESPONSE_DATA_ERROR, message, r);
              }
              catch( java.io.IOException e ) {
                e.printStackTrace();
                listener.onFailure(RESPONSE_ERROR, "Login error", null);
              }
            } break;
            default: {
              String stack = "";
              try {
                stack = response.errorBody().string();
              }
              catch( IOException e) {
                e.printStackTrace();
              }
              // Every non-400 status reports the fixed text "Login error". The server body is only
              // logged.
              listener.onFailure(RESPONSE_ERROR, "Login error", null);
              Log.d(TAG, stack);
            } break;
          };
        }
      }
      @Override
      public void onFailure(Call<Map> call, Throwable t) {
        // Network, timeout and TLS failures arrive here. Their message may be null.
        listener.onFailure(RESPONSE_ERROR, t.getMessage(), null);
      }
    });
  }

  /**
   * Register a new user
   *
   * @param fullname Full name of the new user
   * @param email Email of the new user
   * @param password User password
   * @param serial Machine serial number
   * */
  public void registerUser(String fullname, String email, String password, String serial, CreateUserSessionListener listener) {
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("fullName",fullname);
    params.put("email",email);
    params.put("password",password);
    params.put("serial",serial);
    if(appId.hasId())
      params.put("application",appId.getId());
    else {
      params.put("fingerprint", ApplicationId.requestFingerprint(appId.getFingerprint()));
    }
    // Same as login: the request is sent without an auth header.
    interceptor.setToken(null);

    Call<Map> request = api.registerUser(params);
    request.enqueue(new Callback<Map>() {
      @Override
      public void onResponse(Call<Map> call, Response<Map> response) {
        if(response.isSuccessful()) {
          Map m = response.body();
          listener.onSuccess((String)m.get("user"),(String)m.get("token"),(String)m.get("uuid"),(String)m.get("certificate"));
        }
        else {
          switch(response.code()) {
            case 400: {
              try {
                Bundle r = new Bundle();
                Gson js = new Gson();
                Map m = js.fromJson(response.errorBody().string(), Map.class);
                // Registration errors use the key "validation_messages" where login uses "fields".
                r.putSerializable("validation_messages",(java.io.Serializable)m.get("validation_messages"));
                String message = (String)m.get("title")+": "+(String)m.get("detail");
                listener.onFailure(RESPONSE_DATA_ERROR, message, r);
              }
              catch( java.io.IOException e ) {
                e.printStackTrace();
                listener.onFailure(RESPONSE_ERROR, "Registration error", null);
              }
            } break;
            default: {
              String stack = "";
              try {
                stack = response.errorBody().string();
              }
              catch( IOException e) {
                e.printStackTrace();
              }
              listener.onFailure(RESPONSE_ERROR, "Registration error", null);
              Log.d(TAG, stack);
            } break;
          };
        }
      }
      @Override
      public void onFailure(Call<Map> call, Throwable t) {
        listener.onFailure(RESPONSE_ERROR, t.getMessage(), null);
      }
    });
  }

  public void registerMachine(String serial, UMID umid, Callback<Map> callback) {
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("serial", serial);
    // Gson serializes the UMID object's fields into the JSON body.
    params.put("umid",umid);

    Call<Map> queue = api.registerMachine(params);
    queue.enqueue(callback);
  }

  /**
   * Process an order
   *
   * @param data Premium Data
   * @param signature Purchase Signatue
   */
  public void processOrder(String data, String signature, Callback<Map> callback) {
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("data", data);
    params.put("signature",signature);

    Call<Map> verify = api.processOrder(params);
    verify.enqueue(callback);
  }

  /**
   * Get machine password
   *
   * @param serial Machine serial number
   *
   * @param  callback Result callback
   * */
  public void getPassword(String serial, Callback<Map> callback) {
    // Retrofit URL-encodes the serial before inserting it into the path.
    final Call<Map> response = api.getPassword(serial);
    response.enqueue(callback);
  }

  public void generateLicenseBundle(Callback<Map> callback) {
    // The request has no body. The server can only tell who is asking from the auth header, so
    // setToken should have been called first.
    final Call<Map> response = api.generateLicense();
    response.enqueue(callback);
  }
}
