/*
 * Adapts a list of MyMenu items to rows of the given layout; convert writes each item's name into
 * item_menu_name and its icon resource id into item_menu_icon.
 */
package com.ralsaria.dservice.v1.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.entity.MyMenu;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MyMenu, BaseViewHolder> {

    public MenuAdapter(int layoutResId, List<MyMenu> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyMenu item) {
        holder.setText(R.id.item_menu_name, item.getName());
        holder.setImageResource(R.id.item_menu_icon, item.getIcon());
    }
}
