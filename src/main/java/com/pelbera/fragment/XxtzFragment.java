package com.pelbera.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelbera.activity.SearchActivity;
import com.pelbera.activity.WxddActivity;
import com.pelbera.activity.XxtzckActivity;
import com.pelbera.adapter.Xxtzadapter;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.Infaces;
import com.pelbera.custom.Internet;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMXctbRequest;
import com.pelbera.model.COMXctbResponse;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXctbsjxxinfo;
import com.pelbera.model.DBXxtzname;
import com.pelbera.model.DBXxtztp;
import com.pelbera.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.pelbera.swipemenulistview.SwipeMenu;
import com.pelbera.swipemenulistview.SwipeMenuCreator;
import com.pelbera.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class XxtzFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener, Infaces {
    private PullToRefreshSwipeMenuListView xxtzlistview;
    private RelativeLayout rv_wxdd;
    private ImageView img_wxtb;
    TextView Tv_footer;
    private LinearLayout lv_Search;
    private TextView txt_alltitle;
    private ArrayList<DBXctbsjxxinfo> list;
    private Xxtzadapter madapter;
    SharedPreferences login, order;
    View headerViewLayout;
    String phone;
    Infaces inface;
    int num;
    private COMXctbResponse xctbResponses;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xxtz_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化
        JPushInterface.init(getActivity().getApplicationContext());
        registerMessageReceiver();  // used for receive msg
        order = getActivity().getSharedPreferences("order.txt", Context.MODE_PRIVATE);
        txt_alltitle = (TextView) getView().findViewById(R.id.txt_alltitle);
        txt_alltitle.setText("消息通知");
        rv_wxdd = (RelativeLayout) getActivity().findViewById(R.id.rv_wxdd);
        rv_wxdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除通知栏上的消息
                JPushInterface.clearAllNotifications(getActivity());
                Intent mIntent = new Intent(getActivity(), WxddActivity.class);
                startActivity(mIntent);
                Order(2);
            }
        });
        img_wxtb = (ImageView) getActivity().findViewById(R.id.img_wxtb);
        String orderFlag = order.getString("order", "no");
        Log.v("boywww", ">>>>11111" + orderFlag);
        if (orderFlag.equals("yes")) {
            img_wxtb.setVisibility(View.VISIBLE);
        } else {
            img_wxtb.setVisibility(View.GONE);
        }
        xxtzlistview = (PullToRefreshSwipeMenuListView) getActivity().findViewById(R.id.xxtzlistview);
        xxtzlistview.setPullRefreshEnable(true);
        xxtzlistview.setPullLoadEnable(true);
        xxtzlistview.setXListViewListener(this);
        list = new ArrayList<DBXctbsjxxinfo>();

        login = this.getActivity().getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        phone = login.getString("phone", "123456");
        list.addAll(DBXctbsjxxinfo.Selectmaxno(phone));

        madapter = new Xxtzadapter(getActivity(), list);
        headerViewLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xxtz_list_head, null);
        lv_Search = (LinearLayout) headerViewLayout.findViewById(R.id.lv_Search);
        xxtzlistview.addHeaderView(headerViewLayout);
        View footViewLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xxtz_list_foot,null);
        Tv_footer = (TextView) footViewLayout.findViewById(R.id.Tv_footer);
        FooterHeight();
        xxtzlistview.addFooterView(footViewLayout);
        xxtzlistview.setAdapter(madapter);
        xxtzlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 1 && position < list.size() + 2) {
                    Intent xxtzck = new Intent(getActivity(), XxtzckActivity.class);
                    xxtzck.putExtra("sender", list.get(position - 2).sender);
                    xxtzck.putExtra("no", list.get(position - 2).no);
                    startActivity(xxtzck);

                }else if (position == 1){
                    Intent search = new Intent(getActivity(), SearchActivity.class);
                    startActivity(search);
                    lv_Search.setVisibility(View.GONE);
                }
            }
        });
        getLoad();
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        xxtzlistview.setMenuCreator(creator);
        xxtzlistview.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DBXctbsjxxinfo.Deletesender(list.get(position).sender, phone);
                        DBXctbinfo.Deletesender(list.get(position).sender, phone);
                        list.remove(position);
                        postRefresh();
                        madapter.notifyDataSetChanged();
                }
            }
        });
    }

    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    public void getLoad() {
        if (Internet.getInstance().isOpenNetwork(getActivity())) {
            Xxtzrequest();
        } else {
            Toast.makeText(getActivity(), "无可用网络，请检查网络！",
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    xxtzlistview.stopRefresh();
                }
            }, 1500);
        }
    }

    public void Xxtzrequest() {
        // The answer may come after this fragment has left its activity, when getActivity() is null.
        final Context context = getActivity();
        COMXctbRequest xctb = new COMXctbRequest();
        DBXxtzname xxtzname = DBXxtzname.Selectphone(phone);
        if (xxtzname == null) {
            xctb.localmaxnoticetime = 0L;
        } else {
            xctb.localmaxnoticetime = xxtzname.publishertime;
        }
        xctb.lockerphone = phone;
        Log.v("wwaaannn", ">>" + xctb.localmaxnoticetime);
        retrofit.Callback<COMXctbResponse> xctbResponse = new retrofit.Callback<COMXctbResponse>() {

            @Override
            public void success(COMXctbResponse xctbResponse, Response response) {
                if (xctbResponse.result.equals("ok")) {
                    if (xctbResponse.notices.size() == 0) {
                        Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                xxtzlistview.stopRefresh();
                            }
                        }, 1000L);
                    } else {
                        xctbResponses = xctbResponse;
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        postRefresh();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                xxtzlistview.stopRefresh();
                            }
                        }, 1000L);
                    }
                } else {
                    Toast.makeText(context, xctbResponse.reason, Toast.LENGTH_SHORT).show();
                    xxtzlistview.stopRefresh();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                xxtzlistview.stopRefresh();
            }
        };
        ApiClient.getApiClient().notices(xctb, xctbResponse);
    }

    @Override
    public void onRefresh() {
        getLoad();
    }

    @Override
    public void onLoadMore() {
        xxtzlistview.stopLoadMore();
    }

    @Override
    public void Num(int num) {

    }

    @Override
    public void onResume() {
        lv_Search.setVisibility(View.VISIBLE);
        postRefresh();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            inface = (Infaces) activity;

        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement inface");
        }
        super.onAttach(activity);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Refresh();
            } else if (msg.what == 2) {
                num = 0;
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < DBXctbinfo.Selectxxctck(list.get(i).sender, phone).size(); j++) {
                        Date validUntil = new Date();
                        validUntil.setTime(DBXctbinfo.Selectxxctck(list.get(i).sender, phone).get(j).validdate * 1000L);
                        Date now = new Date();
                        if (validUntil.getTime() < now.getTime()) {
                            DBXctbinfo selectno = DBXctbinfo.Selectno(DBXctbinfo.Selectxxctck(list.get(i).sender,
                                    phone).get(j).no, phone);
                            if (selectno.read.equals("否")) {
                                DBXctbinfo xxtb = DBXctbinfo.Selectno(selectno.no, phone);
                                xxtb.read = "是";
                                xxtb.save();
                                DBXctbsjxxinfo sjxxinf = DBXctbsjxxinfo.updatenum(list.get(i).no, phone);
                                sjxxinf.num = sjxxinf.num - 1;
                                sjxxinf.save();
                                list.get(i).num = list.get(i).num - 1;
                                list.clear();
                                list.addAll(DBXctbsjxxinfo.Selectmaxno(phone));
                            }
                        }
                    }
                    num += list.get(i).num;
                    if (DBXctbinfo.Selectsenderandno(list.get(i).sender, phone).size() == 0) {
                        DBXctbsjxxinfo.Deletesender(list.get(i).sender, phone);
                        list.clear();
                        list.addAll(DBXctbsjxxinfo.Selectmaxno(phone));
                        i--;
                    }
                }
                madapter.notifyDataSetChanged();
                FooterHeight();
                inface.Num(num);
            } else {
                for (int i = 0; i < xctbResponses.notices.size(); i++) {
                    DBXctbinfo xctbinfo = new DBXctbinfo();
                    xctbinfo.phone = phone;
                    xctbinfo.no = xctbResponses.notices.get(i).no;
                    xctbinfo.title = xctbResponses.notices.get(i).title;
                    xctbinfo.content = xctbResponses.notices.get(i).content;
                    xctbinfo.sender = xctbResponses.notices.get(i).sender;
                    xctbinfo.publishertime = xctbResponses.notices.get(i).publishertime;
                    xctbinfo.validdate = xctbResponses.notices.get(i).validdate;
                    xctbinfo.read = "否";
                    xctbinfo.qs = "否";
                    xctbinfo.save();
                    for (int j = 0; j < xctbResponses.notices.get(i).picurls.size(); j++) {
                        DBXxtztp xxtztp = new DBXxtztp();
                        xxtztp.no = xctbResponses.notices.get(i).no;
                        xxtztp.phone = phone;
                        xxtztp.picture = xctbResponses.notices.get(i).picurls.get(j).toString();
                        xxtztp.save();
                    }
                    DBXxtzname xxtzname = DBXxtzname.Selectphone(phone);
                    if (xxtzname == null) {
                        DBXxtzname selectname = new DBXxtzname();
                        selectname.phone = phone;
                        selectname.publishertime = xctbResponses.notices.get(xctbResponses.notices.size() - 1).publishertime;
                        selectname.no = xctbResponses.notices.get(xctbResponses.notices.size() - 1).no;
                        selectname.save();
                    } else {
                        DBXxtzname updatename = DBXxtzname.Selectphone(phone);
                        updatename.phone = phone;
                        updatename.publishertime = xctbResponses.notices.get(xctbResponses.notices.size() - 1).publishertime;
                        updatename.no = xctbResponses.notices.get(xctbResponses.notices.size() - 1).no;
                        updatename.save();
                    }
                    DBXctbsjxxinfo xctbsjxxinfo = DBXctbsjxxinfo.Selectsender(xctbResponses.notices.get(i).sender, phone);
                    if (xctbsjxxinfo == null) {
                        DBXctbsjxxinfo xctbsjxx = new DBXctbsjxxinfo();
                        xctbsjxx.phone = phone;
                        xctbsjxx.num = 1;
                        xctbsjxx.maxpublishertime = xctbResponses.notices.get(i).publishertime;
                        xctbsjxx.sender = xctbResponses.notices.get(i).sender;
                        xctbsjxx.title = xctbResponses.notices.get(i).title;
                        xctbsjxx.publishertime = xctbResponses.notices.get(i).publishertime;
                        xctbsjxx.no = xctbResponses.notices.get(i).no;
                        xctbsjxx.save();
                    } else {
                        DBXctbsjxxinfo updateinfo = DBXctbsjxxinfo.Selectsender(xctbResponses.notices.get(i).sender, phone);
                        updateinfo.phone = phone;
                        updateinfo.num = DBXctbsjxxinfo.Selectsender(xctbResponses.notices.get(i).sender, phone).num + 1;
                        updateinfo.maxpublishertime = xctbResponses.notices.get(i).publishertime;
                        updateinfo.sender = xctbResponses.notices.get(i).sender;
                        updateinfo.title = xctbResponses.notices.get(i).title;
                        updateinfo.publishertime = xctbResponses.notices.get(i).publishertime;
                        updateinfo.no = xctbResponses.notices.get(i).no;
                        updateinfo.save();
                    }
                }
            }
        }
    };

    public void Refresh() {
        list.clear();
        list.addAll(DBXctbsjxxinfo.Selectmaxno(phone));
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    public void FooterHeight() {
        // The footer's own context, because a notices answer can arrive after getActivity() is null.
        WindowManager windowManager = (WindowManager) Tv_footer.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int ssheight = headerViewLayout.getHeight();
        int listheight = list.size() * 100;
        int footerheight = 0;

        if (screenHeight >= 1300) {
            footerheight = screenHeight - 700 - ssheight - listheight;
        } else if (screenHeight >= 1000 && screenHeight < 1300) {
            footerheight = screenHeight - 500 - ssheight - listheight;
        } else if (screenHeight >= 800 && screenHeight < 1000) {
            footerheight = screenHeight - 300 - ssheight - listheight;
        } else if (screenHeight >= 320 && screenHeight < 800) {
            footerheight = screenHeight - 200 - ssheight - listheight;
        } else {
            footerheight = screenHeight - 100 - ssheight - listheight;
        }
        Tv_footer.setHeight(footerheight);
    }

    private void postRefresh() {
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                if (intent.getStringExtra("order").equals("yes")) {
                    Order(1);
                    img_wxtb.setVisibility(View.VISIBLE);
                } else {
                    Order(2);
                    img_wxtb.setVisibility(View.GONE);
                }
            }
        }
    }

    private void Order(int num) {
        SharedPreferences.Editor editor = order.edit();
        if (num == 1) {
            editor.putString("order", "yes");
        } else {
            editor.putString("order", "no");
        }
        editor.putBoolean("success", true);
        editor.commit();
    }
}
