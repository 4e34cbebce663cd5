/*
 * Loads a versioned JSON object of type T and keeps a copy in app-private storage, seeded from a
 * bundled asset with the same file name. checkVersion drives the flow: it reads the private copy,
 * which falls back to copying the asset when the copy is missing or malformed, and it may replace
 * that copy with a newer asset. It caches the result, then subscribes to the subclass's
 * observeData and persists any emission with a higher version. cachedObject and saved are shared
 * between these steps.
 */
package com.cn.telbetec.denglu.function.assetloader

import android.content.Context
import com.cn.telbetec.denglu.entity.AssetJsonObject
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import app.util.AppContextHolder
import app.util.LogUtils
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 加载assets文件下的数据
 *
 */
abstract class BaseAssetLoader<T> {

    /**
     * Stays null until checkVersion's first pass, and emissions from observeData are compared
     * against its version.
     */
    protected var cachedObject: AssetJsonObject<T>? = null

    private val context: Context = AppContextHolder.getContext()

    protected val context2: Context
        get() = context

    /**
     * Set once saveObject has copied data into this instance's private file, and never reset.
     */
    private var saved = false

    /**
     * Only a non-null object is written, and the input is returned for chaining; saved becomes
     * true even when the write throws, because writePrivateFile catches its own errors.
     */
    private fun saveObject(jsonObject: AssetJsonObject<T>?): AssetJsonObject<T>? {
        if (null != jsonObject) {
            writePrivateFile(jsonObject.toJson2())
            saved = true
        }
        return jsonObject
    }

    /**
     * The same name serves as the asset path and the private file name.
     */
    abstract val fileName: String

    abstract fun parseAssetObject(fileContent: String): AssetJsonObject<T>

    private fun readAssetFile(): AssetJsonObject<T>? {
        var bufferedReader: BufferedReader? = null
        try {
            val fileInputStream = context.resources.assets.open(fileName)
            bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
            val contentStringBuilder = StringBuilder()

            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                contentStringBuilder.append(line)
            }

            return parseAssetObject(contentStringBuilder.toString())
        } catch (e: IOException) {
            // we can ignore this exception
            e.printStackTrace()
            // A missing asset also lands here, because assets.open throws FileNotFoundException,
            // which is an IOException.
            return null
        } finally {
            bufferedReader?.close()
        }
    }

    protected fun readPrivateFile(): AssetJsonObject<T>? {
        var bufferedReader: BufferedReader? = null
        try {
            LogUtils.logWithTag("BaseAssetLoader", "readPrivateFile")
            val fileInputStream = context.openFileInput(fileName)
            bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
            val contentStringBuilder = StringBuilder()

            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                contentStringBuilder.append(line)
            }

            return parseAssetObject(contentStringBuilder.toString())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            LogUtils.logWithTag("BaseAssetLoader", "readPrivateFile:FileNotFoundException->copyAsset2Private")
            // If the asset is unreadable too, saveObject(null) writes nothing and null is
            // returned.
            return saveObject(readAssetFile())
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            LogUtils.logWithTag("BaseAssetLoader", "readPrivateFile:JsonSyntaxException->copyAsset2Private")
            // A private file that parseAssetObject rejects is overwritten with the asset's
            // content.
            return saveObject(readAssetFile())
        } catch (e: IOException) {
            e.printStackTrace()
            LogUtils.logWithTag("BaseAssetLoader", "readPrivateFile:IOException")
            // Other read errors return null without copying.
            return null
        } finally {
            bufferedReader?.close()
        }
    }

    abstract fun observeData(): Observable<AssetJsonObject<T>>

    /**
     * Serializes only @Expose fields, so the written file matches what parseAssetObject
     * reads back.
     */
    private fun AssetJsonObject<T>.toJson2(): String = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)

    /**
     * MODE_PRIVATE replaces any earlier content of the file.
     */
    private fun writePrivateFile(destContent: String) {
        var out: BufferedWriter? = null
        try {
            val fileout = context.openFileOutput(fileName, Context.MODE_PRIVATE)
            out = BufferedWriter(OutputStreamWriter(fileout, StandardCharsets.UTF_8))
            out.write(destContent)
            out.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            out?.close()
        }
    }

    /**
     * The work runs on an I/O thread, and the returned Disposable is the caller's to dispose.
     */
    fun checkVersion(): Disposable {
        return Observable.just<Int>(0)
                // 开始访问文件
                .flatMap {
                    // Only a pass with no cached object reads files; later calls go straight to
                    // observeData.
                    if (null == cachedObject) {
                        // 直接读取当前私有文件夹内容
                        var privateObject: AssetJsonObject<T>? = readPrivateFile()
                        // When the private file was just copied from the asset, the comparison is
                        // skipped. Otherwise, an asset at version 5 beats a private copy at
                        // version 3 and is written out; if the private read returned null,
                        // cachedObject stays null.
                        if (!saved) {
                            val assetObject: AssetJsonObject<T>? = readAssetFile()
                            if (null != privateObject && null != assetObject && assetObject.version > privateObject.version) {
                                privateObject = assetObject
                                saveObject(assetObject) // 将新的数据保存起来
                            }
                        }
                        cachedObject = privateObject // 应该是已经拿到了最新的Object了
                    }
                    observeData()
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({ jsonObject: AssetJsonObject<T> ->
                    val cachedJsonObject = cachedObject
                    // An emission at version 7 over a cached version 5 replaces the cache and is
                    // written; while cachedObject is null, no emission is kept.
                    if (null != cachedJsonObject && jsonObject.version > cachedJsonObject.version) {
                        // 保存新数据
                        cachedObject = jsonObject
                        writePrivateFile(jsonObject.toJson2())
                    }
                }, { it.printStackTrace() })
    }
}
