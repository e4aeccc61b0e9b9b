/*
 * Assigns NearbyDriverActivity's map and advertisement fields from views found by id in the
 * source, and clears them on unbind. The constructor does both lookups at once. unbind sets both
 * fields to null and drops the target, so a second unbind throws IllegalStateException.
 */
package com.ralsaria.dservice.v1.activity;

import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.amap.api.maps.MapView;
import com.ralsaria.dservice.v1.R;

public class NearbyDriverActivity_ViewBinding<T extends NearbyDriverActivity> implements Unbinder {
  protected T target;

  public NearbyDriverActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.map = finder.findRequiredViewAsType(source, R.id.heat_map, "field 'map'", MapView.class);
    target.advertisement = finder.findRequiredViewAsType(source, R.id.advertisement, "field 'advertisement'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.map = null;
    target.advertisement = null;

    this.target = null;
  }
}
