/*
 * Holds the current member's info and derives values from it; each getter returns a neutral value
 * while memberInfo is null, and memberInfoLiveData is declared for publishing it.
 */
package com.cn.telbetec.denglu.ui.member;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cn.telbetec.denglu.entity.MemberInfo;

import base.BaseViewModel;

public class MemberInfoViewModel extends BaseViewModel {

    MemberInfo memberInfo;
    /** Set once member info has been read, even when it was null. */
    boolean loaded;
    MutableLiveData<MemberInfo> memberInfoLiveData = new MutableLiveData<>();

    boolean isSameMember(@NonNull MemberInfo memberInfo) {
        if (this.memberInfo == null) {
            return false;
        }
        return this.memberInfo.equals(memberInfo);
    }

    /**
     * Returns 0 with no info, -1 for memberType 3, and otherwise memberPoint / 100 with integer
     * division, so 250 points gives level 2 and 99 gives 0.
     */
    int getMemberLevel() {
        if (memberInfo == null) {
            return 0;
        }
        if (memberInfo.memberType == 3) {
            return -1;
        }
        return memberInfo.memberPoint / 100;
    }

    @Nullable
    String getInviteCode() {
        if (memberInfo == null) {
            return null;
        }
        return memberInfo.inviteCode;
    }

}
