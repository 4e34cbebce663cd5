/*
 * View model holding the stored PIN list and a single PIN code generator. The list loads lazily
 * from the PIN repository on the first request and is published through a live data value. The
 * generator is built once from a period of 30, a shared ticker and the PIN list. It can then be
 * paused, resumed or asked for codes until clearDisposables stops it and drops it.
 */
package com.cn.telbetec.denglu.auth;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.arch.DiffLiveData;
import com.cn.zenlenix.arch.RxViewModel;
import com.cn.telbetec.denglu.common.ErrorHandler;
import com.cn.telbetec.denglu.data.db.PinDbRepository;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.entity.PINEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class OtpAuthVM extends RxViewModel {
    private DiffLiveData<List<PINEntity>> pins = new DiffLiveData<>();
    private PinGenerator generator;
    private PinTicker ticker = new PinTicker();
    private final PinPeriod period = new PinPeriod(30L);

    private void loadPins() {
        // The lambda ignores the user id it receives and returns getAllPins(); results are set
        // into pins, and failures go to ErrorHandler.
        addDisposable(
                io.reactivex.g.a(UserManager.getInstance().getCurrentUser().getUserId())
                        .b(myUserId -> PinDbRepository.getInstance().getAllPins())
                        .b(io.reactivex.f.b_2.b())
                        .a(AndroidSchedulers.mainThread())
                        .a(
                                list -> pins.setValue(list),
                                new ErrorHandler()
                        )
        );
    }

    public DiffLiveData<List<PINEntity>> getPins() {
        // Until a value is set, each call starts another load.
        if (pins.getValue() == null) {
            loadPins();
        }
        return pins;
    }

    public void pauseUpdates() {
        if (generator != null) {
            generator.pause();
        }
    }

    public void resumeUpdates() {
        if (generator != null) {
            generator.resume();
        }
    }

    @Nullable
    public String getCurrentCode(@NonNull PINEntity pin) {
        // Returns null before startGenerator or after clearDisposables.
        if (generator != null) {
            return generator.getCode(pin);
        }
        return null;
    }

    /**
     * 创建Pin生成器（已存在时不重复创建）
     *
     * @param pins    需要生成动态口令的Pin
     * @param handler 传给生成器的Handler
     */
    public void startGenerator(@NonNull List<PINEntity> pins, @NonNull Handler handler) {
        // A new list and handler take effect only after clearDisposables has dropped the old
        // generator.
        if (generator == null) {
            generator = new PinGenerator(period, ticker, pins, handler);
        }
    }

    public void clearDisposables() {
        if (generator != null) {
            generator.stop();
        }
        generator = null;
    }
}
