/*
 * Shows one mission's detail page. The item passed in the arguments under "intent_data" supplies
 * the header title and a detail URL, which a child WebFragment loads. A bottom button closes the
 * host activity, and it is hidden for finished missions and for several mission types.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.RedPackMissionItem;

public class RedpackMissionIntroFragment extends BaseFragment {
    private View fragmentView;
    private FrameLayout webView;
    private RedPackMissionItem data;
    private View bottomView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.fragment_redpack_missiondetail_layout, null);
        webView = (FrameLayout) fragmentView.findViewById(R.id.web_view);
        bottomView = fragmentView.findViewById(R.id.rl_bottom);
        // The arguments must hold a RedPackMissionItem under "intent_data"; the list screen puts
        // the item under this same key.
        data = (RedPackMissionItem)getArguments().get("intent_data");
        setupHeader(fragmentView);
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        // The item's detailUrl is handed to WebFragment under "url".
        bundle.putString("url",data.detailUrl);
        webFragment.setArguments(bundle);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
        // Using replace in the child manager swaps out whatever fragment already sits in web_view.
        tran.replace(R.id.web_view,webFragment);
        tran.commitAllowingStateLoss();
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The button stays visible only for unfinished missions whose type is not 1, 101, 104 or
        // 105; for example, a type-2 item with status 0 keeps it.
        if(data.status == 1){//状态为事件完成的时候隐藏按钮
            bottomView.setVisibility(View.GONE);
        }else if(data.type == 1){//是签到item的详情，隐藏按钮
            bottomView.setVisibility(View.GONE);
        }else if(data.type == 101){//隐藏按钮
            bottomView.setVisibility(View.GONE);
        }else if(data.type == 104 || data.type == 105){//隐藏按钮
            bottomView.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    @Override
    protected String getHeaderTitle() {
        // The title comes from data, so data must be set before this is called.
        return data.title;
    }
}
