/*
 * Creates a new column or edits an existing one. Edit mode is chosen when the columnId extra is
 * positive. onCreate binds the header and form, pre-fills them from intent extras and starts a
 * background query for the column list, which later feeds the category picker. In create mode a
 * category must be picked, which sets mTagId. Saving posts a create-or-modify request, and
 * deleting posts a delete request after a confirmation dialog. After each request finishes, the
 * code broadcasts a change code (16 or 17) through the observable centre and closes the screen.
 * When the screen was opened from publishing, a save also opens the publish screen with the
 * returned column id.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.Publish.ColumnSelectTagFragment;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.netmessage.PublishColumnListMessage;
import com.meldaren.recommandationapp.service.column.CreateColumnMessage;
import com.meldaren.recommandationapp.service.column.DeleteColumnMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class CreateColumnActivity extends BaseActivity
        implements
            ColumnSelectTagFragment.OnCateorySelectedListener {

    private EditText mEtTitle;
    private EditText mEtDesc;
    private TextView mTvDelete;
    private TextView mTvCategory;
    private View mVCategory;
    /**
     * Filled by startQuery and handed to the category picker when the row is clicked. A click
     * before the query finishes passes whatever the list holds at that moment, possibly nothing.
     */
    private ArrayList<PublishColunmItem> mColumnList = new ArrayList<PublishColunmItem>();
    private long mColumnId;
    /**
     * Comes from the tag_id extra or from categorySelected. It must be positive before a new
     * column can be created.
     */
    private long mTagId;
    private boolean mIsEditMode = false;
    private boolean mIsFromPublish = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.color.BG_WHITE));
        setContentView(R.layout.activity_create_column);

        Intent intent = getIntent();
        mColumnId = intent.getLongExtra("columnId", 0);
        mIsFromPublish = intent.getBooleanExtra("from_publish", false);
        // For example, columnId 42 gives edit mode, while a missing extra reads as 0 and gives
        // create mode.
        mIsEditMode = mColumnId > 0;
        // initHeader must run before setUpHeader, which uses the header views without null checks.
        // initUI must run before the fields are filled below.
        initHeader();
        setUpHeader();
        initUI();
        if (intent != null) {
            mTagId = intent.getLongExtra("tag_id", 0);

            // Pre-fills the form from the title and description extras. The tag id read just above
            // may later be replaced by a picked category.
            mEtTitle.setText(intent.getStringExtra("title"));
            mEtDesc.setText(intent.getStringExtra("description"));
        }

        startQuery();
    }

    @Override
    protected String getHeaderTitle() {
        return "创建专栏";
    }

    private void initUI() {
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtDesc = (EditText) findViewById(R.id.et_desc);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);

        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mVCategory = findViewById(R.id.rl_category);
        mVCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new picker is created on every click. This activity listens for its selection
                // through categorySelected.
                ColumnSelectTagFragment columnSelectFragment = new ColumnSelectTagFragment();
                columnSelectFragment.setListener(CreateColumnActivity.this);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Bundle b = new Bundle();
                b.putSerializable("intent_data", mColumnList);
                columnSelectFragment.setArguments(b);
                // The picker is added with no container view and an empty tag.
                // commitAllowingStateLoss keeps the commit from throwing if the activity state has
                // already been saved.
                transaction.add(columnSelectFragment, "");
                transaction.commitAllowingStateLoss();
            }
        });

        // In edit mode the category row is hidden, so an existing column's category cannot be
        // changed here, and the delete action is offered instead.
        if (mIsEditMode) {
            mVCategory.setVisibility(View.GONE);
            mTvDelete.setVisibility(View.VISIBLE);
            mTvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    TripBaseFragment.DialogClickListener positiveListener = new TripBaseFragment.DialogClickListener() {

                        @Override
                        public void onDialogClickListener() {
                            // The delete request carries only the session token and the column id.
                            DeleteColumnMessage message = new DeleteColumnMessage(
                                    NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
                            message.setParam("token", UserAccountInfo.getInstance().getSession());
                            message.setParam("columnId", mColumnId);
                            message.setFusionCallBack(new JianjianFusionCallBack(
                                    CreateColumnActivity.this, false) {

                                @Override
                                public void onFinish(FusionMessage message) {
                                    super.onFinish(message);
                                    Utils.hideKeyboard(getCurrentFocus(), CreateColumnActivity.this);
                                    // The toast shows only when the error code is 0. The broadcast
                                    // and finish below still run for every onFinish result.
                                    if (message.getErrorCode() == 0) {
                                        Toast.makeText(CreateColumnActivity.this, "专栏已删除",
                                                Toast.LENGTH_LONG).show();
                                    }

                                    // 17: column deleted
                                    JianjianObserableCenter
                                            .getInstance()
                                            .setChanged(17);
                                    // Code 17 goes out with no payload, so observers get only the
                                    // fact of deletion.
                                    JianjianObserableCenter.getInstance().notifyObservers(
                                            17,
                                            null);
                                    finish();
                                }

                                @Override
                                public void onFailed(FusionMessage message) {
                                    super.onFailed(message);

                                }

                            });
                            FusionBus.getInstance(CreateColumnActivity.this).sendMessage(message);
                        }
                    };

                    TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {

                        @Override
                        public void onDialogClickListener() {
                            // Cancelling only dismisses the inherited dialog, if it is showing,
                            // and sends nothing.
                            if (mDialog != null && mDialog.isShowing())
                                mDialog.dismiss();
                        }

                    };
                    showTwoButtonDialog("删除专栏",
                            "专栏及其中的所有动态一旦被删除，将无法恢复。", "取消", "删除", false, negativeListener,
                            positiveListener);
                }
            });

            mTvDelete.setVisibility(View.VISIBLE);
        } else {
            mTvDelete.setVisibility(View.GONE);
            mVCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds this layout's own header views and icons, and sets the base class fields that
     * setUpHeader then uses.
     */
    private void initHeader() {
        mIvHeaderLeft = (ImageView) findViewById(R.id.ivLeftMenuBtn);
        mIvHeaderLeft.setImageResource(R.drawable.column_cancel);
        mIvHeaderRight = (ImageView) findViewById(R.id.right_imageview_1);
        mIvHeaderRight.setImageResource(R.drawable.column_create);
    }

    /**
     * Overrides the base header setup without calling super. The left button leaves without
     * saving, and the right button validates and then saves.
     */
    protected void setUpHeader() {
        mIvHeaderLeft.setVisibility(View.VISIBLE);
        mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        mIvHeaderRight.setVisibility(View.VISIBLE);
        mIvHeaderRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isInputValid()) {
                    // Passes true when creating and false when editing.
                    CreateColumnMessage message = new CreateColumnMessage(
                            NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST, !mIsEditMode);
                    message.setParam("token", UserAccountInfo.getInstance().getSession());
                    message.setParam("columnName", mEtTitle.getText().toString());
                    message.setParam("description", mEtDesc.getText().toString());

                    // A create request sends the chosen tagId, and an edit request sends columnId
                    // instead. The other is left out.
                    if (!mIsEditMode) {
                        message.setParam("tagId", mTagId);
                    } else {
                        message.setParam("columnId", mColumnId);
                    }

                    message.setFusionCallBack(new JianjianFusionCallBack(CreateColumnActivity.this,
                            false) {

                        @Override
                        public void onFinish(FusionMessage message) {
                            super.onFinish(message);
                            Utils.hideKeyboard(getCurrentFocus(), CreateColumnActivity.this);
                            // The success toast needs error code 0. Broadcasting code 16 and
                            // finishing happen after every onFinish.
                            if (message.getErrorCode() == 0) {
                                Toast.makeText(
                                        CreateColumnActivity.this,
                                        mIsEditMode ? "修改专栏成功"
                                                : "专栏创建成功",
                                        Toast.LENGTH_LONG).show();
                            }

                            // 16: column created or modified
                            JianjianObserableCenter.getInstance().setChanged(
                                    16);
                            JianjianObserableCenter.getInstance().notifyObservers(
                                    16, null);

                            if (mIsFromPublish) {
                                // The response data is read as a Long column id. Only a positive
                                // id opens the publish screen, and it carries the id together with
                                // the tag chosen here as intent_data.
                                long columnId = (Long) message.getResponseData();
                                if (columnId > 0) {
                                    Intent intent = new Intent();
                                    PublishSelectColunmItem item = new PublishSelectColunmItem();
                                    item.id = columnId;
                                    item.tagId = mTagId;

                                    intent.setClass(CreateColumnActivity.this,
                                            NewPublishActivity.class);
                                    intent.putExtra("intent_data", item);
                                    startActivity(intent);
                                }
                            }

                            // The screen closes whether or not the publish screen was started.
                            finish();
                        }

                        @Override
                        public void onFailed(FusionMessage message) {
                            super.onFailed(message);

                        }

                    });
                    FusionBus.getInstance(CreateColumnActivity.this).sendMessage(message);
                }
            }
        });
    }

    /**
     * Edit mode needs only a non-empty title. Create mode also needs non-empty category text and a
     * positive tag. For example, title "Trips" with no category picked and no tag_id extra leaves
     * mTagId at 0, so the check fails and a toast is shown.
     */
    private boolean isInputValid() {
        String title = mEtTitle.getEditableText().toString();
        String category = mTvCategory.getText().toString();

        if (mIsEditMode) {
            if (StringUtils.isEmpty(title)) {
                Toast.makeText(this, "名称不能为空", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            if (StringUtils.isEmpty(title) || StringUtils.isEmpty(category) || mTagId <= 0) {
                Toast.makeText(this, "名称和类别不能为空", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the column list that categorySelected's picker chooses from. If the query fails,
     * mColumnList keeps its previous contents, initially empty.
     */
    private void startQuery() {
        PublishColumnListMessage msg = new PublishColumnListMessage();
        msg.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                // Clearing first means a repeated result replaces the list rather than adding
                // duplicates.
                mColumnList.clear();
                mColumnList.addAll((ArrayList<PublishColunmItem>) message.getResponseData());
            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);

            }

        });

        FusionBus.getInstance(this).sendMessage(msg);
    }

    @Override
    public void categorySelected(PublishColunmItem item) {
        if (item != null) {
            mTagId = item.getTagId();
            mTvCategory.setText(item.getName());
        }
    }

}
