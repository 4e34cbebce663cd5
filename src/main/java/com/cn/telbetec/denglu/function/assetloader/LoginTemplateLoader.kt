package com.cn.telbetec.denglu.function.assetloader

import androidx.annotation.MainThread
import com.cn.telbetec.denglu.data.net.UserAccountApi
import com.cn.telbetec.denglu.entity.AssetJsonObject
import com.cn.telbetec.denglu.entity.LoginTemplate
import com.google.gson.Gson
import e8.a_2
import fa.d_2
import app.util.LocaleUtils
import app.backup.AccountSorter

class LoginTemplateLoader(
) : BaseAssetLoader<LoginTemplate>() {

    companion object {
        val instance by lazy { LoginTemplateLoader(
        ) }
    }

    private val fileName = "a.json"

    private var cachedTemplates: List<LoginTemplate>? = null
    private var cachedFirstLatins: List<String>? = null

    @MainThread
    fun getLoginTemplates(firstLatinList: MutableList<String>): d_2<List<LoginTemplate>> {
        // Both caches are read into locals once, so the cache check and the cached-list return
        // below see the same values.
        val latins = cachedFirstLatins
        val cacheList = cachedTemplates
        // The cache counts only when both lists are set; they are assigned together after a
        // successful load.
        return if (cacheList == null || latins == null) {
            d_2.z(0)
                .A {
                    // The parsed file is kept in cachedObject, so later calls skip reading the
                    // private file again.
                    if (cachedObject == null) {
                        cachedObject = readPrivateFile()
                    }
                    cachedObject
                }
                .C(xa.a_2.a())
                .A { templates: AssetJsonObject<LoginTemplate> ->
                    val loginTemplates = templates.array
                    loginTemplates.forEach { template ->
                        // allNames is comma-separated: Chinese locales take the first name, others the second if present
                        try {
                            val names = template.allNames
                            val nameArray =
                                names.split(",".toRegex())
                                    .toTypedArray()
                            val language = LocaleUtils.getLocale().language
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
                        // Each initial is added once, so firstLatinList holds the distinct
                        // initials of all templates.
                        if (!firstLatinList.contains(firstLatin)) firstLatinList.add(firstLatin)
                        template.firstLatin = firstLatin
                    }
                    if (firstLatinList.size > 1)
                        // Sorting follows the same natural ordering as the template sort, so
                        // initials appear in the order templates are listed.
                        firstLatinList.sortWith(Comparator { lhs, rhs -> compareValues(lhs, rhs) })
                    if (loginTemplates.size > 1)
                        loginTemplates.sortWith(Comparator { lhs, rhs -> compareValues(lhs.firstLatin, rhs.firstLatin) })
                    // Later calls copy these initials into the caller's list, which is only
                    // correct if that list starts empty.
                    cachedFirstLatins = firstLatinList
                    cachedTemplates = loginTemplates
                    loginTemplates
                }
                .M(xa.a_2.b())
                .C(ha.a_2.a())
        } else {
            // This path returns synchronously with the cached list and fills firstLatinList before
            // returning.
            firstLatinList.addAll(latins)
            d_2.z(cacheList)
        }
    }

    class LoginTemplateTypeToken : a_2<AssetJsonObject<LoginTemplate>>()

    override fun parseAssetObject(fileContent: String): AssetJsonObject<LoginTemplate> {
        return Gson().fromJson(fileContent, LoginTemplateTypeToken().e())
    }

    override fun getFileName(): String {
        return fileName
    }

    override fun observeData(): d_2<AssetJsonObject<LoginTemplate>> {
        return UserAccountApi.getInstance().loginTemplates
    }
}
