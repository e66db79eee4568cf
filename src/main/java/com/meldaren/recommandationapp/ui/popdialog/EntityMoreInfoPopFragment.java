/*
 * Pops up a grid of third-party links for an item, with one rounded icon and name for each
 * EntityThirdPartyInfo passed under the "data" argument. Tapping an icon opens the in-app item
 * detail page when an id can be taken from the link. Otherwise it opens the link in
 * X5WebviewActivity and records a count event. Both paths then dismiss the dialog.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.data.EntityThirdPartyInfo;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.NewEntityDetailFragment;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

public class EntityMoreInfoPopFragment extends DialogFragment {

    private View                        fragmentView;
    private ArrayList<EntityThirdPartyInfo>        thirdPartyInfo;
    private GridLayout                  gridLayout;

    public EntityMoreInfoPopFragment()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.jianjianDialig3);
        if(getArguments() != null)
        {
            // onCreateView iterates this list with no null check, so the dialog must be created
            // with arguments.
            thirdPartyInfo=(ArrayList<EntityThirdPartyInfo>)getArguments().get("data");
        }
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView=View.inflate(getActivity(), R.layout.entity_more_info_layout, null);

        gridLayout=(GridLayout)fragmentView.findViewById(R.id.grid_layout);

        // Removes any children the inflated layout already holds, so the grid contains only the
        // icons added below.
        gridLayout.removeAllViews();

        for(int i=0;i<thirdPartyInfo.size();i++)
        {
            final EntityThirdPartyInfo info=thirdPartyInfo.get(i);

            View cicleView=View.inflate(getActivity(), R.layout.circle_item_layout, null);
            SimpleDraweeView simpleDraweeView=(SimpleDraweeView)cicleView.findViewById(R.id.item_poster);

            // Each cell wraps its content and is centred vertically. The params are set on the
            // cell itself before it is added to the grid.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvName=(TextView)cicleView.findViewById(R.id.item_name);
            lp.gravity=Gravity.CENTER_VERTICAL;
            cicleView.setLayoutParams(lp);

            // A GradientDrawable with 24 dp corners and no colour set serves as each cell's
            // rounded background.
            GradientDrawable drawable=new GradientDrawable();
            drawable.setCornerRadius(Utils.dip2px(24));

            cicleView.setBackgroundDrawable(drawable);

            tvName.setText(info.getName());
            // Uri.parse throws on a null icon string, so every entry needs an icon.
            simpleDraweeView.setImageURI(Uri.parse(info.getIcon()));
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taobao entries open the in-app detail page. The id is the URL's "id" query
                    // parameter, e.g. "a.htm?id=123" gives "123"; without it the URL opens below.
                    String mGoodId=StringUtils.isStringEqual(info.getName().trim(),"淘宝".trim())
                            ? Uri.parse(info.getUrl()).getQueryParameter("id") : null;
                    if(mGoodId != null){

                        NewEntityDetailFragment.showItemDetailPage((BaseActivity)getActivity(),mGoodId);
                        dismissAllowingStateLoss();
                    }
                    else{
                        Intent intent = new Intent(getActivity(),X5WebviewActivity.class);
                        intent.putExtra("channel", info.getUrl());
                        intent.putExtra("channel_name",info.getName());

                        // Counted only on the web-view path; opening the detail page records no
                        // event.
                        MiStatInterface.recordCountEvent("实体详情","点击第三方icon");
                        startActivity(intent);
                        dismissAllowingStateLoss();
                    }

                }
            });

            gridLayout.addView(cicleView);
        }



        return fragmentView;

    }

 }
