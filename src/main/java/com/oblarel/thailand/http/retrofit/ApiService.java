/*
 * Keeps one static Retrofit builder configured with the base URL, the shared OkHttp client and the
 * FastJson converter factory.
 */
package com.oblarel.thailand.http.retrofit;

import com.oblarel.thailand.http.okhttp.OkHttpClientManager;

import retrofit.Retrofit;

public class ApiService {
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl("http://app.example/")
            .client(OkHttpClientManager.getInstance().getClient())
            .addConverterFactory(FastJsonConverterFactory.create());
}
