/*
 * Shows the logged-in user's profile card: Init reads the saved phone from the "login.txt"
 * preferences, looks up the matching DBWoinfo record and fills the text views, the rounded avatar
 * and a QR code from it. The record is kept in the info field so later clicks can reuse its pic
 * URL and QR content. Tapping the QR code or the avatar opens a full-screen dialog with a larger
 * copy. Tapping the settings text starts SheziActivity with the same phone. Init must run after
 * the view exists, so it is called from onActivityCreated rather than onCreateView.
 */
package com.pelbera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelbera.activity.SheziActivity;
import com.pelbera.custom.EncodingHandler;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBWoinfo;

public class WoFragment extends Fragment implements View.OnClickListener {

    private ImageView wo_ewm;
    private ImageView iv_pic;
    private TextView tv_name;
    private TextView tv_zjbh;
    private TextView tv_sfzh;
    private TextView tv_phone;
    private TextView tv_ffdw;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_set;

    SharedPreferences login;
    String phone;
    DBWoinfo info;
    int width;
    int height;
    Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wo_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() only returns the inflated layout once onCreateView has finished, which is why
        // setup waits until this callback.
        Init();
    }

    //初始化
    public void Init() {
        //获取控件
        tv_name = (TextView) getView().findViewById(R.id.tv_name);
        tv_zjbh = (TextView) getView().findViewById(R.id.tv_zjbh);
        tv_sfzh = (TextView) getView().findViewById(R.id.tv_sfzh);
        tv_phone = (TextView) getView().findViewById(R.id.tv_phone);
        tv_ffdw = (TextView) getView().findViewById(R.id.tv_ffdw);
        tv_starttime = (TextView) getView().findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) getView().findViewById(R.id.tv_endtime);
        iv_pic = (ImageView) getView().findViewById(R.id.iv_pic);
        wo_ewm = (ImageView) getView().findViewById(R.id.wo_ewm);
        // All three clickable views share this fragment as listener; onClick tells them apart by
        // id.
        wo_ewm.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        height = iv_pic.getHeight();
        width = iv_pic.getWidth();
        tv_set = (TextView) getView().findViewById(R.id.tv_set);
        tv_set.setOnClickListener(this);
        login = getActivity().getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        // When no phone was saved, the literal "phone" is used as the lookup key.
        phone = login.getString("phone", "phone");
        // The record stays in a field because onClick and both dialogs read its pic and my2dcode
        // later.
        info = DBWoinfo.Selectphone(phone);
        tv_name.setText(info.name);
        tv_zjbh.setText(info.licenceid);
        //隐藏部分身份证号
        StringBuilder sb = new StringBuilder(info.personalid);
        // Indices 10 to 13 are masked, so "110101199003071234" becomes "1101011990****1234". A
        // value shorter than 10 characters makes replace throw; one of 10 to 13 characters has its
        // tail replaced and grows to 14.
        sb.replace(10,14,"****");
        tv_sfzh.setText(sb.toString());
        tv_phone.setText(info.phone);
        tv_ffdw.setText(info.corp);
        tv_starttime.setText(info.validitystart);
        // The tilde makes the two date views read as a range, e.g. "2020-01-01" followed by
        // "~2025-01-01".
        tv_endtime.setText("~" + info.validityend);
        //初始化imageloader返回实例
        ImageLoader imageLoader = ImageLoader.getInstance();
        //默认配置
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getActivity());
        //初始化imageloader
        imageLoader.init(configuration);
        //设置图片圆角
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(150))
                .showImageOnLoading(R.drawable.tx_no)
                .showImageForEmptyUri(R.drawable.tx_no)
                .build();
        //载入图片
        ImageLoader.getInstance().displayImage(info.pic, iv_pic, options);
        // The card uses a fixed 360 px QR code, while the enlarged dialog sizes its own from the
        // screen width.
        try {
            //生成二维码
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(info.my2dcode, 360);
            wo_ewm.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    //点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wo_ewm:
                showewmDialog();
                break;
            case R.id.iv_pic:
                // The same URL as the card avatar is passed in, and the dialog loads it without
                // the rounded displayer.
                showDialog(info.pic);
                break;
            case R.id.tv_set:
                //点击跳转到设置界面
                Intent set = new Intent(getActivity(), SheziActivity.class);
                // The phone read in Init is forwarded under the "phone" extra.
                set.putExtra("phone", phone);
                startActivity(set);
                break;
        }
    }

    //头像对话框
    private void showDialog(String url) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tx, null);
        // Each call overwrites the shared dialog field, so the cancel handler below acts on the
        // most recently opened dialog.
        dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window origin is set to the left edge and the display height, and its size to match
        // the parent.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        //设置高宽
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Besides the lv_cancel area, tapping outside the window also closes the dialog.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        // The lookup goes through the inflated view, so it works regardless of the dialog having
        // been shown first.
        ImageView iv_TP = (ImageView) view.findViewById(R.id.iv_Tp);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tx_no)
                .showImageForEmptyUri(R.drawable.tx_no)
                .build();
        //载入图片
        ImageLoader.getInstance().displayImage(url, iv_TP, options);
        LinearLayout lv_cancel = (LinearLayout) view.findViewById(R.id.lv_cancel);
        lv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels through the field rather than a local, so whichever dialog was opened
                // last is the one closed.
                dialog.cancel();
            }
        });
    }

    //二维码对话框
    private void showewmDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ewm, null);
        // The QR dialog uses its own window style but otherwise repeats the avatar dialog's setup.
        dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyleewm);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        //设置高宽
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        // The QR layout reuses the iv_Tp and lv_cancel ids, so the lookups mirror the avatar
        // dialog.
        ImageView iv_TP = (ImageView) view.findViewById(R.id.iv_Tp);
        //获取屏幕宽度
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        //生成屏幕宽度3/4大小的二维码
        try {
            String contentString = info.my2dcode;
            // Multiplying before dividing keeps integer precision; a 1080 px wide screen gives
            // 1080 * 3 / 4 = 810 px.
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, screenWidth * 3 / 4);
            iv_TP.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            // If encoding fails the dialog still opens, with an empty image view.
            e.printStackTrace();
        }
        LinearLayout lv_cancel = (LinearLayout) view.findViewById(R.id.lv_cancel);
        lv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
