/*
 * Loads the membership order list from a locally stored JSON document, gives each order a display
 * name from the member_duration_formats string array and works out its discount. getMemberOrder
 * reads the parsed object on the io scheduler and keeps it in cachedObject. It fills in names on
 * the computation scheduler and delivers on the main thread, then stores the list so later calls
 * return it directly. parseAssetObject converts file text through Gson, and observeData supplies
 * the same object type from UserAccountApi.
 */
package com.cn.telbetec.denglu.function.assetloader

import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.AssetJsonObject
import com.cn.telbetec.denglu.entity.MemberOrder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

class MemberOrderLoader : BaseAssetLoader<MemberOrder>() {

    companion object {
        @JvmStatic
        val instance by lazy { MemberOrderLoader() }
    }

    override val fileName = "b.json"

    private var cachedOrders: List<MemberOrder>? = null
    /**
     * Only a successful run sets cachedOrders; if the mapping throws, the error reaches the
     * subscriber and the next call reads the file again.
     */
    fun getMemberOrder(): Observable<List<MemberOrder>> {
        val cacheList = cachedOrders
        return if (cacheList != null) {
            Observable.just(cacheList)
        } else {
            Observable.just(0)
                .map {
                    if (cachedObject == null) {
                        cachedObject = readPrivateFile()
                    }
                    cachedObject!!
                }
                .observeOn(Schedulers.computation())
                .map { assetJsonObject: AssetJsonObject<MemberOrder> ->
                    val data = assetJsonObject.array
                    val orderDurationFormats = context2.resources.getStringArray(R.array.member_duration_formats)
                    data.forEach { order ->
                        // member type 3 uses a fixed name; the others format their duration
                        if (order.memberType == 3) {
                            order.orderName = orderDurationFormats[2]
                        } else {
                            order.orderName = String.format(
                                Locale.getDefault(),
                                orderDurationFormats[order.memberType - 1],
                                order.durationValue
                            )
                        }
                        // Example: amountOrigin 30 and amountNow 18 give a discount of 12.
                        order.discount = order.amountOrigin - order.amountNow
                    }
                    cachedOrders = data
                    data
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    class MemberOrderTypeToken : TypeToken<AssetJsonObject<MemberOrder>>()

    override fun parseAssetObject(fileContent: String): AssetJsonObject<MemberOrder> {
        return Gson().fromJson(fileContent, MemberOrderTypeToken().type)
    }

    override fun observeData(): Observable<AssetJsonObject<MemberOrder>> {
        return UserAccountApi.getInstance().memberOrders
    }
}
