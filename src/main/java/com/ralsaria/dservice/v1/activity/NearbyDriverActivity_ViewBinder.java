/*
 * Lets ButterKnife bind NearbyDriverActivity: bind returns a new NearbyDriverActivity_ViewBinding
 * for the target, which also serves as its Unbinder.
 */
package com.ralsaria.dservice.v1.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NearbyDriverActivity_ViewBinder implements ViewBinder<NearbyDriverActivity> {
    @Override
    public Unbinder bind(Finder finder, NearbyDriverActivity target, Object source) {
        return new NearbyDriverActivity_ViewBinding<>(target, finder, source);
    }
}
