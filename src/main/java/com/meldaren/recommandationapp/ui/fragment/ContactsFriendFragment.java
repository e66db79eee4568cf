/*
 * Loads the user's matched friends from one source, address-book contacts (mode 1) or Weibo (mode
 * 2), and shows them in a list sorted by the first pinyin letter of each name. onViewCreated reads
 * the mode, finds the views, decides whether the contact-permission tips are visible, and sends
 * the query through FusionBus. When the response arrives, the callback replaces the contents of
 * mListRec, tags each entry with a sort letter, and builds a fresh adapter over the list.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.ContactFriendData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.ContactFriendsMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.adapter.ContactFriendListAdapter;
import com.meldaren.recommandationapp.util.friend.CharacterParser;
import com.meldaren.recommandationapp.util.friend.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsFriendFragment extends BaseFragment
{

	private ListView mDynamicListView;

	/**
	 * 1 selects address-book contacts and 2 selects Weibo. The mode is sent with the query and
	 * also picks the header title and which name is used for sorting.
	 */
	private int contactMode = 1;

	/**
	 * Handed to the adapter; each non-null response replaces its contents in place.
	 */
	private ArrayList<ContactFriendData> mListRec = new ArrayList<ContactFriendData>();

	private ContactFriendListAdapter mAdapter;

	private View contractView;

	private View tvNofriends;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Without an argument bundle, getArguments() returns null, the call lands in the
			// catch, and the default mode stays.
			contactMode = getArguments().getInt("CONTACT_MODE",
					1);

		} catch (Exception e) {
			// no arguments: keep the contacts mode
		}
		initUI(view);

		// The tips layout shows only when the contact-visit setting is 0 or 2 and the mode is
		// contacts. Any other setting hides it.
		if (AppPrefs.getInstance(getActivity()).getAllowContactVisit() != 0
				&&  2 != AppPrefs.getInstance(getActivity()).getAllowContactVisit()) {
			contractView.setVisibility(View.GONE);
		}else {
			if(1 == contactMode) {
				contractView.setVisibility(View.VISIBLE);
			}else {
				contractView.setVisibility(View.GONE);
			}
			
		}
		setupHeader(view);
		startQuery();
	}

	private void startQuery() {
		ContactFriendsMessage message = new ContactFriendsMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, contactMode);
		message.setContext(getActivity());
		message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
		message.setFusionCallBack(new JianjianFusionCallBack(getActivity()) {

			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);

				ArrayList<ContactFriendData> data = (ArrayList<ContactFriendData>)msg.getResponseData();
				// A null response leaves the previous list untouched. An empty one clears the list
				// without rebuilding the adapter.
				if (data != null) {

					mListRec.clear();
					mListRec.addAll(data);
					if (mListRec != null && mListRec.size() > 0) {
						sort();

						fillData();
					}
				}

			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(getActivity()).sendMessage(message);
	}

	/**
	 * Creates a new adapter on each call rather than notifying an existing one.
	 */
	private void fillData() {
		mAdapter = new ContactFriendListAdapter((BaseActivity) getActivity(), mListRec, mDynamicListView);
		mDynamicListView.setAdapter(mAdapter);
		// The no-friends text appears only when the list is empty and the tips layout is hidden,
		// so the two never show together.
		if ((mListRec == null || mListRec.size() == 0) && contractView.getVisibility() == View.GONE) {
			tvNofriends.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getHeaderTitle() {
		return 2 == contactMode ? "微博联系人" : "通讯录联系人";
	}

	/**
	 * Sets each friend's sort letter, then sorts with PinyinComparator. Example: a name whose
	 * pinyin starts with "zhang" gets "Z". An empty name, or pinyin that starts with a digit or
	 * symbol, gets "#".
	 */
	private void sort() {
		if (pinyinComparator == null) {
			pinyinComparator = new PinyinComparator();
		}
		for (ContactFriendData user : mListRec) {
			String name;
			// Mode 1 sorts by the address-book name; any other mode sorts by the Weibo name.
			if (contactMode == 1) {
				name = user.getContactsName();
			}else {
				name = user.getWeiboName();
			}
			if (!TextUtils.isEmpty(name)) {
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					user.setSortLetters(sortString.toUpperCase());
				} else {
					user.setSortLetters("#");
				}
			} else {
				user.setSortLetters("#");
			}

		}
		Collections.sort(mListRec, pinyinComparator);
	}

	private void initUI(View view) {

		tvNofriends  = view.findViewById(R.id.tv_no_friends);
		// Must be set here before sort() runs, because sort() uses it without a null check.
		characterParser = CharacterParser.getInstance();
		mDynamicListView = (ListView) view.findViewById(R.id.lv_friends);
		mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		contractView = view.findViewById(R.id.contractright_tips_layput);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_friend, null);
		return view;
	}

}
