// Play services host stand-in for Robolectric: GoogleApiClient.Builder builds the stand-in client
// (StandInGoogleApiClient) with the callbacks and APIs it was given.
package com.veldedor.stubs.gms;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the context, APIs, connection callbacks and failure listeners, and builds a
 * StandInGoogleApiClient from them, where the library builds a client that connects to Play
 * services.
 */
@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder realBuilder;
    private Context context;
    private final Map<Api<?>, Api.ApiOptions> apis = new LinkedHashMap<>();
    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
        Shadow.invokeConstructor(GoogleApiClient.Builder.class, realBuilder, ClassParameter.from(Context.class, context));
    }

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
        callbacks.add(callback);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        failedListeners.add(listener);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        apis.put(api, null);
        return realBuilder;
    }

    @Implementation
    protected <O extends Api.ApiOptions.HasOptions> GoogleApiClient.Builder addApi(Api<O> api, O options) {
        apis.put(api, options);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient build() {
        return new StandInGoogleApiClient(context, apis, callbacks, failedListeners);
    }
}
