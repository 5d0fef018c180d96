/*
 * Connects MainActivity to its layout: ten views are stored in the activity's fields, and twelve
 * buttons get click listeners that call the matching handler methods. Each button is also kept in
 * a field of this class so unbind can remove its listener. The one-argument constructor searches
 * the window's decor view. unbind clears the target first and throws on a second call, so it can
 * run only once.
 */
package com.ixravan.command.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravan.command.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * The button fields hold the clickable views only so unbind can detach their listeners.
   */
  private View view7f090054;

  private View view7f090059;

  private View view7f09005f;

  private View view7f09004e;

  private View view7f09004b;

  private View view7f09005b;

  private View view7f090061;

  private View view7f090053;

  private View view7f09006e;

  private View view7f090056;

  private View view7f09006d;

  private View view7f09005e;

  /**
   * Uses the activity's whole window as the search root for every id below.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target is final because the anonymous click listeners below capture it.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each button; its value is copied into the matching field before the next lookup.
    View view;
    // These ten lookups fill the activity's fields and throw if a view is missing or has a
    // different type.
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_connect_status, "field 'tvConnectStatus'", TextView.class);
    target.tvAppVersionName = Utils.findRequiredViewAsType(source, R.id.tv_app_version_name, "field 'tvAppVersionName'", TextView.class);
    target.ivLeftLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo_left, "field 'ivLeftLogo'", ImageView.class);
    target.ivRightLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo_right, "field 'ivRightLogo'", ImageView.class);
    target.lvCallLogs = Utils.findRequiredViewAsType(source, R.id.lv_call_logs, "field 'lvCallLogs'", ListView.class);
    target.lvTelSeats = Utils.findRequiredViewAsType(source, R.id.lv_tel_seats, "field 'lvTelSeats'", ListView.class);
    target.callLogLayout = Utils.findRequiredViewAsType(source, R.id.ll_call_logs, "field 'callLogLayout'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    // The quoted method name appears in the error thrown when the button is missing.
    view = Utils.findRequiredView(source, R.id.btn_control_panel, "method 'onControlPanelClick'");
    view7f090054 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before doClick forwards to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onControlPanelClick();
      }
    });
    // The group button calls onGroupClick.
    view = Utils.findRequiredView(source, R.id.btn_group, "method 'onGroupClick'");
    view7f090059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClick();
      }
    });
    // The meeting room button calls onMeetingRoomClick.
    view = Utils.findRequiredView(source, R.id.btn_meeting_room, "method 'onMeetingRoomClick'");
    view7f09005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeetingRoomClick();
      }
    });
    // The broadcast task button calls onBroadcastTaskClick.
    view = Utils.findRequiredView(source, R.id.btn_broadcast_task, "method 'onBroadcastTaskClick'");
    view7f09004e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBroadcastTaskClick();
      }
    });
    // The alarm button calls onAlarmClick.
    view = Utils.findRequiredView(source, R.id.btn_alarm, "method 'onAlarmClick'");
    view7f09004b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlarmClick();
      }
    });
    // The line-up notice button calls onLineupNoticeClick.
    view = Utils.findRequiredView(source, R.id.btn_line_up_notice, "method 'onLineupNoticeClick'");
    view7f09005b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLineupNoticeClick();
      }
    });
    // The pre-plan button calls onPrePlanClick.
    view = Utils.findRequiredView(source, R.id.btn_pre_plan, "method 'onPrePlanClick'");
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrePlanClick();
      }
    });
    // The contacts button calls onContactsClick.
    view = Utils.findRequiredView(source, R.id.btn_contacts, "method 'onContactsClick'");
    view7f090053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactsClick();
      }
    });
    // The video button calls onVideoClick.
    view = Utils.findRequiredView(source, R.id.btn_video, "method 'onVideoClick'");
    view7f09006e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClick();
      }
    });
    // The device map button calls onMapClick.
    view = Utils.findRequiredView(source, R.id.btn_device_map, "method 'onMapClick'");
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapClick();
      }
    });
    // The unattended operation button calls onUnattendedOperationClick.
    view = Utils.findRequiredView(source, R.id.btn_unattended_operation, "method 'onUnattendedOperationClick'");
    view7f09006d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnattendedOperationClick();
      }
    });
    // The manage system button calls onManageSystemClick; it is the last of the twelve buttons.
    view = Utils.findRequiredView(source, R.id.btn_manage_system, "method 'onManageSystemClick'");
    view7f09005e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManageSystemClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws because the target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields releases the activity's references to them.
    target.tvCurrentTime = null;
    target.tvAccount = null;
    target.tvConnectStatus = null;
    target.tvAppVersionName = null;
    target.ivLeftLogo = null;
    target.ivRightLogo = null;
    target.lvCallLogs = null;
    target.lvTelSeats = null;
    target.callLogLayout = null;
    target.radioGroup = null;

    // Removing each listener stops the buttons from calling into the activity after unbind; each
    // field is then nulled.
    view7f090054.setOnClickListener(null);
    view7f090054 = null;
    view7f090059.setOnClickListener(null);
    view7f090059 = null;
    view7f09005f.setOnClickListener(null);
    view7f09005f = null;
    view7f09004e.setOnClickListener(null);
    view7f09004e = null;
    view7f09004b.setOnClickListener(null);
    view7f09004b = null;
    view7f09005b.setOnClickListener(null);
    view7f09005b = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090053.setOnClickListener(null);
    view7f090053 = null;
    view7f09006e.setOnClickListener(null);
    view7f09006e = null;
    view7f090056.setOnClickListener(null);
    view7f090056 = null;
    view7f09006d.setOnClickListener(null);
    view7f09006d = null;
    view7f09005e.setOnClickListener(null);
    view7f09005e = null;
  }
}
