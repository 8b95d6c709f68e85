/*
 * Singleton that holds one-shot native event listeners keyed by id. Registering under an id
 * already in use replaces the previous listener.
 */
package com.lantalio.react.init.manager;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class QNativeEventManager {

    private static QNativeEventManager qNativeEventManager = new QNativeEventManager();

    public static QNativeEventManager getInstance(){

        return qNativeEventManager;
    }

    public HashMap<String,OnNativeEventListener> hashMap = new HashMap<>();

    public void addNativeEventListener(String qakId,OnNativeEventListener eventListener){

        hashMap.put(qakId,eventListener);
    }

    public OnNativeEventListener getNativeEventListener(String qakId){

        // Removes the listener as well as returning it, so a later event for this id finds
        // nothing.
        return hashMap.remove(qakId);
    }

    public void onNativeEventReceived(String qakId,ReadableMap readableMap){

        // Removing before dispatch means each listener gets at most one event, and further events
        // for the same id are dropped.
        OnNativeEventListener eventListener = hashMap.remove(qakId);
        if(null != eventListener){
            eventListener.onNativeEventReceived(readableMap);
        }
    }

    public interface OnNativeEventListener{

        void onNativeEventReceived(ReadableMap readableMap);
    }
}
