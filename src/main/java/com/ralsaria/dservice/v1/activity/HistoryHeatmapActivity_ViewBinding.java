/*
 * Fills the activity's annotated view fields by looking up each id in source, and routes clicks on
 * date, time, up and down to onViewClicked. Those four views are also kept in fields here, so
 * unbind can remove their listeners later. unbind sets every bound field of the activity to null,
 * then clears target, so a second call throws IllegalStateException.
 */
package com.ralsaria.dservice.v1.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.amap.api.maps.MapView;
import com.ralsaria.dservice.v1.R;
import com.warkiz.widget.IndicatorSeekBar;

public class HistoryHeatmapActivity_ViewBinding<T extends HistoryHeatmapActivity> implements Unbinder {
  protected T target;

  private View dateClickView;

  private View timeClickView;

  private View upClickView;

  private View downClickView;

  @UiThread
  public HistoryHeatmapActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // The description string names the field, so the finder's error message shows which binding
    // failed.
    target.map = finder.findRequiredViewAsType(source, R.id.heat_map, "field 'map'", MapView.class);
    target.advertisement = finder.findRequiredViewAsType(source, R.id.advertisement, "field 'advertisement'", RelativeLayout.class);
    View view;
    // One lookup serves both the field and the click handler; castView then checks the type of the
    // view.
    view = finder.findRequiredView(source, R.id.date, "field 'date' and method 'onViewClicked'");
    target.date = finder.castView(view, R.id.date, "field 'date'", TextView.class);
    dateClickView = view;
    // Debounces repeated clicks before passing the clicked view to onViewClicked, which switches
    // on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time, "field 'time' and method 'onViewClicked'");
    target.time = finder.castView(view, R.id.time, "field 'time'", TextView.class);
    timeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.datepicker = finder.findRequiredViewAsType(source, R.id.datepicker, "field 'datepicker'", DatePicker.class);
    target.timepicker = finder.findRequiredViewAsType(source, R.id.timepicker, "field 'timepicker'", TimePicker.class);
    target.indicatorSeekBar = finder.findRequiredViewAsType(source, R.id.IndicatorSeekBar, "field 'indicatorSeekBar'", IndicatorSeekBar.class);
    view = finder.findRequiredView(source, R.id.up, "field 'up' and method 'onViewClicked'");
    target.up = finder.castView(view, R.id.up, "field 'up'", TextView.class);
    upClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.down, "field 'down' and method 'onViewClicked'");
    target.down = finder.castView(view, R.id.down, "field 'down'", TextView.class);
    downClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.map = null;
    target.advertisement = null;
    target.date = null;
    target.time = null;
    target.datepicker = null;
    target.timepicker = null;
    target.indicatorSeekBar = null;
    target.up = null;
    target.down = null;

    // Removing the listeners stops these views from keeping a reference to the activity after
    // unbinding.
    dateClickView.setOnClickListener(null);
    dateClickView = null;
    timeClickView.setOnClickListener(null);
    timeClickView = null;
    upClickView.setOnClickListener(null);
    upClickView = null;
    downClickView.setOnClickListener(null);
    downClickView = null;

    // Clearing target last makes a later unbind throw.
    this.target = null;
  }
}
