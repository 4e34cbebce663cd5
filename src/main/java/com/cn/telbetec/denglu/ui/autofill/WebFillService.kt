/*
 * Exposes stored login accounts over an AIDL binder so a bound client can look up usernames and
 * passwords for a web domain. Every bind returns the same binder instance, whose one method
 * queries the account DAO for the domain and copies each match into a WebFillInfo.
 */
package com.cn.telbetec.denglu.ui.autofill

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.util.LogUtils

import cn.denglu1.app.aidl.WebFillInfo

import app.database2.DataCenter

import aidl.IWebFill

class WebFillService : Service() {

    private val binder: WebFillBinder = WebFillBinder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }


    override fun onCreate() {
        super.onCreate()
        LogUtils.logAidl("WebFillService#onCreate")

    }

    private class WebFillBinder : IWebFill.Stub() {
        override fun getWebFillInfo(domain: String?): List<WebFillInfo> {
            LogUtils.logAidl("Thread:${Thread.currentThread()}")
            val webInfoList = mutableListOf<WebFillInfo>()
            // An empty list, not null, is returned when no user is present or the domain is null
            // or empty.
            if (DataCenter.getUser() == null || domain == null || domain.isEmpty()) return webInfoList
            val edList = DataCenter.getLoginAccountDao().findByDomain(domain)
            for (edBean in edList) {
                val edInfo = WebFillInfo()
                edInfo.password = edBean.password
                edInfo.username = edBean.userName
                edInfo.domain = domain
                webInfoList.add(edInfo)
            }
            // Returns a read-only copy of the collected list.
            return webInfoList.toList()
        }

    }

}
