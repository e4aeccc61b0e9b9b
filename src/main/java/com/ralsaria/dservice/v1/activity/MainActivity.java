/*
 * Shows the menu that follows login as a two-column grid of five entries and routes each tap by
 * its position. initdata fills myMenu in a fixed order, and initRecyclerView gives that list to
 * MenuAdapter. The click switch depends on that same order: positions 0 to 3 open the four map
 * screens, and 4 logs out. Logging out clears the session values in App and AppUtils before it
 * returns to LoginActivity.
 */
package com.ralsaria.dservice.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralsaria.dservice.v1.App;
import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.adapter.MenuAdapter;
import com.ralsaria.dservice.v1.entity.MyMenu;
import com.ralsaria.dservice.v1.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private String TAG;
    MenuAdapter adapter;
    RecyclerView recyclerview;
    /**
     * The same list instance is handed to the adapter, so its order is the display order.
     */
    List<MyMenu> myMenu = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        TAG = getLocalClassName();

        initdata();
        initRecyclerView();
    }

    private void initdata() {
        // Clearing first keeps a repeated call from doubling the entries.
        myMenu.clear();
        MyMenu m1 = new MyMenu();
        m1.setName("热力图");
        m1.setIcon(R.mipmap.ic_launcher);
        MyMenu m2 = new MyMenu();
        m2.setName("附近司机");
        m2.setIcon(R.mipmap.ic_launcher);
        MyMenu m3 = new MyMenu();
        m3.setName("轨迹与接单视图");
        m3.setIcon(R.mipmap.ic_launcher);
        MyMenu m4 = new MyMenu();
        m4.setName("热力图历史数据");
        m4.setIcon(R.mipmap.ic_launcher);
        MyMenu m5 = new MyMenu();
        m5.setName("退出登录");
        m5.setIcon(R.mipmap.ic_launcher);

        myMenu.add(m1);
        myMenu.add(m2);
        myMenu.add(m3);
        myMenu.add(m4);
        myMenu.add(m5);
    }

    private void initRecyclerView() {
        adapter = new MenuAdapter(R.layout.item_menu,myMenu);
        // With two columns, the five items form three rows, and the last row holds only the logout
        // entry.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(adapter);
        adapter.setAnimationEnable(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                //item点击
                Intent i = null;
                // Cases follow the add order in initdata; reordering that list without changing
                // these cases would open the wrong screen.
                switch (position){
                    case 0:{
                        i = new Intent(MainActivity.this,HeatmapActivity.class);
                        startActivity(i);
                    }break;
                    case 1:{
                        i = new Intent(MainActivity.this,NearbyDriverActivity.class);
                        startActivity(i);
                    }break;
                    case 2:{
                        i = new Intent(MainActivity.this,TrajectoryActivity.class);
                        startActivity(i);
                    }break;
                    case 3:{
                        i = new Intent(MainActivity.this,HistoryHeatmapActivity.class);
                        startActivity(i);
                    }break;
                    case 4:{
                        // Clears the saved login state, cid, token and credentials before leaving.
                        AppUtils.saveLoginState(false);
                        App.setCid(null);
                        App.setToken(null);
                        AppUtils.saveUsername(null);
                        AppUtils.savePassword(null);
                        i = new Intent(MainActivity.this,LoginActivity.class);
                        // With CLEAR_TOP, any activities above an existing LoginActivity in this
                        // task are closed; finish closes this menu in either case.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }break;
                }
            }
        });
    }

}
