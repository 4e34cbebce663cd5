/*
 * Loads login templates from a locally stored JSON document, picks a display name for each one
 * that suits the current language, and tags each with its first Latin letter from AccountSorter.
 * It then returns the templates sorted by that letter. getLoginTemplates reads the parsed object
 * on the io scheduler, derives names on the computation scheduler and delivers on the main thread,
 * then keeps the results in two fields so later calls skip the work. parseAssetObject turns file
 * text into the typed object through Gson, and observeData supplies the same object type from
 * UserAccountApi.
 */
package com.cn.telbetec.denglu.function.assetloader

import androidx.annotation.MainThread
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.AssetJsonObject
import com.cn.telbetec.denglu.entity.LoginTemplate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.LocaleUtils
import app.backup.AccountSorter

class LoginTemplateLoader(
) : BaseAssetLoader<LoginTemplate>() {

    companion object {
        /**
         * Single shared instance, created on first access; the cache fields below live as long as
         * it does.
         */
        val instance by lazy { LoginTemplateLoader(
        ) }
    }

    override val fileName = "a.json"

    private var cachedTemplates: List<LoginTemplate>? = null
    private var cachedFirstLatins: List<String>? = null

    /**
     * firstLatinList is an output: each distinct first letter is appended to it, while on a cache
     * hit the cached letters are added with addAll, which does not skip letters already in the
     * list.
     */
    @MainThread
    fun getLoginTemplates(firstLatinList: MutableList<String>): Observable<List<LoginTemplate>> {
        val latins = cachedFirstLatins
        val cacheList = cachedTemplates
        // The cache is used only when both fields are set; they are assigned together at the end
        // of the mapping step, so a failed run leaves both null and the next call starts over.
        return if (cacheList == null || latins == null) {
            Observable.just(0)
                .map {
                    // Runs on the io scheduler chosen by subscribeOn; the parsed object is read
                    // once and reused by later calls.
                    if (cachedObject == null) {
                        cachedObject = readPrivateFile()
                    }
                    cachedObject!!
                }
                .observeOn(Schedulers.computation())
                .map { templates: AssetJsonObject<LoginTemplate> ->
                    val loginTemplates = templates.array
                    loginTemplates.forEach { template ->
                        // allNames is comma-separated: Chinese locales take the first name, others the second if present
                        try {
                            val names = template.allNames
                            val nameArray =
                                names.split(",".toRegex())
                                    .toTypedArray()
                            val language = LocaleUtils.getLocale().language
                            // Example: allNames "X,Y" gives X under a zh locale and Y otherwise,
                            // while "X" alone gives X in every locale.
                            if (language.startsWith("zh")) {
                                template.accountName = nameArray[0]
                            } else if (nameArray.size > 1) {
                                template.accountName = nameArray[1]
                            } else {
                                template.accountName = nameArray[0]
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            template.accountName = template.allNames
                        }
                        val firstLatin = AccountSorter.getFirstLatin(template.accountName)
                        if (!firstLatinList.contains(firstLatin)) firstLatinList.add(firstLatin)
                        template.firstLatin = firstLatin
                    }
                    // Letters are sorted naturally and templates by firstLatin; both sorts are
                    // stable, so templates sharing a letter keep their file order.
                    if (firstLatinList.size > 1)
                        firstLatinList.sortWith(Comparator { lhs, rhs -> compareValues(lhs, rhs) })
                    if (loginTemplates.size > 1)
                        loginTemplates.sortWith(Comparator { lhs, rhs -> compareValues(lhs.firstLatin, rhs.firstLatin) })
                    // This stores the caller's list object itself, not a copy.
                    cachedFirstLatins = firstLatinList
                    cachedTemplates = loginTemplates
                    loginTemplates
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            firstLatinList.addAll(latins)
            Observable.just(cacheList)
        }
    }

    class LoginTemplateTypeToken : TypeToken<AssetJsonObject<LoginTemplate>>()

    override fun parseAssetObject(fileContent: String): AssetJsonObject<LoginTemplate> {
        return Gson().fromJson(fileContent, LoginTemplateTypeToken().type)
    }

    override fun observeData(): Observable<AssetJsonObject<LoginTemplate>> {
        return UserAccountApi.getInstance().loginTemplates
    }
}
