package com.renmebex.verify.internal.api;

import android.os.Handler;
import android.os.Looper;

import com.renmebex.verify.internal.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService on Constants.API_BASE with Gson. The system property
 * "renmebex.api.base" (ending in "/") points it at another server instead, such as the stand-in
 * portal on this machine. Callbacks are posted to the Android main thread, so they may update views.
 */
public class ApiClient {

    public static final String BASE_PROPERTY = "renmebex.api.base";

    private static ApiService service;
    private static String serviceBase;

    public static synchronized ApiService getService() {
        String base = System.getProperty(BASE_PROPERTY, Constants.API_BASE);
        if (service == null || !base.equals(serviceBase)) {
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .build()
                    .create(ApiService.class);
            serviceBase = base;
        }
        return service;
    }
}
