/*
 * Application startup that initialises the RongIM chat SDK first, then city location, with this
 * application as context.
 */
package com.zenralio.im;

import android.app.Application;

import cn.velvofen.app.city.CityLocationInit;

import io.rong.imkit.RongIM;

public class App extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * IMKit SDK调用第一步 初始化
         */
        RongIM.init(this);
        /** 初始化城市定位 */
        CityLocationInit cityLocation = new CityLocationInit();
        cityLocation.init(App.this);
    }
}
