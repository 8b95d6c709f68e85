// Stand-in for the React Native engine's websocket executor: connects to the debugger proxy and
// reports whether the websocket opened. No JavaScript is sent over it.
package com.facebook.react.devsupport;

import com.facebook.react.bridge.JavaJSExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebsocketJavaScriptExecutor implements JavaJSExecutor {

    public interface JSExecutorConnectCallback {
        void onSuccess();

        void onFailure(Throwable cause);
    }

    public void connect(String url, final JSExecutorConnectCallback callback) {
        new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                callback.onFailure(t);
            }
        });
    }
}
