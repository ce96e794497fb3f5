/*
 * Shows a title, four tappable rows that open SdjActivity with "suo" set to 1 to 4, and a toggle
 * image for whether this phone number accepts orders. The state is kept in the "mxstatus"
 * preference file as "接单" or "不接单"; onActivityCreated reads it and draws the matching icon and
 * notice through Orderyes or Orderno. A tap on the toggle is allowed only when no pending
 * DBWxddinfo exists for this phone and a network is open; it sends the opposite state to the
 * server through Status. Only an "ok" reply makes MX save that state and redraw. A broadcast
 * receiver, registered here and unregistered in onDestroy, lets other code redraw the state
 * through an "indent" extra.
 */
package com.pelbera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.activity.SdjActivity;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.Internet;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMMxRequest;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.DBWxddinfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 开锁登记
 */

public class JydjtwoFragment extends Fragment implements View.OnClickListener {
    private TextView txt_alltitle;
    private TextView txt_ddts;
    private LinearLayout Lv_fms;
    private LinearLayout Lv_cs;
    private LinearLayout Lv_bxxs;
    private LinearLayout Lv_qts;
    private ImageButton img_state;
    /**
     * mxstatus holds the saved accept state; login supplies the phone number that is sent with
     * each status change and used for the pending-order lookup.
     */
    SharedPreferences mxstatus;
    SharedPreferences login;
    String phone;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.jydjtwo_fragment, null);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver stays registered on the activity until onDestroy, so it can redraw the
        // toggle for as long as this fragment exists.
        registerMessageReceiver();
        login = getActivity().getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        // If no phone was saved, the literal default "phone" is what gets sent and queried.
        phone = login.getString("phone", "phone");
        mxstatus = getActivity().getSharedPreferences("mxstatus.txt", Context.MODE_PRIVATE);
        // With no saved value the state defaults to accepting, so a first launch shows the
        // accepting icon.
        String mxzt = mxstatus.getString("mxstatus", "接单");
        txt_alltitle = (TextView) getView().findViewById(R.id.txt_alltitle);
        txt_alltitle.setText("开锁登记");
        txt_ddts = (TextView) getView().findViewById(R.id.txt_ddts);
        Lv_fms = (LinearLayout) getActivity().findViewById(R.id.Lv_fms);
        Lv_cs = (LinearLayout) getActivity().findViewById(R.id.Lv_cs);
        Lv_bxxs = (LinearLayout) getActivity().findViewById(R.id.Lv_bxxs);
        Lv_qts = (LinearLayout) getActivity().findViewById(R.id.Lv_qts);
        img_state = (ImageButton) getActivity().findViewById(R.id.img_state);
        if (mxzt.equals("接单")) {
            Orderyes();
        } else {
            Orderno();
        }
        Lv_fms.setOnClickListener(this);
        Lv_cs.setOnClickListener(this);
        Lv_bxxs.setOnClickListener(this);
        Lv_qts.setOnClickListener(this);
        img_state.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_state:
                // A record for this phone in the "待处理" state blocks the toggle in either
                // direction.
                DBWxddinfo wxddinfo = DBWxddinfo.Selectstate(phone, "待处理");

                if (wxddinfo == null) {
                    // The stored state is read again rather than inferred from the icon, because
                    // the receiver redraws the icon without saving anything.
                    String  mxzt = mxstatus.getString("mxstatus", "接单");
                    if (Internet.getInstance().isOpenNetwork(getActivity())) {
                        if (mxzt.equals("接单")) {
                        // The request asks for the opposite of the stored state; nothing is saved
                        // until the server answers.
                        Status("不接单");
                        }else {
                            Status("接单");
                        }

                    } else {
                        Toast.makeText(getActivity(),"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
                    }
                     break;

                }else {
                    Toast.makeText(getActivity(),"你有一条订单未处理！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.Lv_fms:
                Intent fms = new Intent(getActivity(),SdjActivity.class);
                fms.putExtra("suo",1);
                startActivity(fms);
            break;
            case R.id.Lv_cs:
                Intent cs = new Intent(getActivity(),SdjActivity.class);
                cs.putExtra("suo",2);
                startActivity(cs);
            break;
            case R.id.Lv_bxxs:
                Intent bxxs = new Intent(getActivity(),SdjActivity.class);
                bxxs.putExtra("suo",3);
                startActivity(bxxs);
            break;
            case R.id.Lv_qts:
                Intent qts = new Intent(getActivity(),SdjActivity.class);
                qts.putExtra("suo",4);
                startActivity(qts);
            break;
        }

    }

    public void  Status(final String status) {
        // The answer may come after this fragment has left its activity, when getActivity() is null.
        final Context context = getActivity();
        COMMxRequest sjmx = new COMMxRequest();
        sjmx.phone = phone;
        // Any value other than "接单" maps to "busy"; for example, Status("不接单") sends status busy.
        if (status.equals("接单")) {
            sjmx.status = "free";
        }else {
            sjmx.status = "busy";
        }

        Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

            @Override
            public void success(COMNormalResponse normalResponse, Response response) {
                // Only a result exactly equal to "ok" saves and redraws; any other result shows
                // the server's reason and leaves the stored state and the icon unchanged.
                if ("ok".compareTo(normalResponse.result) == 0) {
                    MX(status);
                } else {
                    Toast.makeText(context, normalResponse.reason, Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed call also leaves the state as it was, so the user can simply tap again.
                Toast.makeText(context,"网络错误", Toast.LENGTH_SHORT).show();
            }
        };
        // Status returns at once; the saved state changes only later, inside the callback above.
        ApiClient.getApiClient().smithstatus(sjmx, normalResponse);
    }
    public void  MX(String status) {
       // commit writes the file synchronously before the redraw, so a later read in onClick or
       // onActivityCreated sees the new state.
       final  SharedPreferences.Editor  editor = mxstatus.edit();
        editor.putString("mxstatus",status);
        editor.putBoolean("success", true);
        editor.commit();
        if (status.equals("接单")) {
            Orderyes();
        } else {
            Orderno();
        }
    }
    //判断接单状态
    public static  final String RECEIVED_ACTION = "RECEIVED_ACTION";
    private MyReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects ordered broadcasts; the filter accepts just RECEIVED_ACTION.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An "indent" extra of "yes" shows the accepting state and any other value shows not
            // accepting; neither case writes to mxstatus.
            if (RECEIVED_ACTION.equals(intent.getAction())) {
                String indent = intent.getStringExtra("indent");
                if (indent.equals("yes")) {
                    Orderyes();
                }else {
                    Orderno();
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // This unregisters from the activity it was registered on, pairing with
        // registerMessageReceiver.
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * A single Handler is shared so that Orderno can cancel the delayed hide that Orderyes posts.
     */
    private final Handler handler = new Handler();
    //接单方法
    public void Orderyes() {
        img_state.setImageResource(R.drawable.jd_bg);
        txt_ddts.setText("您已开启网络订单接收功能!");
        // Orderyes never makes the notice visible itself. If the notice is already hidden, a later
        // Orderyes only changes its text, and only Orderno shows it again. Calling Orderyes twice
        // posts two hides, each 4000 ms after its own call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txt_ddts.setVisibility(View.GONE);
            }
        },4000);
    }
    //不接单
    public void Orderno() {
        img_state.setImageResource(R.drawable.bjd_bg);
        // Orderno makes the notice visible again, because an earlier Orderyes may have hidden it,
        // and drops Orderyes' pending hide so that it doesn't hide this notice.
        handler.removeCallbacksAndMessages(null);
        txt_ddts.setVisibility(View.VISIBLE);
        txt_ddts.setText("您已关闭网络订单接收功能!");

    }
}
