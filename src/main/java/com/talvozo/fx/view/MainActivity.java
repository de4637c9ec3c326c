/*
 * Hosts the app's five-page ViewPager and its bar of five tab radio buttons, keeping the shown
 * page and the highlighted tab in step. onCreate starts the push service, reads the shopping-cart
 * count from MyDatabase for the badge, builds the pages and registers two broadcast receivers,
 * then attaches the swipe listener. Tab taps and swipes both go through onClick, which records
 * currentPageIndex, sets pressed and normal backgrounds and moves the pager. Broadcasts can switch
 * pages through showFragment or refresh the cart badge. The receivers registered in init are
 * unregistered in onDestroy, and a second back press within two seconds ends the process.
 */
package com.talvozo.fx.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.talvozo.fx.R;
import com.talvozo.fx.adapter.FragmentAdapter;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.Utils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The TAB_ constants are pager positions and must match the order in which initView adds the
     * fragments: 0 home, 1 all, 2 new, 3 shop, 4 my.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_All = 1;
    public static final int TAB_NEW = 2;
    public static final int TAB_SHOP = 3;
    public static final int TAB_MY = 4;
    /**
     * Starts at 0 (TAB_HOME), so the pager opens on the home page; onClick is the only place that
     * changes it.
     */
    private int currentPageIndex;
    private TextView tv_count;
    private ViewPager viewPager;
    public RadioButton main_tab_home, main_tab_new, main_tab_shop,
            main_tab_my, main_tab_all;
    private showFragmentReceiver receiver;
    private showShopCountReceiver receiver1;
    /**
     * Last cart count read from MyDatabase; initView and showShopCountReceiver both write it
     * before updating tv_count.
     */
    private int count;
    private MyDatabase db;
    /**
     * Sized 4 but never filled or read here; the tabs are handled through the five tab fields
     * instead.
     */
    private RadioButton[] buttons = new RadioButton[4];
    private SensorManager sensorManager;
    private Sensor mSensor;
    private ShopFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new MyDatabase(this);
        // initView must run before addListener, because addListener uses viewPager, which initView
        // assigns; the other order would hit a null viewPager.
        initWithApiKey();
        initView();
        addListener();
    }

    /**
     * Reads the api_key value from the app's meta-data through Utils.getMetaValue and passes it to
     * PushManager.startWork with the application context.
     */
    private void initWithApiKey() {
        PushManager.startWork(getApplicationContext(),
        0, Utils.getMetaValue(this, "api_key"));
    }

    private void initView() {
        count = db.getShoplist();
        db.close();
        tv_count = (TextView) findViewById(R.id.tv_shopcar_count);
        // The badge is only made visible for a nonzero count, for example 3 shows "3"; with 0 it
        // keeps the visibility the layout gives it.
        if (count != 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + count);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
        main_tab_new = (RadioButton) findViewById(R.id.main_tab_new);
        main_tab_shop = (RadioButton) findViewById(R.id.main_tab_shop);
        main_tab_my = (RadioButton) findViewById(R.id.main_tab_my);
        main_tab_all = (RadioButton) findViewById(R.id.main_tab_all);
        main_tab_home.setOnClickListener(this);
        main_tab_new.setOnClickListener(this);
        main_tab_shop.setOnClickListener(this);
        main_tab_my.setOnClickListener(this);
        main_tab_all.setOnClickListener(this);
        // The order of this list fixes the page indices that the TAB_ constants, onClick and the
        // tab array in onPageSelected all rely on.
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(new HomeFragment());
        list.add(new AllFragment());
        list.add(new NewFragment());
        list.add(new ShopFragment());
        list.add(new MyFragment());
        FragmentAdapter adapter = new FragmentAdapter(
                getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPageIndex);
        // A limit equal to the page count (5) keeps every page's fragment view alive once created,
        // so swiping away does not destroy a page's view or the receivers it registers.
        viewPager.setOffscreenPageLimit(list.size());
        init();
    }

    /**
     * Registers the page-switch and cart-count receivers on this activity; onDestroy unregisters
     * both, so they live for the activity's whole lifetime.
     */
    private void init() {
        receiver = new showFragmentReceiver();
        IntentFilter filter = new IntentFilter("com.talvozo.fxiang.showfragment");
        this.registerReceiver(receiver, filter);
        receiver1 = new showShopCountReceiver();
        IntentFilter filter1 = new IntentFilter(
                "com.talvozo.fxiang.showshopcount");
        this.registerReceiver(receiver1, filter1);
    }

    private void addListener() {
        // 设置ViewPager的滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The id is the new page position, and the array order matches the fragment list, so
            // it picks that page's tab; onClick then sets the pager to the page it is already on.
            @Override
            public void onPageSelected(int id) {
                // A swipe marks the page's tab as a tap on it does.
                onClick(new View[] { main_tab_home, main_tab_all, main_tab_new, main_tab_shop, main_tab_my }[id]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Each branch marks one tab with its pressed drawable and the other four with normal ones,
     * then the shared setCurrentItem below moves the pager. A view with any other id falls to
     * default, which leaves currentPageIndex as it was, so the pager is sent back to the last
     * selected page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                currentPageIndex = TAB_HOME;
                main_tab_home
                        .setBackgroundResource(R.drawable.menubar_home_pressed);
                main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
                main_tab_shop
                        .setBackgroundResource(R.drawable.menubar_shopping_normal);
                main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
                main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);

                break;
            case R.id.main_tab_all:
                currentPageIndex = TAB_All;
                main_tab_all
                        .setBackgroundResource(R.drawable.menubar_all_pressed);
                main_tab_home
                        .setBackgroundResource(R.drawable.menubar_home_normal);
                main_tab_shop
                        .setBackgroundResource(R.drawable.menubar_shopping_normal);
                main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
                main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
                break;
            case R.id.main_tab_new:
                currentPageIndex = TAB_NEW;
                main_tab_new
                        .setBackgroundResource(R.drawable.menubar_new_pressed);
                main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
                main_tab_home
                        .setBackgroundResource(R.drawable.menubar_home_normal);
                main_tab_shop
                        .setBackgroundResource(R.drawable.menubar_shopping_normal);
                main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
                break;
            case R.id.main_tab_shop:
                currentPageIndex = TAB_SHOP;
                main_tab_shop
                        .setBackgroundResource(R.drawable.menubar_shopping_pressed);
                main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
                main_tab_home
                        .setBackgroundResource(R.drawable.menubar_home_normal);
                main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
                main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
                break;
            case R.id.main_tab_my:
                currentPageIndex = TAB_MY;
                main_tab_my.setBackgroundResource(R.drawable.menubar_my_pressed);
                main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
                main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
                main_tab_home
                        .setBackgroundResource(R.drawable.menubar_home_normal);
                main_tab_shop
                        .setBackgroundResource(R.drawable.menubar_shopping_normal);
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(currentPageIndex);
    }

    /**
     * Both receivers come from init, which initView calls in onCreate, so they are registered by
     * the time this runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(receiver1);
    }

    class showFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "id" extra falls back to 0, which opens the home page.
            int id = intent.getIntExtra("id", 0);
            showFragment(id);
        }
    }

    /**
     * On each broadcast it rereads the count from the database: 0 hides the badge with GONE, so it
     * takes no space; any other value shows it, for example 2 shows "2".
     */
    class showShopCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            count = db.getShoplist();
            db.close();
            if (count == 0) {
                tv_count.setVisibility(View.GONE);
            } else {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("" + count);
            }
        }
    }

    private void showFragment(int id) {
        // Only TAB_HOME, TAB_NEW and TAB_SHOP update the tab backgrounds; other ids just move the
        // pager without touching the tabs.
        if (id == TAB_NEW) {
            main_tab_new.setBackgroundResource(R.drawable.menubar_new_pressed);
            main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
            main_tab_home
                    .setBackgroundResource(R.drawable.menubar_home_normal);
            main_tab_shop
                    .setBackgroundResource(R.drawable.menubar_shopping_normal);
            main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
        } else if (id == TAB_SHOP) {
            main_tab_shop
                    .setBackgroundResource(R.drawable.menubar_shopping_pressed);
            main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
            main_tab_home
                    .setBackgroundResource(R.drawable.menubar_home_normal);
            main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
            main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
        } else if (id == TAB_HOME) {
            main_tab_shop
                    .setBackgroundResource(R.drawable.menubar_shopping_normal);
            main_tab_all.setBackgroundResource(R.drawable.menubar_all_normal);
            main_tab_home
                    .setBackgroundResource(R.drawable.menubar_home_pressed);
            main_tab_new.setBackgroundResource(R.drawable.menubar_new_normal);
            main_tab_my.setBackgroundResource(R.drawable.menubar_my_normal);
        }
        // When id differs from the current page, the pager's onPageSelected runs onClick, which
        // also records currentPageIndex and sets the tab backgrounds for that page.
        viewPager.setCurrentItem(id);
    }

    /**
     * Time of the last back press that showed the toast; because it starts at 0, the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // For example, a press at 10000 ms stores that time. A press at 11500 ms (1500 ms
            // later, not over 2000) exits, while one at 12500 ms shows the toast again and starts
            // a new window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
            	System.exit(0);
                finish();
            }
            // The back key-down is not passed to super, so the activity's default back handling
            // does not run for it.
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

}
