/*
 * A bottom dialog offers two favourite lists for an entity: the public wish list and the private
 * favourites. It also exposes static helpers that add or delete favourites without any dialog.
 * onCreate reads the entity, ids and optional feed data from the arguments. onCreateView fills in
 * counts and cover images from UserAccountInfo, and onStart sends a logged-out user to login and
 * closes the dialog. Tapping a list sends an AddFavoriteMessage through FusionBus. On success the
 * code broadcasts code 9 on JianjianObserableCenter with an Intent describing the change, then
 * forwards every result to the callback set through setActionCallback.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.favorite.AddFavoriteMessage;
import com.meldaren.recommandationapp.service.favorite.DeleteFavoriteMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.util.Utils;

public class WilllistChooseFragment extends DialogFragment {
	private Entity entity;
	private View fragmentView;
	private GridLayout gridLayout;
	private FusionCallBack callBack;
	/**
	 * Sent to the server as the "recommendId" parameter.
	 */
	private long contentId;
	/**
	 * Defaults to 0 when the argument is absent, and is forwarded as "hot" with each add from this
	 * dialog.
	 */
	private int hot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        if (getArguments() != null) {
        	entity = (Entity) getArguments().get("entity");
            contentId = getArguments().getLong("recommendId");
            hot = getArguments().getInt("hot",0);
            
            // -1 means no position was given. In that case, or when no recommendation was given,
            // the collection report after a successful add is skipped.
            mPosition = getArguments().getInt("position", -1);
            mFeedData = (Recommendation) getArguments().getSerializable("recommendation");
        }
	}

	private int mPosition;
    private Recommendation mFeedData;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = View.inflate(getActivity(), R.layout.will_list_choose_layout, null);
		
		TextView tv = (TextView) fragmentView.findViewById(R.id.will_item_name);
		// entity is dereferenced here, so the arguments must carry "entity".
		tv.setText(getString(R.string.wish_list_item_tip, entity.getName()));
		
		final View wishListView =  fragmentView.findViewById(R.id.will_list_layout);
		View favoriteView =  fragmentView.findViewById(R.id.favor_list_layout);
		TextView wishListCountTv = (TextView) fragmentView.findViewById(R.id.item_will_list_count);
		TextView favoriteCountTv = (TextView) fragmentView.findViewById(R.id.favorite_list_count);
		
		SimpleDraweeView draweeView = (SimpleDraweeView) fragmentView.findViewById(R.id.favorite_list_img);
		SimpleDraweeView publicView = (SimpleDraweeView) fragmentView.findViewById(R.id.will_list_img);
		
		// A count of zero shows the is_empty text instead of a numbered count. The public count
		// goes with the wish-list row, the private count with the favourites row.
		if(UserAccountInfo.getInstance().getPublicFavoriteCount() == 0){
			wishListCountTv.setText(getString(R.string.is_empty));
		}else{
			wishListCountTv.setText(getString(R.string.wish_list_item_num, UserAccountInfo.getInstance().getPublicFavoriteCount()));
		}
		if(UserAccountInfo.getInstance().getPrivateFavoriteCount() == 0){
			favoriteCountTv.setText(getString(R.string.is_empty));
		}else{
			favoriteCountTv.setText(getString(R.string.wish_list_item_num, UserAccountInfo.getInstance().getPrivateFavoriteCount()));
		}
		
		// An image is set only when a URL string exists; otherwise the drawee keeps whatever its
		// layout shows.
		if(!TextUtils.isEmpty(UserAccountInfo.getInstance().getPublicFavoriteImage())){
			publicView.setImageURI(Uri.parse(UserAccountInfo.getInstance().getPublicFavoriteImage()));
		}
		
		if(!TextUtils.isEmpty(UserAccountInfo.getInstance().getPrivateFavoriteImage())){
			draweeView.setImageURI(Uri.parse(UserAccountInfo.getInstance().getPrivateFavoriteImage()));
		}
		// The wish-list row adds as public (isPrivate false) and the favourites row adds as
		// private (true).
		wishListView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFavorite(wishListView, entity, false);
			}
		});
		favoriteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFavorite(v, entity, true);
			}
		});
		getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		return fragmentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The check runs after the view is built, so for a logged-out user the dialog is created
		// and then immediately dismissed while login opens.
		if(!UserAccountInfo.isLogin()){
			Utils.startLoginActivity(getActivity());
			dismissAllowingStateLoss();
		}
	}
	/**
	 * Must be set before the user taps a row to receive results. It gets onFinish for both true
	 * and false responses, and onFailed on failure.
	 */
	public void setActionCallback(FusionCallBack callBack){
		this.callBack = callBack;
	}
	private void addFavorite(final View view,Entity entity, boolean isPrivate){
		AddFavoriteMessage msg = new AddFavoriteMessage();   
		msg.setParam("entityId", entity.getId());
		msg.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
		msg.setParam("recommendId", contentId);
		// The boolean is sent as 1 for private and 0 for public.
		msg.setParam("private", isPrivate?1:0);
		msg.setParam("hot", hot);
		msg.setFusionCallBack(new FusionCallBack() {

			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				Boolean isSuccess = (Boolean) msg.getResponseData();
				if (isSuccess) {
					// Marks the tapped row selected.
					view.setSelected(true);
					Intent intent = new Intent();
		    		intent.putExtra("recommend_entity",entity.getId());
		    		intent.putExtra("favorite/add", true);
		    		// The Intent carries the entity id and "favorite/add" true. Observers of code
		    		// 9 can tell an add from a delete, which sends false.
		    		JianjianObserableCenter.getInstance().setChanged(9);
		    		JianjianObserableCenter.getInstance().notifyObservers(9,intent);
                    try{
                        // Any exception from showing the toast is swallowed, so the collection
                        // report and the dismissal below still run.
                        Toast.makeText(JianjianApplication.getInstance(),R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                    if(mPosition != -1 && mFeedData != null){
                        // The numbers 1003 and 2 are passed on unchanged with the feed's ids.
                        InformationCollectionMessage.collectionInfo(view.getContext(),1003, mFeedData.getEntityId(),
                                mFeedData.getContentId(), mFeedData.getCategoryId(), 2,mFeedData.tagId);
                    }
					// The dialog closes only on success; a false response leaves it open so the
					// user can tap again.
					WilllistChooseFragment.this.dismissAllowingStateLoss();
				}
				// Runs after any dismissal, for both true and false responses.
				if(callBack!=null){
					callBack.onFinish(msg);
				}
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				if (callBack != null) {
					callBack.onFailed(msg);
				}
				
			}
		});
		FusionBus.getInstance(getActivity()).sendMessage(msg);
	}
	/**
	 * Works without a dialog instance. A recommendation without an entity sends entityId 0L, and
	 * the broadcast identifies the item by contentId instead of entity id.
	 */
	public static void deleteFavorite(Context mContext, final Recommendation r,final FusionCallBack callBack){
		DeleteFavoriteMessage msg = new DeleteFavoriteMessage();
		if(r.entity!=null){
			msg.setParam("entityId", r.entity.getId());	
		}else{
			msg.setParam("entityId", 0L);
		}	
		msg.setParam("recommendId", r.getContentId());
		msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
		msg.setFusionCallBack(new FusionCallBack() {
			
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				Boolean isSuccess = (Boolean) msg.getResponseData();
				if (isSuccess) {
					Intent intent = new Intent(); 
		    		intent.putExtra("contentId", r.getContentId());
		    		intent.putExtra("favorite/add", false);
		    		JianjianObserableCenter.getInstance().setChanged(9);
		    		JianjianObserableCenter.getInstance().notifyObservers(9,intent);
				}
				if(callBack!=null){
					callBack.onFinish(msg);
				}
			}
			
			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				if(callBack!=null){
					callBack.onFailed(msg);
				}
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	/**
	 * Shows no dialog: it calls deleteFavorite directly with no callback, so the caller learns the
	 * result only through the code-9 broadcast.
	 */
	public static void showDeleteDialog(final BaseActivity mContext, final Recommendation r,Entity mEntity) {
		deleteFavorite(mContext, r, null);
	}
	/**
	 * Unlike the dialog's add, this takes the token from UserAccountInfo rather than AppPrefs,
	 * always adds as public and sends no "hot". A null entity sends entityId 0L.
	 */
	public static void addFavorite(Context mContext, Entity entity,long contentId,FusionCallBack callBack){
		AddFavoriteMessage msg = new AddFavoriteMessage();   
		if(entity!=null){
			msg.setParam("entityId", entity.getId());
		}
		else{
			msg.setParam("entityId",0L);
		}
		msg.setParam("token", UserAccountInfo.getInstance().getSession());
		msg.setParam("recommendId", contentId);
		msg.setParam("private", 0);
		msg.setFusionCallBack(new FusionCallBack() {

			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				Boolean isSuccess = (Boolean) msg.getResponseData();
				if (isSuccess) {
					Intent intent = new Intent();
		    		// The entity id is added to the Intent only when an entity exists, but
		    		// contentId is always included.
		    		if(entity!=null){
		    			intent.putExtra("recommend_entity",entity.getId());
		    		}
		    		intent.putExtra("contentId", contentId);
		    		intent.putExtra("favorite/add", true);
		    		JianjianObserableCenter.getInstance().setChanged(9);
		    		JianjianObserableCenter.getInstance().notifyObservers(9,intent);
                    try{
                        Toast.makeText(JianjianApplication.getInstance(),R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
				}
				if(callBack!=null){
					callBack.onFinish(msg);
				}
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				if (callBack != null) {
					callBack.onFailed(msg);
				}
				
			}
		});
		// The request runs through FusionBus, and the callbacks above fire later when it finishes
		// or fails.
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
}
