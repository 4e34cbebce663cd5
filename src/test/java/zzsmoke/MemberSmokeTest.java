package zzsmoke;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.MemberInfo;
import com.cn.telbetec.denglu.ui.member.CouponActivity;
import com.cn.telbetec.denglu.ui.privacy.DemoForLeakInfoAT;
import com.cn.telbetec.denglu.ui.privacy.PrivacyCtIdAT;
import com.cn.telbetec.denglu.widget.MemberCardView;
import com.cn.telbetec.denglu.widget.PayWayItemView;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberSmokeTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        MMKV.initialize(app);
    }

    @Test
    public void coupon() {
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        TabLayout t = a.findViewById(R.id.tabLayout_coupon);
        assertEquals(3, t.getTabCount());
        ViewPager p = a.findViewById(R.id.viewPager);
        assertEquals(3, p.getAdapter().getCount());
    }

    @Test
    public void layouts() {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        View pay = LayoutInflater.from(ctx).inflate(R.layout.activity_pay, null);
        PayWayItemView wx = pay.findViewById(R.id.wxPayView);
        assertTrue(wx.isChecked());
        View member = LayoutInflater.from(ctx).inflate(R.layout.activity_member, null);
        MemberCardView card = member.findViewById(R.id.view_member_card);
        MemberInfo info = new MemberInfo();
        info.memberType = 1; info.memberPoint = 250; info.inviteCode = "ABCD1234"; info.expireDate = "2030/01/01";
        card.setData(info);
        assertEquals("250", ((TextView) card.findViewById(R.id.points_view)).getText().toString());
        for (int l : new int[]{R.layout.a_share_to, R.layout.a_share_controller, R.layout.frag_share_list, R.layout.item_list_share_account,
                R.layout.dialog_member_agree, R.layout.dialog_member_intercept, R.layout.dialog_month_picker, R.layout.dialog_redeem,
                R.layout.activity_privacy_authorization, R.layout.at_privacy_manager, R.layout.item_privacy_certificate, R.layout.dialog_share_guide}) {
            assertNotNull(LayoutInflater.from(ctx).inflate(l, null));
        }
    }

    @Test
    public void privacy() {
        Robolectric.buildActivity(PrivacyCtIdAT.class).setup().get().findViewById(R.id.btn_confirm).performClick();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DemoForLeakInfoAT.class).putExtra("name", "n").putExtra("origin", "o");
        DemoForLeakInfoAT d = Robolectric.buildActivity(DemoForLeakInfoAT.class, i).setup().get();
        d.findViewById(R.id.demo_for_leak_auth).performClick();
        ShadowLooper.idleMainLooper();
    }
}
