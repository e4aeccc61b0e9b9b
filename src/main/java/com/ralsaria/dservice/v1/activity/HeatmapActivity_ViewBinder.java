/*
 * Returns a new HeatmapActivity_ViewBinding, which does the view lookups and click wiring for the
 * target.
 */
package com.ralsaria.dservice.v1.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HeatmapActivity_ViewBinder implements ViewBinder<HeatmapActivity> {
  @Override
  public Unbinder bind(Finder finder, HeatmapActivity target, Object source) {
    return new HeatmapActivity_ViewBinding<>(target, finder, source);
  }
}
