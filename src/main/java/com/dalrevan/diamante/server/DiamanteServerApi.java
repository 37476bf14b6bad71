/*
 * A Retrofit service whose paths resolve against the base URL given to the builder. Each call
 * accepts any response type and has its reply decoded into a Map by the configured converter.
 */
package com.dalrevan.diamante.server;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DiamanteServerApi {
  // User
  @POST("user/session")
  @Headers("Accept: */*")
  Call<Map> createUserSession(@Body Map<String, Object> data);

  /**
   * Takes a free-form map body like the session call, so the caller chooses the keys.
   */
  @POST("user/registration")
  @Headers("Accept: */*")
  Call<Map> registerUser(@Body Map<String, Object> data);

  @POST("user/machine")
  @Headers("Accept: */*")
  Call<Map> registerMachine(@Body Map<String, Object> data);

  @POST("user/premium")
  @Headers("Accept: */*")
  Call<Map> processOrder(@Body Map<String, Object> data);

  /**
   * Sends a POST with no body, unlike the other POST endpoints here.
   */
  @POST("user/license")
  @Headers("Accept: */*")
  Call<Map> generateLicense();

  @GET("status")
  @Headers("Accept: */*")
  Call<Map> verifyStatus();

  // Machine
  @GET("machine/{serial}/password")
  @Headers("Accept: */*")
  Call<Map> getPassword(@Path("serial") String serial);

}
