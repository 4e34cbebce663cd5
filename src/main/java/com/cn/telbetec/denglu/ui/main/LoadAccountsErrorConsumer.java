/*
 * An error consumer for the account load that, besides the base handling, sets
 * MainActivityVM.state to 2.
 */
package com.cn.telbetec.denglu.ui.main;

import rx.ErrorConsumer3;

/**
 * The older account list's load error: shown as a toast, and the load counts as over (state 2).
 */
class LoadAccountsErrorConsumer extends ErrorConsumer3 {
    LoadAccountsErrorConsumer(MainActivityVM viewModel) {
        super(true, message -> viewModel.state.setValue(2));
    }
}
