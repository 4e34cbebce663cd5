/*
 * Shows login, custom and wallet accounts in one list by delegating to three existing adapters.
 * Positions form consecutive blocks, logins first, then custom, then wallet, sized by the counts
 * in filterResult. Each block's position is shifted back to start at zero before the matching
 * adapter binds it.
 */
package com.cn.telbetec.denglu.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.ui.account.search.SearchAccountVM

class MergedAccountAdapter(
        private val loginAdapter: AccountLoginAdapter,
        private val customAdapter: CustomAccountAdapter,
        private val walletAdapter: WalletListAdapter,
        private val filterResult: SearchAccountVM.ResultCounts
) : BaseItemAdapter<RecyclerView.ViewHolder>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> loginAdapter.createItemViewHolder(parent, viewType)
            1 -> customAdapter.createItemViewHolder(parent, viewType)
            2 -> walletAdapter.createItemViewHolder(parent, viewType)
            else -> throw IllegalArgumentException("unSupport account type!")
        }
    }

    override fun getItemCount(): Int {
        // The total comes from results, so it must equal the three counts added together for the
        // wallet block to end on a valid item.
        return filterResult.results.size
    }

    override fun getItemViewType(position: Int): Int {
        // With loginCount 3 and customCount 2, positions 0–2 are type 0, 3–4 type 1 and 5 onward
        // type 2; position 4 binds custom item 1.
        return if (position < filterResult.loginCount) {
            0
        } else if (position < filterResult.customCount + filterResult.loginCount) {
            1
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> loginAdapter.onBindViewHolder(holder as AccountLoginAdapter.AccountViewHolder, position)
            1 -> customAdapter.onBindViewHolder(holder as CustomAccountAdapter.CustomAccountViewHolder, position - filterResult.loginCount)
            2 -> walletAdapter.onBindViewHolder(holder as WalletListAdapter.WalletViewHolder, position - filterResult.loginCount - filterResult.customCount)
        }
    }
}
