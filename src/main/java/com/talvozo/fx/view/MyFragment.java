/*
 * Shows the account page: the user's nickname, balance and avatar, read from SPUtil preferences,
 * plus rows and a recharge button that each open another activity. onCreate builds the image
 * loaders before onCreateView inflates the layout, wires the click listener, fills the header
 * through initShow and registers a receiver on the host activity. Each updatemy broadcast reruns
 * initShow, so the header follows changes to the stored user data, and onDestroyView unregisters
 * that receiver. The stored strings "0" and "null" are treated as missing values throughout.
 */
package com.talvozo.fx.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;

/**
 * 我的 fragment
 */
public class MyFragment extends Fragment {

    private LinearLayout ll_personal_data, ll_wlxx, ll_qdjl, ll_zjjl,
            ll_wlff, ll_grsd, ll_kfzx, ll_tg, ll_czjl;
    /**
     * Avatar loader whose default image is unlogin_user; initShow uses it to fill iv_head.
     */
    private LoadBitmap manager;
    private BitmapManager bmpManager;
    private ImageView iv_head;
    private TextView tv_money, tv_nickname;
    private Button btn_recharge;
    private LinearLayout ll_money;
    private updateDataReceiver receiver;

    /**
     * The receiver is registered here, once per created view, so the matching unregister is in
     * onDestroyView rather than onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main_my, container,
                false);
        initView(view);
        init();
        return view;
    }

    /**
     * Runs before onCreateView, so manager is ready when initShow first asks it to load the
     * avatar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new LoadBitmap(R.drawable.unlogin_user);
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.umeng_socialize_share_pic));
    }

    /**
     * Every row and the recharge button share the one listener, which dispatches on view id.
     * initShow runs last because it writes to the header views found above.
     */
    private void initView(View view) {
        tv_money = (TextView) view.findViewById(R.id.tv_usermoney);
        iv_head = (ImageView) view.findViewById(R.id.iv_my_head);
        ll_money = (LinearLayout) view.findViewById(R.id.ll_money);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        ll_personal_data = (LinearLayout) view
                .findViewById(R.id.ll_personal_data);
        ll_wlxx = (LinearLayout) view.findViewById(R.id.ll_personal_wlxx);
        ll_qdjl = (LinearLayout) view.findViewById(R.id.ll_personal_qdjl);
        ll_zjjl = (LinearLayout) view.findViewById(R.id.ll_personal_zjjl);
        ll_wlff = (LinearLayout) view.findViewById(R.id.ll_personal_wjdc);
        ll_grsd = (LinearLayout) view.findViewById(R.id.ll_personal_grsd);
        ll_kfzx = (LinearLayout) view.findViewById(R.id.ll_personal_kfzx);
        btn_recharge = (Button) view.findViewById(R.id.btn_recharge);
        ll_tg = (LinearLayout) view.findViewById(R.id.ll_personal_tg);
        ll_czjl = (LinearLayout) view.findViewById(R.id.ll_personal_czjl);
        ll_personal_data.setOnClickListener(listener);
        ll_wlxx.setOnClickListener(listener);
        ll_qdjl.setOnClickListener(listener);
        ll_zjjl.setOnClickListener(listener);
        ll_wlff.setOnClickListener(listener);
        ll_grsd.setOnClickListener(listener);
        ll_kfzx.setOnClickListener(listener);
        ll_tg.setOnClickListener(listener);
        ll_czjl.setOnClickListener(listener);
        btn_recharge.setOnClickListener(listener);
        initShow();
    }

    private void initShow() {
        String userPhone = SPUtil.instance.getUserPhone(getActivity());
        String userHeadIcon = SPUtil.instance.getUserHeadIcon(getActivity());
        // A phone of "0" means the account is not verified: the balance row is hidden and the
        // nickname slot shows the not-verified label. Otherwise the stored balance is shown, and a
        // nickname of "0" or "null" is replaced by the not-set label.
        if (userPhone.equals("0")) {
            ll_money.setVisibility(View.GONE);
            tv_nickname.setText("未认证");
        } else {
            ll_money.setVisibility(View.VISIBLE);
            tv_money.setText(SPUtil.instance.getUserMoney(getActivity()));
            String nickname = SPUtil.instance.getUserNickname(getActivity());
            if (nickname.equals("0") || nickname.equals("null")) {
                tv_nickname.setText("未设置");
            } else {
                tv_nickname.setText(nickname);
            }
        }
        // The avatar is only loaded when both the phone and the icon hold a value; otherwise
        // iv_head keeps whatever image it already had.
        if (!userPhone.equals("0") && !userPhone.equals("null")
                && !(userHeadIcon.equals("0"))
                && !(userHeadIcon.equals("null"))) {
            // An icon value without "http" is treated as a server path and prefixed with the shop
            // host, so "/img/a.jpg" becomes the host followed by "/img/a.jpg"; a full URL is used
            // as it is.
            if (!userHeadIcon.contains("http")) {
                manager.loadBitmap("http://www.shop.example" + userHeadIcon, iv_head);
            } else {
                manager.loadBitmap(userHeadIcon, iv_head);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with init's registration on the activity context when the view was created.
        getActivity().unregisterReceiver(receiver);
    }

    private void init() {
        receiver = new updateDataReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.talvozo.fxiang.updatemy");
        // Registered on the activity context, not on the fragment, so onDestroyView has to
        // unregister it there with the same receiver object.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Holds no state of its own: each broadcast reruns initShow, which rereads every value from
     * SPUtil.
     */
    class updateDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新数据
            initShow();
        }

    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_recharge:
                    String phone = SPUtil.instance.getUserPhone(getActivity());
                    // Recharge needs a stored phone: a null or empty value, "0" or "null" shows a
                    // toast and returns before Recharge is started. Every other case below starts
                    // its activity with no extras, and an id that is not listed does nothing.
                    if (StringUtils.isEmpty(phone) || "".equals(phone) ||
                            phone.equals("0") || phone.equals("null")) {
                        Toast.makeText(getActivity(), "请先到‘个人中心’认证账号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent7 = new Intent(getActivity(), Recharge.class);
                    startActivity(intent7);
                    break;
                case R.id.ll_personal_qdjl:
                    Intent intent2 = new Intent(getActivity(), BuyLog.class);
                    startActivity(intent2);
                    break;
                case R.id.ll_personal_zjjl:
                    Intent intent3 = new Intent(getActivity(),
                            MyWinlog.class);
                    startActivity(intent3);
                    break;
                case R.id.ll_personal_czjl:
                    Intent intent9 = new Intent(getActivity(), RechargeList.class);
                    startActivity(intent9);
                    break;
                case R.id.ll_personal_wlxx:
                    Intent intent1 = new Intent(getActivity(), LogistInfo.class); // 物流信息
                    startActivity(intent1);
                    break;
                case R.id.ll_personal_tg:
                    Intent intent8 = new Intent(getActivity(), RecommendList.class);
                    startActivity(intent8);
                    break;
                case R.id.ll_personal_grsd:
                    Intent intent5 = new Intent(getActivity(), ShareOrder.class);
                    startActivity(intent5);
                    break;
                case R.id.ll_personal_wjdc:
                    Intent intent4 = new Intent(getActivity(), Logistic.class);
                    startActivity(intent4);
                    break;
                case R.id.ll_personal_kfzx:
                    Intent intent6 = new Intent(getActivity(), Consultation.class);
                    startActivity(intent6);
                    break;
                case R.id.ll_personal_data:
                    Intent intent = new Intent(getActivity(), PersonaldataActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
