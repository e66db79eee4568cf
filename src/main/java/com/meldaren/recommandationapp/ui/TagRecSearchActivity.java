/*
 * Runs a search screen. onCreate picks the categories to search: either the single category passed
 * in the intent extras, or the recommended list from config, cache or built-in defaults with two
 * extra entries inserted. It also shows a SpiderInfoFragment as the entry content. Half a second
 * later a SearchSuggestTextWatcher is attached to the input; its callbacks onTexChange and
 * onSuggestResult switch the buttons and hand suggestions to the fragment, and
 * onSuggestionItemSelected routes a chosen suggestion. The search button swaps the fragment for a
 * tab strip and a ViewPager with one page per category, which setSelectedPos and the page-change
 * listener keep in step, while the static thisPageComeFrom decides where a pick leads.
 */
package com.meldaren.recommandationapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.data.SuggestionData;
import com.meldaren.recommandationapp.data.WebSearchConfigData;
import com.meldaren.recommandationapp.data.WebSearchConfigListData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.entity.UploadEntityMessage;
import com.meldaren.recommandationapp.ui.adapter.SearchCatagroyFragmentAdapter;
import com.meldaren.recommandationapp.ui.fragment.SpiderInfoFragment;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.widget.textwatcher.SearchSuggestTextWatcher;
import com.meldaren.recommandationapp.util.AppConstants;
import com.meldaren.recommandationapp.util.BitmapUtils;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The activity is both the suggestion-selection listener and the result listener, so it passes
 * itself twice to the SearchSuggestTextWatcher constructor.
 */
