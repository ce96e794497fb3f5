/*
 * Backs a list view of DBWxddinfo records. getView fills a recycled row with the record's
 * formatted time, state, name, phone and address, and puts a click listener on the row's phone
 * icon. A click opens the dialer for that record's phone. If Internet reports an open network, it
 * then calls Callphone, which posts the saved login phone and the record's no to the phonecallback
 * endpoint through ApiClient. The adapter, its listeners and Callphone all read the same list and
 * context given to the constructor.
 */
package com.pelbera.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.Internet;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMCallphoneRequest;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.DBWxddinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Wxddadapter extends BaseAdapter {

    Context mContext;
    /**
     * Kept as the caller's own list rather than a copy, so rows reflect whatever the caller puts
     * in it.
     */
    private ArrayList<DBWxddinfo> list;


    public Wxddadapter(Context mContext, ArrayList<DBWxddinfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids follow row order rather than the record.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Rows are inflated and their views looked up only when no recycled row is offered. The
        // holder stored as the tag lets reused rows skip findViewById.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_wxdd, null);
            mHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            mHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            mHolder.img_zt = (ImageView) convertView.findViewById(R.id.img_zt);
            mHolder.txt_zt = (TextView) convertView.findViewById(R.id.txt_zt);
            mHolder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
            mHolder.img_phone = (ImageView) convertView.findViewById(R.id.img_phone);
            mHolder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // date is in seconds since the epoch. The L suffix makes the product a long number of
        // milliseconds, e.g. 1500000000 becomes 1500000000000.
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdfs.format(new Date(list.get(position).date*1000L));
        mHolder.txt_time.setText(time);

        String state = list.get(position).state;
        mHolder.txt_zt.setText(state);
        // The state text picks the icon, the colour and whether the phone icon shows. Only the
        // first matched state keeps the icon visible; the second and every other value hide it.
        if (state.equals("待处理")){
            mHolder.img_zt.setImageResource(R.drawable.question_circle);
            mHolder.txt_zt.setTextColor(mContext.getResources().getColor(R.color.orange));
            mHolder.img_phone.setVisibility(View.VISIBLE);
        }else if(state.equals("已完成")){
            mHolder.img_zt.setImageResource(R.drawable.check_circle);
            mHolder.txt_zt.setTextColor(mContext.getResources().getColor(R.color.green));
            mHolder.img_phone.setVisibility(View.GONE);
        }else {
            mHolder.img_zt.setImageResource(R.drawable.times_circle);
            mHolder.txt_zt.setTextColor(mContext.getResources().getColor(R.color.reds));
            mHolder.img_phone.setVisibility(View.GONE);
        }
        mHolder.txt_name.setText(list.get(position).name);
        mHolder.txt_phone.setText(list.get(position).phone);
        mHolder.txt_address.setText(list.get(position).address);
        // A listener is set on every bind so a recycled row does not keep the position of the row
        // it showed before.
        mHolder.img_phone.setOnClickListener(new MyItemListener(position));
        return convertView;
    }

    public class ViewHolder {
        private TextView txt_time,txt_name,txt_zt,txt_phone,txt_address;
        private ImageView img_zt,img_phone;
    }

    /**
     * Captures the row position at bind time, so a click acts on that row's record.
     */
    class MyItemListener implements View.OnClickListener {
        int position;
        public MyItemListener(int position) {
            this.position =position;
        }
        @Override
        public void onClick(View v) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + list.get(position).phone));
            mContext.startActivity(intent);
            // Without an open network the dialer still opens but no call-back report is sent.
            if (Internet.getInstance().isOpenNetwork(mContext)) {
                Callphone(position);
            }
        }
    }

    //联系电话，手机端上传一次回拨
    public void Callphone(int position) {
        // Builds the request from the saved login phone and the record's no, then posts it
        // asynchronously. The outcome is only logged.
        COMCallphoneRequest callphone = new COMCallphoneRequest();
        SharedPreferences preferences = mContext.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        // If no phone was saved under "phone", the literal default "phone" is sent.
        String lockerphone = preferences.getString("phone", "phone");
        callphone.lockerphone = lockerphone;
        callphone.no = list.get(position).no;
        Log.v("applogdd", "no>>>>>" + list.get(position).no);
        Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {
            @Override
            public void success(COMNormalResponse normalResponse, Response response) {
                // Only a result of exactly "ok" counts as success; any other result logs the
                // server's reason.
                if ("ok".compareTo(normalResponse.result) == 0) {
                    Log.v("applog", "<>>>>>回拨成功！");
                } else {
                    Log.v("applog", "<>>>>>" + normalResponse.reason);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.v("applog", "<>>>>>网络错误！");
            }
        };
        // Returns at once; the callback above later receives either the parsed response or a
        // RetrofitError.
        ApiClient.getApiClient().phonecallback(callphone, normalResponse);
    }

}
