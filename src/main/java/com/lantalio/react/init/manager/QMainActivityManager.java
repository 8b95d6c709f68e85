/*
 * Process-wide registry that maps string tokens to activities so an activity can be looked up or
 * finished by its token. Adding under a token already in use replaces the earlier activity.
 * Destroying removes the entry first and finishes the activity only when one was registered.
 */
package com.lantalio.react.init.manager;

import android.app.Activity;

import com.facebook.react.devsupport.log.Timber;

import java.util.HashMap;

public class QMainActivityManager {

    private static QMainActivityManager qMainActivityManager = new QMainActivityManager();

    public static QMainActivityManager getInstance(){

        return qMainActivityManager;
    }

    private HashMap<String,Activity> map = new HashMap<>();

    public void addMainAcitity(String token,Activity activity){

        map.put(token,activity);
    }

    public void detroyMainActivityByToken(String token){

        Activity activity = map.remove(token);
        if(null != activity){
            Timber.d("detroyMainActivityByToken, token: %s", token);
            activity.finish();
        }
    }

    public Activity getActivityByToken(String token){

        return map.get(token);
    }
}
