/*
 * Supplies the ID-verification dialog: it inflates R.layout.dialog_id_verify and then returns the
 * default dialog built by DialogFragment.
 */
package com.cn.telbetec.denglu.ui.wisbx

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.cn.telbetec.denglu.R

class IDVerifyFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        LayoutInflater.from(context).inflate(R.layout.dialog_id_verify, null)
        return super.onCreateDialog(savedInstanceState)
    }
}
