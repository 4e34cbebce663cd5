/*
 * Loads login templates and filters them by a typed search, publishing the result, an empty-search
 * flag and a letter index as LiveData. loadTemplates passes a list to the loader, which fills it
 * with the index letters, and keeps the templates for search. search waits one second, then
 * filters the kept templates on a computation thread.
 */
package com.cn.telbetec.denglu.ui.account.login

import android.text.Editable
import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.entity.LoginTemplate
import com.cn.telbetec.denglu.function.assetloader.LoginTemplateLoader
import base.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.ValidateUtils
import rx.ErrorConsumer3
import java.util.Locale
import java.util.concurrent.TimeUnit

class LoginTemplateVM : BaseViewModel() {
    /**
     * Null until loadTemplates delivers; search returns an empty list while it is null.
     */
    private var templates: List<LoginTemplate>? = null
    private val templatesLiveData = MutableLiveData<List<LoginTemplate>>()
    private val emptyState = MutableLiveData(true)
    private val letterIndexLiveData = MutableLiveData<List<String>>()
    fun getLetterIndex() = letterIndexLiveData

    fun getEmptyState() = emptyState

    fun getTemplatesLiveData() = templatesLiveData

    fun loadTemplates() {
        // The loader fills this list, and it is published as the letter index once the templates
        // arrive.
        val firstLatinList = mutableListOf<String>()
        addDisposable(
            LoginTemplateLoader.instance
                .getLoginTemplates(firstLatinList)
                .subscribe(
                    { t ->
                        emptyState.value = true
                        templates = t
                        templatesLiveData.value = t
                        letterIndexLiveData.value = firstLatinList
                    },
                    ErrorConsumer3()
                )
        )
    }

    fun search(s: Editable) {
        // The delay moves the map onto the computation scheduler, which is why emptyState uses
        // postValue.
        Observable.just(s.toString())
            .delay(1000, TimeUnit.MILLISECONDS)
            .map {
                val hasText = it.isNotEmpty()
                emptyState.postValue(!hasText)
                if (!hasText) {
                    // Empty when templates have not loaded yet.
                    return@map templates ?: mutableListOf()
                }
                // Text is checked for emptiness before trimming, so input of only spaces gives an
                // empty key, which every name contains.
                val key = it.toString().trim().lowercase(Locale.getDefault())
                return@map templates?.filter { lt ->
                    val name = lt.accountName.lowercase(Locale.getDefault())
                    // A single latin letter also matches the template's initial
                    if (ValidateUtils.matches2(key, "^[a-z]{1}$")) {
                        val firstLatin = lt.firstLatin.lowercase(Locale.getDefault())
                        firstLatin == key || name.contains(key)
                    } else {
                        name.contains(key)
                    }
                } ?: mutableListOf()
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                templatesLiveData.value = it
            }, ErrorConsumer3())
            .also {
                addDisposable(it)
            }
    }
}
