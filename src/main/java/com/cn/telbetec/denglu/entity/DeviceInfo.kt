/*
 * Holds one device's identity and status, filled either from the running phone by loadDeviceInfo
 * or from Gson-parsed JSON, with @Expose flags deciding which fields are written out and which are
 * only read back. equals and hashCode cover the same eight fields, so two instances match only
 * when every field, including the unexposed isLocal, is equal.
 */
package com.cn.telbetec.denglu.entity

import android.os.Build
import com.google.gson.annotations.Expose
import device.DeviceIdProvider
import java.util.Locale

class DeviceInfo {
    @Expose
    @JvmField
    var brand: Int = 0
    /**
     * id, lastTime and isOnline are set from JSON but skipped when serializing under an
     * expose-only Gson, and outside code cannot assign them.
     */
    @Expose(serialize = false, deserialize = true)
    var id: Int = 0
        private set
    @Expose
    var name: String = ""
    @Expose(serialize = false, deserialize = true)
    var lastTime: Long = 0
        private set
    @Expose
    var trusted: Boolean = false
    @Expose(serialize = false, deserialize = true)
    var isOnline: Boolean = true
    var isLocal: Boolean = false
    @Expose
    var udid: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceInfo

        if (id != other.id) return false
        if (name != other.name) return false
        if (brand != other.brand) return false
        if (lastTime != other.lastTime) return false
        if (trusted != other.trusted) return false
        if (isOnline != other.isOnline) return false
        if (isLocal != other.isLocal) return false
        if (udid != other.udid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + brand
        result = 31 * result + lastTime.hashCode()
        result = 31 * result + trusted.hashCode()
        result = 31 * result + isOnline.hashCode()
        result = 31 * result + isLocal.hashCode()
        result = 31 * result + (udid?.hashCode() ?: 0)
        return result
    }

    /**
     * 读取当前设备的品牌、型号和 udid
     */
    fun loadDeviceInfo() {
        // The brand is lowercased before matching, so "Xiaomi" becomes "xiaomi" and gives 2; an
        // empty brand becomes null and falls to 0.
        brand = when (Build.BRAND.takeIf { it.isNotEmpty() }?.lowercase(Locale.getDefault())) {
            "huawei" -> 3
            "xiaomi" -> 2
            else -> 0
        }
        // An empty model string is replaced by the fixed fallback name.
        name = Build.MODEL.takeIf { it.isNotEmpty() } ?: "Unknown Android Device"
        udid = DeviceIdProvider.getDeviceId()
    }

    override fun toString(): String {
        return "DeviceInfo(id=$id, name='$name', brand=$brand, lastTime=$lastTime, trusted=$trusted, isOnline=$isOnline, " +
                "isLocal=$isLocal, udid=$udid)"
    }
}
