/*
 * Holds at most one extra ReactPackage per hybrid ID in a lazily created singleton.
 * ReactContextManager reads it both to build an ID's instance and to decide whether the spare
 * biz-free instance may be reused.
 */
package com.lantalio.react.init.manager;

import com.facebook.react.ReactPackage;

import java.util.HashMap;
import java.util.Map;

public class ReactPackageManager {

      private static ReactPackageManager reactPackageManager;
      /**
       * Static, yet assigned in the constructor, so it exists only after getInstance has first
       * run.
       */
      private static Map<String, ReactPackage> map;

      private ReactPackageManager() {
            map = new HashMap<String, ReactPackage>();
      }

      public static ReactPackageManager getInstance() {
            if (reactPackageManager == null) {
                  reactPackageManager = new ReactPackageManager();
            }
            return reactPackageManager;
      }

      public void registerReactPackage(String hybridId, ReactPackage reactPackage) {
            // A second registration for the same ID replaces the earlier package. It only affects
            // instances created after it.
            map.put(hybridId, reactPackage);
      }

      public boolean isContainsHybridId(String hybridId) {
            return map.containsKey(hybridId);
      }

      public ReactPackage getReactPackageByHybridId(String hybridId) {
            return map.get(hybridId);
      }

}
