/*
 * An OkHttp interceptor that adds an auth header to each outgoing request, built from the
 * application id and token held at the moment the request passes through.
 */
package com.dalrevan.diamante.server;

import com.dalrevan.diamante.server.uid.ApplicationId;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DiamanteApplicationIDInterceptor implements Interceptor {
  private String token;
  private ApplicationId iid;

  public DiamanteApplicationIDInterceptor(ApplicationId iid, String token) {
    this.iid = iid;
    this.token = token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setIid(ApplicationId iid) {
    this.iid = iid;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request.Builder builder = chain.request().newBuilder();
    // The header is left off until the token and the id both exist; for id abc and token t1 it
    // reads abc:t1.
    if( (token!=null) && (iid!=null) && (iid.getId()!=null) ) {
      builder.addHeader("X-Diamante-Auth", iid.getId() + ":" + token);
    }
    return chain.proceed(builder.build());
  }
}
