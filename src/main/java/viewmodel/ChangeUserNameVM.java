/*
 * A plain holder whose fields live as long as the ViewModel, so they survive configuration changes
 * of the screen that owns it.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import com.cn.telbetec.denglu.entity.CheckStatus;

/**
 * Keeps the account check of the change-user-name screen across re-creation, so the screen does
 * not ask the server again.
 */
public class ChangeUserNameVM extends ViewModel {
    /**
     * The screen sets this flag itself. Nothing here links it to checkStatus.
     */
    public boolean loaded;
    private CheckStatus checkStatus;

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}
