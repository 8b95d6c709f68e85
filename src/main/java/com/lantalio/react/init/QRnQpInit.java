/*
 * Lazily creates one shared instance whose init, given the application, registers two qp packages
 * bundled in assets, each with its md5 file, through the resource initializer.
 */
package com.lantalio.react.init;

import android.app.Application;

import com.lantalio.hy.res.HyResInitializer;

public class QRnQpInit {
	private static QRnQpInit qRnQpInit;
	private QRnQpInit() {
	};
	
	public static QRnQpInit getInstance(){
		// Created on the first call and reused afterwards.
		if (qRnQpInit == null) {
			qRnQpInit = new QRnQpInit();
		}
		return qRnQpInit;
	}
	
	// Registers the bundled qp packages (with their md5 files) shipped in assets.
	public void init(Application application){
		// Each package name is paired with the md5 file of the same base name.
		HyResInitializer.getInstance(application).regiestNewModuleFromAssert(application.getAssets(), "bnbrn_android_11_20160624185642.qp","bnbrn_android_11_20160624185642.qpmd5");
		
		HyResInitializer.getInstance(application).regiestNewModuleFromAssert(application.getAssets(), "flight_qrn_flightdync_android_2_20160627113252.qp","flight_qrn_flightdync_android_2_20160627113252.qpmd5");
	}
}