public class TagRecSearchActivity extends BaseActivity implements OnSuggestionSelectedListener,
        SearchSuggestTextWatcher.OnSuggestionResultListener {

    private ListView mLvSuggestion;
    private ImageView mTvBack, mClearSearch;
    private ImageView mTvSearch;
    private EditText mEtSearch;
    private View fragmentContainerView;
    private ProgressDialog proDialog;
    private SearchSuggestTextWatcher mSuggestTextWatcher;
    /**
     * The activity is created on the main thread, so the runnables posted here run there: the
     * delayed watcher setup and the delayed finish() calls.
     */
    private Handler mHandler = new Handler();

    public final static String COME_FROM = "SEARCH_COME_FROM";
    public static final int FROM_PUBLISH = 1;
    public static final int FROM_OTHER = 2;
    public static final int FROM_PUBLISH_POPWINDOW = 3;
    /**
     * This is static, so every instance shares it and it holds whatever the last onCreate wrote.
     * When the intent has no extras, onCreate resets it to FROM_OTHER.
     */
    public static int thisPageComeFrom = FROM_OTHER;

    /**
     * Holds one category per tab and per ViewPager page. The value of its first entry also scopes
     * the suggestion watcher.
     */
    private ArrayList<SearchCategory> mSearchCategorys;
    /**
     * Set only when the intent carries a "category" extra. The screen then searches just that
     * category and the input hint shows its name.
     */
    private SearchCategory catagoryValue;
    private SeachCatagoryListAdapter adapter;
    private RecyclerView catagoryListView;
    private View searchResulutView;
    private ViewPager catagoryViewPage;

    private SpiderInfoFragment mEntranceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog);
        Bundle bundleIntent = getIntent().getExtras();
        if (bundleIntent != null) {
            thisPageComeFrom = bundleIntent.getInt(COME_FROM, FROM_OTHER);
            // Without a "category" extra this stays null and the recommended list is used instead.
            catagoryValue = (SearchCategory) bundleIntent.get("category");
        } else {
            thisPageComeFrom = FROM_OTHER;
        }
        // Arguments for the entry fragment. The bundle stays empty unless a WebSearchConfigData
        // whose name matches the passed category is found.
        Bundle bundle = new Bundle();
        if (catagoryValue != null) {
            mSearchCategorys = new ArrayList<SearchCategory>();
            mSearchCategorys.add(catagoryValue);
            WebSearchConfigData data = null;
            try {
                // When config data exists but has no list, the list is first loaded from the
                // "PUBLISH_SPIDER_FILTER" cache and written back into the config, so the lookup
                // below can use it.
                if (ConfigManager.getInstance(JianjianApplication.getInstance()).data != null && (ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData == null || ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData.list == null)) {
                    ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData = (WebSearchConfigListData) CacheManager.loadCache(this, "PUBLISH_SPIDER_FILTER", true);
                }
                if (ConfigManager.getInstance(JianjianApplication.getInstance()).data != null && ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData != null && ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData.list != null) {
                    // Linear scan by name. The first config entry whose name equals the passed
                    // category's name is chosen, and the loop stops there.
                    for (int i = 0; i < ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData.list.size(); i++) {
                        if (StringUtils.isStringEqual(ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData.list.get(i).name, catagoryValue.name)) {
                            data = ConfigManager.getInstance(JianjianApplication.getInstance()).data.listData.list.get(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
            if (data != null) {
                bundle.putSerializable("category", data);
            }
        } else {
            try {
                // Fallback order is config recommendations, then the cached list, then the
                // built-in defaults below. An exception at either of the first two steps also
                // falls through to the defaults.
                mSearchCategorys = ConfigManager.getInstance(JianjianApplication.getInstance()).data.getRecommendSearchCategoryList();
                if (mSearchCategorys == null) {
                    mSearchCategorys = (ArrayList<SearchCategory>) CacheManager.loadCache(this, "cache_recommand_search_category_data", true);
                }
            } catch (Exception e) {

            }
            if (mSearchCategorys == null) {
                mSearchCategorys = createDefaultCatagorysList(true);
            }
            // This runs on the recommended list whichever source it came from. For example, the
            // five-entry default list becomes seven entries, with 美食 and 购物 at indexes 3 and 4.
            insertNewItem(mSearchCategorys);
        }
        FragmentManager manager = getSupportFragmentManager();
        // A recreated screen keeps the fragment that the system restored.
        if (savedInstanceState != null) {
            mEntranceFragment = (SpiderInfoFragment) manager.findFragmentById(R.id.fragment_container);
        } else {
            // A fresh fragment gets its arguments before the transaction is committed, so it can
            // read them when it is created.
            mEntranceFragment = new SpiderInfoFragment();
            FragmentTransaction ft = manager.beginTransaction();
            mEntranceFragment.setArguments(bundle);

            ft.replace(R.id.fragment_container, mEntranceFragment);
            ft.commit();
        }

        initUI();
        // For 500 ms the input has no watcher attached, so typing during that time produces no
        // suggestions or button changes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (thisPageComeFrom != FROM_PUBLISH && thisPageComeFrom != FROM_PUBLISH_POPWINDOW) {
                    // Suggestions are scoped to the category value of the first entry in
                    // mSearchCategorys.
                    mSuggestTextWatcher = new SearchSuggestTextWatcher(TagRecSearchActivity.this, mSearchCategorys.get(0).category, TagRecSearchActivity.this, false, true);
                } else {
                    mSuggestTextWatcher = new SearchSuggestTextWatcher(TagRecSearchActivity.this, mSearchCategorys.get(0).category, TagRecSearchActivity.this, false, true);
                }
                mEtSearch.addTextChangedListener(mSuggestTextWatcher);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 119 answered with result code 120 is handled here. Any other result is
        // just passed on to the superclass below.
        if (requestCode == 119 && resultCode == 120) {
            if (thisPageComeFrom == FROM_PUBLISH) {
                // For FROM_PUBLISH, the returned intent is passed up unchanged to this screen's
                // caller with the same result code.
                setResult(120, data);
            } else if (thisPageComeFrom == FROM_PUBLISH_POPWINDOW) {
                // For FROM_PUBLISH_POPWINDOW, the returned "data" extra and this screen's own
                // "entity" extra are forwarded to a new NewPublishActivity intent.
                SearchFromWebData webData = (SearchFromWebData) data.getExtras().getSerializable("data");
                Intent intent = new Intent(this, NewPublishActivity.class);
                intent.putExtra("FROM_ENTITY", (Entity) getIntent().getExtras().get("entity"));
                intent.putExtra("RECOM_WEB_DATA", webData);
                intent.putExtra(COME_FROM, FROM_PUBLISH_POPWINDOW);
                // CLEAR_TOP together with SINGLE_TOP delivers the intent to a NewPublishActivity
                // already in the task, closing the screens above it, instead of stacking a second
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            // Whatever the origin, a handled result closes this screen.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the statistics page record when the screen is destroyed.
        MiStatInterface.recordPageEnd();
    }

    private void initUI() {
        // The dialog is shown only around addEntity's upload, and the upload callback dismisses it
        // once an entity comes back.
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("正在加载");

        mLvSuggestion = (ListView) findViewById(R.id.lv_search_result);

        mEtSearch = (EditText) findViewById(R.id.search_word_input);
        mEtSearch.requestFocus();
        if (catagoryValue != null) {
            mEtSearch.setHint(catagoryValue.name);
        }

        // The search button runs the query; onSuggestionItemSelected also triggers it through
        // callOnClick.
        mTvSearch = (ImageView) findViewById(R.id.btn_search);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input does nothing, so a click on the button while the box is blank has
                // no effect.
                if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                    MiStatInterface.recordCountEvent("搜索", "点击搜索按钮");
                    Utils.hideKeyboard(mEtSearch, TagRecSearchActivity.this);
                    mLvSuggestion.setVisibility(View.GONE);
                    fragmentContainerView.setVisibility(View.GONE);
                    searchResulutView.setVisibility(View.VISIBLE);
                    // Resets the tab highlight to the first category before the new pages are
                    // built.
                    adapter.setSelectedPos(0);
                    // A new page adapter is built on each search, so every category page is made
                    // for the query text as it is right now.
                    SearchCatagroyFragmentAdapter searchFragmentAdapter = new SearchCatagroyFragmentAdapter(TagRecSearchActivity.this, getSupportFragmentManager(), mSearchCategorys, mEtSearch.getText().toString());
                    catagoryViewPage.setAdapter(searchFragmentAdapter);
                    searchFragmentAdapter.notifyDataSetChanged();
                }
            }
        });
        // This is looked up after the search listener is set. That works because the listener
        // reads it only when clicked.
        fragmentContainerView = findViewById(R.id.fragment_container);

        mTvBack = (ImageView) findViewById(R.id.btn_back);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mEtSearch, TagRecSearchActivity.this);
                finish();
            }
        });

        mClearSearch = (ImageView) findViewById(R.id.clear_word);
        mClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text returns to the entry fragment and hides the result tabs and
                // pages.
                mEtSearch.setText("");
                fragmentContainerView.setVisibility(View.VISIBLE);
                searchResulutView.setVisibility(View.GONE);
            }
        });

        tipTextView = (TextView) findViewById(R.id.text1);
        // Only FROM_PUBLISH gets the first tip; every other origin gets the second.
        if (thisPageComeFrom == FROM_PUBLISH) {
            tipTextView.setText("你可以分享");
        } else {
            tipTextView.setText("可以搜索主题空间以及");
        }

        searchResulutView = findViewById(R.id.search_result_layput);
        catagoryListView = (RecyclerView) findViewById(R.id.search_reslut_catagory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        catagoryListView.setLayoutManager(layoutManager);
        catagoryViewPage = (ViewPager) findViewById(R.id.catagroy_viewpage);
        // Must run after catagoryListView and catagoryViewPage are assigned, because
        // setSelectedPos moves the pager and the adapter is set on the list.
        initCatagory();
    }

    /**
     * Builds the tab strip over the same list the pages use, so tab index and page index match.
     */
    private void initCatagory() {
        adapter = new SeachCatagoryListAdapter(this, mSearchCategorys);
        catagoryListView.setAdapter(adapter);
        // A single category, as when one is passed in the intent, needs no tab strip, so the strip
        // is hidden.
        if (mSearchCategorys != null && mSearchCategorys.size() == 1) {
            catagoryListView.setVisibility(View.GONE);
        } else {
            catagoryListView.setVisibility(View.VISIBLE);
        }
        adapter.setSelectedPos(0);
        catagoryViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tab clicks and swipes meet here. A tab click moves the pager, and the resulting
                // page change calls setSelectedPos again with the same position; the list then
                // scrolls so the tab is on screen.
                adapter.setSelectedPos(position);
                catagoryListView.scrollToPosition(position);
                MiStatInterface.recordCountEvent("搜索", "点击搜索结果切换tab");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSuggestionItemSelected(SuggestionData data) {
        // A null suggestion runs the search button's click handler, so nothing happens when the
        // input is empty.
        if (data == null) {
            mTvSearch.callOnClick();
            MiStatInterface.recordCountEvent("搜索建议", "点击查看更多搜索结果");
        } else {
            MiStatInterface.recordCountEvent("搜索建议", "点击搜索建议item");
            if (thisPageComeFrom == FROM_PUBLISH) {
                // An id of 0 is first uploaded through addEntity, which opens the publish screen
                // once the server returns an entity. Any other id is turned into an Entity locally
                // and opened at once.
                if (data.getId() == 0) {
                    addEntity(data);
                } else {
                    Entity entity = SuggestionData.createEntity(data);
                    setupResult(entity);
                }
            } else if (thisPageComeFrom == FROM_PUBLISH_POPWINDOW) {
                // The pop-window origin reopens NewPublishActivity with both the chosen entity and
                // the entity this screen was started with, then closes this screen.
                Intent intent = new Intent(this, NewPublishActivity.class);
                Entity entity = SuggestionData.createEntity(data);
                intent.putExtra("RECOM_ENTITY", entity);
                intent.putExtra("FROM_ENTITY", (Entity) getIntent().getExtras().get("entity"));
                intent.putExtra(COME_FROM, FROM_PUBLISH_POPWINDOW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                // For category 10027 no class is set, so the intent has no component and nothing
                // is started. Every other category opens EntityDetailActivity with the suggestion
                // id as "entity".
                if (data.getCategoryId() != 10027) {
                    intent.putExtra("FROM", "搜索建议");
                    intent.setClass(this, EntityDetailActivity.class);
                }
                intent.putExtra("entity", data.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (intent.getComponent() != null) {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onSuggestResult(ArrayList<SuggestionData> data) {
        // Null or empty results hide both the suggestion list and the result area. In every case
        // the fragment still gets the current text and the data, even when that data is null.
        if (data == null || data.size() == 0) {
            mLvSuggestion.setVisibility(View.GONE);
            searchResulutView.setVisibility(View.GONE);
        }
        mEntranceFragment.setSearchStr(mEtSearch.getText().toString());
        mEntranceFragment.addHeader(data);
    }

    @Override
    public void onTexChange(String str) {
        // Any non-empty text shows the active search icon and the clear button; empty text shows
        // the inactive icon and hides the clear button.
        if (!TextUtils.isEmpty(str)) {
            mTvSearch.setImageResource(R.drawable.icon_search_clickable);
            mClearSearch.setVisibility(View.VISIBLE);
        } else {
            mTvSearch.setImageResource(R.drawable.icon_search_unclickable);
            mClearSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the publish screen with the entity and hides the keyboard, then finishes this screen
     * 100 ms later through mHandler.
     */
    public void setupResult(Entity data) {
        Intent intent = new Intent(this, NewPublishActivity.class);
        intent.putExtra("RECOM_ENTITY", data);
        startActivity(intent);
        Utils.hideKeyboard(mEtSearch, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Returns the intent to the caller with result code 120, the same code onActivityResult checks
     * for, then finishes 100 ms later.
     */
    public void setupResult(Intent data) {
        setResult(120, data);
        Utils.hideKeyboard(mEtSearch, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private TextView tipTextView;

    /**
     * With isRecommend true, the first entry carries "-10027" and 空间 is left out, giving five
     * entries. With false, the first entry's value differs and 空间 is appended, giving six.
     */
    private ArrayList<SearchCategory> createDefaultCatagorysList(boolean isRecommend) {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        if (!isRecommend) {
            SearchCategory cata = new SearchCategory("全部", "");
            list.add(cata);
        } else {
            SearchCategory cata = new SearchCategory("全部", "-10027");
            list.add(cata);
        }

        SearchCategory cata = new SearchCategory("影视", "10000,10001,10010,10014");
        list.add(cata);
        SearchCategory cata1 = new SearchCategory("图书", "10008,10009");
        list.add(cata1);
        SearchCategory cata2 = new SearchCategory("游戏", "10002");
        list.add(cata2);
        SearchCategory cata3 = new SearchCategory("应用", "10003");
        list.add(cata3);
        if (!isRecommend) {
            SearchCategory cata4 = new SearchCategory("空间", "10027");
            list.add(cata4);
        }
        return list;
    }

    /**
     * Changes the given list in place. With three or more entries the new items go to indexes 3
     * and 4, so [A,B,C] becomes [A,B,C,美食,购物] and [A,B,C,D] becomes [A,B,C,美食,购物,D]. Shorter lists
     * get them appended.
     */
    public void insertNewItem(ArrayList<SearchCategory> list) {
        if (list.size() >= 3) {
            SearchCategory cata = new SearchCategory("美食", "10011,10023,10024");
            list.add(3, cata);
            SearchCategory cata1 = new SearchCategory("购物", "10030,10018,10017,10016");
            list.add(4, cata1);
        } else {
            SearchCategory cata = new SearchCategory("美食", "10011,10023,10024");
            list.add(cata);
            SearchCategory cata1 = new SearchCategory("购物", "10030,10018,10017,10016");
            list.add(cata1);
        }

    }

    /**
     * An inner class, because it reads the outer activity's window manager and drives its
     * catagoryViewPage.
     */
    public class SeachCatagoryListAdapter extends RecyclerView.Adapter<SeachCatagoryListAdapter.ViewHolder> {

        private Activity mContext;
        private ArrayList<SearchCategory> categoryArrayList;
        /**
         * Only the item at this position is drawn highlighted, and it always starts at 0.
         */
        private int selectedPos = 0;
        private int itemWidth;

        public SeachCatagoryListAdapter(Activity activity, ArrayList<SearchCategory> categoryArrayList) {
            this.mContext = activity;
            this.categoryArrayList = categoryArrayList;
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Each tab is a fifth of the screen width. On a 1080 px screen that is 216 px, so five
            // tabs fill the strip and any more scroll sideways.
            itemWidth = metric.widthPixels / 5;
        }

        @Override
        public int getItemCount() {
            return categoryArrayList.size();
        }

        /**
         * Moves the pager to the same index and rebinds every item, so the old tab loses its
         * highlight and the new one gains it.
         */
        public void setSelectedPos(int pos) {
            selectedPos = pos;
            catagoryViewPage.setCurrentItem(pos);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(mContext, R.layout.search_catagory_item, null);
            // A height of -1 is MATCH_PARENT, so each tab fills the strip's height at the fixed
            // itemWidth.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, -1);
            view.setLayoutParams(lp);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            viewHolder.cataName.setText(categoryArrayList.get(i).name);
            if (i == selectedPos) {
                viewHolder.cataName.setTextColor(mContext.getResources().getColor(R.color.header_background));
                viewHolder.selected_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cataName.setTextColor(mContext.getResources().getColor(R.color.colora0a0a0));
                viewHolder.selected_line.setVisibility(View.GONE);
            }
            // The click listener captures the position at bind time. setSelectedPos rebinds all
            // items, so the captured positions are refreshed.
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPos(i);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            public TextView cataName;
            public View selected_line;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                cataName = (TextView) itemView.findViewById(R.id.catalog_name);
                selected_line = itemView.findViewById(R.id.selected_line);
            }

            public View getItemView() {
                return itemView;
            }
        }
    }

    /**
     * Posts the session token, the suggestion's package name and name, and category 10003, and
     * adds its icon as a PNG named by the current time in milliseconds under phototmp.
     */
    private void addEntity(SuggestionData data) {
        UploadEntityMessage message = new UploadEntityMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setParam("pkgName", data.getPackageName());
        message.setParam("name", data.getName());
        message.setParam("categoryId", 10003);
        try {
            // Only FileNotFoundException is caught, and in that case the upload goes ahead without
            // "image".
            if (data.getIconDrawable() != null) {
                Drawable icon = data.getIconDrawable();
                Bitmap bitmap;
                // Other drawables are drawn onto a new bitmap. Each side is at least 1 px, because
                // the intrinsic size is -1 for drawables without one and createBitmap rejects
                // sizes below 1.
                if (icon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } else {
                    // Since Android 8 an app's icon is mostly an AdaptiveIconDrawable, no
                    // BitmapDrawable: it is drawn into a bitmap of its own size.
                    bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                            Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                }
                File tmpFile = BitmapUtils.compressBitmap(bitmap, AppConstants.APP_DEFAULT_PATH + "phototmp/" + System.currentTimeMillis() + ".png");
                message.put("image", tmpFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Only a non-null response entity dismisses the dialog and opens the publish screen
        // through setupResult. onFailed adds nothing to the base callback.
        message.setFusionCallBack(new JianjianFusionCallBack(this, false) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                Entity data = (Entity) msg.getResponseData();
                if (data != null) {
                    if (proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    setupResult(data);
                }
            }

        });
        // The dialog is shown before the message is sent, so it covers the whole upload.
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
        FusionBus.getInstance(this).sendMessage(message);
    }
}
