/*
 * Declares an Android AutofillService, the system-bound service that receives autofill fill and
 * save requests. It is marked with @TargetApi(26), the API level where the autofill framework and
 * these callbacks exist.
 */
package com.cn.telbetec.denglu.autofill;

import android.annotation.TargetApi;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillRequest;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;

import androidx.annotation.NonNull;

@TargetApi(26)
public class MyAutofillService extends AutofillService {

    @Override
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal, @NonNull FillCallback callback) {

    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {

    }
}
