/*
 * Connects a RechargeActivity's view fields to views looked up by id under a root view, and sends
 * clicks on the pay button to the activity's onViewClicked. The one-argument constructor uses the
 * window's decor view as that root. The two-argument constructor finds each required view and
 * casts it to the field's type. unbind undoes all of this: it nulls every field, detaches the
 * click listener, and can run only once per binding.
 */
package com.pellerex.zoobii.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.view.NoScrollListView;

public class RechargeActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, so a null value means the bindings have already
     * been cleared.
     */
    private RechargeActivity target;

    /**
     * Keeps the pay button view so unbind can remove the click listener it was given.
     */
    private View view2131230949;

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
        this.target = target;

        View view;
        target.listViewBasic = Utils.findRequiredViewAsType(source, R.id.listView_basic, "field 'listViewBasic'", NoScrollListView.class);
        target.llBasicPackage = Utils.findRequiredViewAsType(source, R.id.ll_basic_package, "field 'llBasicPackage'", LinearLayout.class);
        target.listViewFlow = Utils.findRequiredViewAsType(source, R.id.listView_flow, "field 'listViewFlow'", NoScrollListView.class);
        target.rlFlow = Utils.findRequiredViewAsType(source, R.id.rl_flow, "field 'rlFlow'", RelativeLayout.class);
        target.listViewSms = Utils.findRequiredViewAsType(source, R.id.listView_sms, "field 'listViewSms'", NoScrollListView.class);
        target.rlSms = Utils.findRequiredViewAsType(source, R.id.rl_sms, "field 'rlSms'", RelativeLayout.class);
        target.listViewPayType = Utils.findRequiredViewAsType(source, R.id.listView_pay_type, "field 'listViewPayType'", NoScrollListView.class);
        target.tvSimCno = Utils.findRequiredViewAsType(source, R.id.tv_sim_cno, "field 'tvSimCno'", TextView.class);
        // Looked up once and used both to fill btnPay and as the click source, so the field and
        // the listener refer to the same view.
        view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onViewClicked'");
        target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
        view2131230949 = view;
        // ButterKnife's debouncing listener ignores a second click that arrives right after the
        // first, so a double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvBasicHint = Utils.findRequiredViewAsType(source, R.id.tv_basic_hint, "field 'tvBasicHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeActivity target = this.target;
        // A second unbind call fails here instead of running the clearing steps again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listViewBasic = null;
        target.llBasicPackage = null;
        target.listViewFlow = null;
        target.rlFlow = null;
        target.listViewSms = null;
        target.rlSms = null;
        target.listViewPayType = null;
        target.tvSimCno = null;
        target.btnPay = null;
        target.tvBasicHint = null;

        // Removing the listener drops the anonymous listener's reference to target, so the
        // activity is no longer reachable through the button.
        view2131230949.setOnClickListener(null);
        view2131230949 = null;
    }
}
