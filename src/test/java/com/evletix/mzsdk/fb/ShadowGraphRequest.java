package com.evletix.mzsdk.fb;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Graph requests open their connection here without chunked streaming, which the JDK's connection refuses on a GET. */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
