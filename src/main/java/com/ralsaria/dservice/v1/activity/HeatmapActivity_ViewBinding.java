/*
 * Looks up HeatmapActivity's views by id in source and assigns them to its package-visible fields.
 * It also routes clicks on up and down to onViewClicked through a debouncing listener. unbind
 * undoes this: it nulls the fields, removes both click listeners and clears target. As a result, a
 * second unbind call throws IllegalStateException.
 */
package com.ralsaria.dservice.v1.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.amap.api.maps.MapView;
import com.ralsaria.dservice.v1.R;
import com.warkiz.widget.IndicatorSeekBar;

public class HeatmapActivity_ViewBinding<T extends HeatmapActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listeners from the same views.
   */
  private View upView;

  private View downView;

  public HeatmapActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.map = finder.findRequiredViewAsType(source, R.id.heat_map, "field 'map'", MapView.class);
    view = finder.findRequiredView(source, R.id.up, "field 'up' and method 'onViewClicked'");
    target.up = finder.castView(view, R.id.up, "field 'up'", TextView.class);
    upView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, which limits
    // back-to-back ad checks and queries from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.down, "field 'down' and method 'onViewClicked'");
    target.down = finder.castView(view, R.id.down, "field 'down'", TextView.class);
    downView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.advertisement = finder.findRequiredViewAsType(source, R.id.advertisement, "field 'advertisement'", RelativeLayout.class);
    target.indicatorSeekBar = finder.findRequiredViewAsType(source, R.id.IndicatorSeekBar, "field 'indicatorSeekBar'", IndicatorSeekBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.map = null;
    target.up = null;
    target.down = null;
    target.advertisement = null;
    target.indicatorSeekBar = null;

    upView.setOnClickListener(null);
    upView = null;
    downView.setOnClickListener(null);
    downView = null;

    this.target = null;
  }
}
