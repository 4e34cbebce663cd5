/*
 * Builds a fixed set of member feature entries from a string array resource, pairing each name
 * with an icon by index, and routes taps by position. Clicks pass through the item click listener
 * set in the constructor to handleClick. That method opens BackupCloudAT2, opens one of two guide
 * pages through WebPageActivity, or shows a toast saying the function is unavailable.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.MemberFunction;
import com.cn.telbetec.denglu.ui.backup.BackupCloudAT2;
import com.cn.telbetec.denglu.widget.MemberFunView;

import app.util.AppContextHolder;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberFunctionAdapter
        extends BaseItemAdapter<MemberFunctionAdapter.MemberFunctionViewHolder> {
    /**
     * Icons are matched to names by index, so the string array must have at most five entries or
     * the constructor throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] iconResIds = {
            R.drawable.ic_sync_buy,
            R.drawable.ic_account_share_buy,
            R.drawable.ic_otp_buy,
            R.drawable.ic_mine_personal,
            R.drawable.ic_selected};

    private final List<MemberFunction> functions = new ArrayList<>();

    public MemberFunctionAdapter(Activity activity) {
        String[] functionNames = activity.getResources().getStringArray(R.array.member_functions);
        for (int i = 0; i < functionNames.length; i++) {
            MemberFunction function = new MemberFunction();
            function.functionName = functionNames[i];
            function.iconRes = iconResIds[i];
            functions.add(function);
        }
        // The lambda captures the activity passed here, so the adapter holds that activity for as
        // long as the adapter lives.
        setOnItemClickListener(((v, position) -> handleClick(activity, v, position)));
    }

    private void handleClick(Activity activity, View v, int position) {
        // Cases follow the order of the string array, so reordering that resource changes what
        // each tap does. Position 4 and above match no case and do nothing.
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, BackupCloudAT2.class));
                break;
            case 1:
                // The item's name is passed together with a fixed guide page address. The context
                // used is the one from AppContextHolder, not the activity.
                WebPageActivity.start(AppContextHolder.getContext(), functions.get(position).functionName,
                        "https://www.vendor-site.example/account_share_guide.html");
                break;
            case 2:
                ToastUtils.show(R.string.function_unavailable);
                break;
            case 3:
                WebPageActivity.start(AppContextHolder.getContext(), functions.get(position).functionName,
                        "https://www.vendor-site.example/webdav_guide.html");
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MemberFunctionViewHolder holder, int position) {
        MemberFunction function = functions.get(position);
        holder.funView.setFunName(function.functionName);
        holder.funView.setIcon(function.iconRes);
    }

    @NonNull
    @Override
    public MemberFunctionViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberFunctionViewHolder(new MemberFunView(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    static class MemberFunctionViewHolder extends RecyclerView.ViewHolder {

        MemberFunView funView;

        public MemberFunctionViewHolder(@NonNull MemberFunView itemView) {
            super(itemView);
            this.funView = itemView;
        }
    }
}
