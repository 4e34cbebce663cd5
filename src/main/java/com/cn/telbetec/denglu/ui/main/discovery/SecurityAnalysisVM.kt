/*
 * Analyzes the stored login accounts for password strength and password reuse, and publishes the
 * results as chart data through LiveData. analyze loads every account from the DAO on an IO
 * thread. analyzeAccounts then runs on a computation thread and groups the accounts by password
 * text and by strength score. buildRepeatChart and buildScoreChart turn those groups into bar and
 * pie datasets and segment ratios, and post them with postValue. The two group maps are shared
 * state: selectPasswordGroup and selectScoreGroup read them, so those selections return results
 * only after an analysis has filled the maps.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.widget.SegmentView.SegmentEntry
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import app.database2.DataCenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import rx.ErrorConsumer3
import app.util.LogUtils
import io.reactivex.rxjava3.schedulers.Schedulers

class SecurityAnalysisVM : BaseViewModel() {

    /**
     * Accounts keyed by their exact password text. analyzeAccounts fills it, and buildRepeatChart
     * and selectPasswordGroup read it.
     */
    private val passwordGroups: MutableMap<String, MutableList<LoginAccount>> = HashMap()
    /**
     * Accounts keyed by strength score 0–4, where encrypted accounts are always filed under 4.
     */
    private val scoreGroups: MutableMap<Int, MutableList<LoginAccount>> = HashMap()

    val sizeLive = MutableLiveData<Int>()
    val scoreSegments = MutableLiveData<List<SegmentEntry>>()
    val repeatSegments = MutableLiveData<List<SegmentEntry>>()

    val pieLive = MutableLiveData<PieDataSet>()
    val barLive = MutableLiveData<BarDataSet>()
    val scoreAccounts = mutableListOf<LoginAccount>()
    var keyAccounts = mutableListOf<LoginAccount>()
        private set

    /**
     * Set by the first analyze call, so later calls do nothing unless they pass force.
     */
    private var started = false
    var accountCount = 0
        private set
    private var repeatGroupCount = 0

    private var weakRatio = 0f
    private var repeatRatio = 0f

    private var loadStartTime = 0L

    /**
     * Updated in buildRepeatChart only by comparison, so it holds the largest group size seen,
     * including groups of one.
     */
    var maxRepeat = 0 // 最大重复次数
        private set
    var repeatAccountCount = 0 // 重复账号数量
        private set
    /**
     * Group sizes joined by " / " in the score map's iteration order, for example "3 / 5 / 2".
     */
    private val scoreSummaryBuilder = StringBuilder()
    val scoreSummary: String
        get() = scoreSummaryBuilder.toString()

    /**
     * Synchronized so that two analyses on pool threads cannot interleave clearing and refilling
     * the shared group maps.
     */
    @WorkerThread
    @Synchronized
    private fun analyzeAccounts(data: List<LoginAccount>) {

        loadStartTime = System.currentTimeMillis()

        accountCount = data.size
        // Both maps are cleared first so that a forced re-analysis does not mix in accounts from
        // an earlier load.
        scoreGroups.clear()
        passwordGroups.clear()

        // With no accounts, both segment bars show a single zero-width "no data" entry and both
        // charts are emptied; the counts and ratios keep their earlier values.
        if (data.isEmpty()) {
            scoreSegments.postValue(listOf(SegmentEntry(SecurityAnalyzer.getNoDataText(), 0f, SecurityAnalyzer.getRepeatColor())))
            repeatSegments.postValue(listOf(SegmentEntry(SecurityAnalyzer.getNoDataText(), 0f, SecurityAnalyzer.getRepeatColor())))
            setBarData(emptyList(), emptyList())
            setPieData(emptyList(), emptyList())
            return
        }

        data.forEach {
            val list = passwordGroups[it.password]
            if (list != null) {
                list.add(it)
            } else {
                passwordGroups[it.password] = arrayListOf(it)
            }
        }

        // Needs only passwordGroups, so it can run before any score is computed.
        buildRepeatChart()

        data.forEach {
            // Encrypted accounts skip the zxcvbn check and count as the top score. The score is
            // also written back onto the account.
            val score = if (it.isEncrypted) 4 else SecurityAnalyzer.strengthOf(it.password)
            it.score = score
            val list = scoreGroups[score]
            if (list != null) {
                list.add(it)
            } else {
                scoreGroups[score] = arrayListOf(it)
            }
        }

        buildScoreChart()
    }

    /**
     * Measures from loadStartTime, which each build step resets, so the logged time covers only
     * the latest step.
     */
    private fun logElapsed(taskName: String): Long {
        val now = System.currentTimeMillis()
        val elapsed = now - loadStartTime
        LogUtils.logWithTag("SecurityAnalysisVM", "${taskName}耗时：${elapsed}毫秒")
        return elapsed
    }

    /**
     * Rebuilds both charts from the existing groups on a computation worker, without reloading or
     * regrouping accounts.
     */
    fun refreshInBackground() {
        Schedulers.computation().createWorker().schedule {
            buildScoreChart()
            buildRepeatChart()
        }
    }

    /**
     * Colors are matched to entries by position, so both lists must have the same order.
     */
    private fun setPieData(valueList: List<PieEntry>, colorList: List<Int>) {
        val set = PieDataSet(valueList, "")
        set.colors = colorList
        pieLive.postValue(set)
    }

    private fun setBarData(valueList: List<BarEntry>, colorList: List<Int>) {
        val set = BarDataSet(valueList, "")
        set.colors = colorList
        barLive.postValue(set)
    }

    private fun buildRepeatChart() {
        loadStartTime = System.currentTimeMillis()

        val segments = mutableListOf<SegmentEntry>()
        repeatAccountCount = 0
        repeatGroupCount = 0
        val dataList = mutableListOf<BarEntry>()
        val colorList = mutableListOf<Int>()
        var count = 1f
        // Only passwords shared by two or more accounts become bars. Their x positions count up
        // from 1, and the password text is attached as entry data.
        passwordGroups.keys.forEach {
            val list = passwordGroups[it]!!
            val size = list.size
            if (maxRepeat < size) maxRepeat = size
            if (size < 2) {
                return@forEach
            }
            repeatAccountCount += size

            dataList.add(BarEntry(count++, size.toFloat(), it))
            // Bar color follows group size: 3 accounts get the score-2 color, 5 get score-1, and 7
            // or more get score-0.
            when {
                size <= 4 -> colorList.add(SecurityAnalyzer.colorForScore(2))
                size <= 6 -> colorList.add(SecurityAnalyzer.colorForScore(1))
                else -> colorList.add(SecurityAnalyzer.colorForScore(0))
            }
        }
        repeatGroupCount = count.toInt()
        setBarData(dataList, colorList)

        // With 10 accounts, where one password is shared by 3 and another by 2, the ratio is 5 /
        // 10 = 0.5.
        repeatRatio = repeatAccountCount.toFloat() / accountCount
        segments.add(SegmentEntry(SecurityAnalyzer.getRepeatCountLabel(), repeatRatio, SecurityAnalyzer.colorForScore(2)))
        this.repeatSegments.postValue(segments)

        logElapsed("数据构建.Repeat")
    }

    private fun buildScoreChart() {
        loadStartTime = System.currentTimeMillis()

        val segments = mutableListOf<SegmentEntry>()
        val dataList = mutableListOf<PieEntry>()
        val colorList = mutableListOf<Int>()
        weakRatio = 0f
        scoreSummaryBuilder.setLength(0)
        // Keys are copied to a list for indexing, and the separator is left off after the last
        // key.
        scoreGroups.keys.toList().forEachIndexed { index, score ->
            val list = scoreGroups[score]!!
            val size = list.size
            scoreSummaryBuilder.append(size)
            if (index < scoreGroups.keys.size - 1) scoreSummaryBuilder.append(" / ")
            // Each score's share of all accounts, for example 2 of 8 gives 0.25. The pie entry
            // carries the score as data for selection.
            val ratio = size.toFloat() / accountCount
            segments.add(SegmentEntry(SecurityAnalyzer.labelForScore(score), ratio, SecurityAnalyzer.colorForScore(score)))
            if (score <= 1) weakRatio += ratio //低于等于1分属于弱密码
            dataList.add(PieEntry(ratio, SecurityAnalyzer.labelForScore(score), score))
            colorList.add(SecurityAnalyzer.colorForScore(score))
        }
        this.scoreSegments.postValue(segments)
        setPieData(dataList, colorList)

        logElapsed("数据构建.Score")
    }

    /**
     * Copies the accounts sharing this password into keyAccounts. An unknown password leaves the
     * list unchanged.
     */
    fun selectPasswordGroup(password: String) {
        passwordGroups[password]?.let {
            keyAccounts.clear()
            keyAccounts.addAll(it)
        }
    }

    /**
     * Copies the accounts with this score into scoreAccounts. A score with no group leaves the
     * list unchanged.
     */
    fun selectScoreGroup(score: Int) {
        scoreGroups[score]?.let {
            scoreAccounts.clear()
            scoreAccounts.addAll(it)
        }
    }

    /**
     * Results reach the UI only through the LiveData fields, so the subscriber itself does nothing
     * and errors go to ErrorConsumer3.
     */
    fun analyze(force: Boolean = false) {
        if (!started || force) {
            started = true
            LogUtils.logWithTag("SecurityAnalysisVM", "analyzeAsync")
            addDisposable(
                Observable.just(0)
                    .map {
                        this.loadStartTime = System.currentTimeMillis()
                        DataCenter.getLoginAccountDao().all
                            .also { logElapsed("数据加载") }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map({ analyzeAccounts(it) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, ErrorConsumer3())
            )
        }
    }
}
