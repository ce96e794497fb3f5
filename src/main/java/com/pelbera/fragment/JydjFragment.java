/*
 * Shows a titled screen with four image buttons, each of which opens SdjActivity with a different
 * int extra "suo" (1 to 4), and a scroll view whose touches hide a LinearLayout and swap an arrow
 * image. onCreateView only inflates the layout, and onActivityCreated then finds the views and
 * wires the listeners. The title comes from the fragment's own view, but the buttons, arrow, bar
 * and scroll view are looked up through the hosting activity, so they must already be in the
 * activity's view tree by then.
 */
package com.pelbera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelbera.activity.SdjActivity;
import com.pelbera.kshyapp.R;

/**
 * 开锁登记
 */

public class JydjFragment extends Fragment implements View.OnClickListener {
    private TextView txt_alltitle;
    private ImageView Img_scoll;
    private ImageButton img_fms;
    private ImageButton img_cs;
    private ImageButton img_bxxs;
    private ImageButton img_qts;
   private ScrollView Sc_gun;
    private LinearLayout Lv_tb;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view returned here is what getView() gives back in onActivityCreated, where the
        // title is looked up.
        return inflater.inflate(R.layout.jydj_fragment, null);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() is already the inflated layout.
        txt_alltitle = (TextView) getView().findViewById(R.id.txt_alltitle);
        txt_alltitle.setText("开锁登记");
        img_fms = (ImageButton) getActivity().findViewById(R.id.img_fms);
        img_cs = (ImageButton) getActivity().findViewById(R.id.img_cs);
        img_bxxs = (ImageButton) getActivity().findViewById(R.id.img_bxxs);
        img_qts = (ImageButton) getActivity().findViewById(R.id.img_qts);
        // All four buttons share this fragment's onClick, which tells them apart only by view id.
        img_fms.setOnClickListener(this);
        img_cs.setOnClickListener(this);
        img_bxxs.setOnClickListener(this);
        img_qts.setOnClickListener(this);
        Img_scoll = (ImageView) getActivity().findViewById(R.id.Img_scoll);
        Lv_tb = (LinearLayout) getActivity().findViewById(R.id.Lv_tb);
        Sc_gun = (ScrollView) getActivity().findViewById(R.id.Sc_gun);

        Sc_gun.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The bar stays hidden while the finger is down or moving and comes back
                        // on ACTION_UP; other actions such as ACTION_CANCEL leave it as it was.
                        Lv_tb.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP://抬起
                        Lv_tb.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Lv_tb.setVisibility(View.INVISIBLE);
                        // Example: with a 1500 px child in a 600 px scroll view, scrollY 0 shows
                        // up_arrow, scrollY 900 gives 600+900=1500, which is not less than 1500,
                        // so down_arrow, and scrollY 400 gives 1000 < 1500, so center_arrow.
                        if (v.getScrollY() <= 0) {//到顶部了
                            Img_scoll.setImageResource(R.drawable.up_arrow);
                        } else if (Sc_gun.getChildAt(0).getMeasuredHeight() <= (v.getHeight() + v.getScrollY())) {
                            //滑到底部了
                            Img_scoll.setImageResource(R.drawable.down_arrow);

                        } else if (Sc_gun.getChildAt(0).getMeasuredHeight() > (v.getHeight() + v.getScrollY())) {
                            Img_scoll.setImageResource(R.drawable.center_arrow);
                        }
                        break;

                }
                // Returning false leaves the event unconsumed, so the ScrollView still handles it
                // and actually scrolls.
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Every case starts the same activity and differs only in the "suo" value; ids not listed
        // here do nothing.
        switch (v.getId()) {

            case R.id.img_fms:
                Intent fms = new Intent(getActivity(),SdjActivity.class);
                fms.putExtra("suo",1);
                startActivity(fms);
                break;
            case R.id.img_cs:
                Intent cs = new Intent(getActivity(),SdjActivity.class);
                cs.putExtra("suo",2);
                startActivity(cs);
                break;
            case R.id.img_bxxs:
                Intent bxxs = new Intent(getActivity(),SdjActivity.class);
                bxxs.putExtra("suo",3);
                startActivity(bxxs);
                break;
            case R.id.img_qts:
                Intent qts = new Intent(getActivity(),SdjActivity.class);
                qts.putExtra("suo",4);
                startActivity(qts);
                break;
        }
    }
}
