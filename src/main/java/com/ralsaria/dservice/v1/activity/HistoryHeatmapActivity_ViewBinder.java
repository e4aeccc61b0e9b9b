/*
 * Passes the activity, finder and source to HistoryHeatmapActivity_ViewBinding, which does all
 * view lookups and click wiring.
 */
package com.ralsaria.dservice.v1.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HistoryHeatmapActivity_ViewBinder implements ViewBinder<HistoryHeatmapActivity> {
  @Override
  public Unbinder bind(Finder finder, HistoryHeatmapActivity target, Object source) {
    return new HistoryHeatmapActivity_ViewBinding<>(target, finder, source);
  }
}
