/*
 * Lets the user pick consultation scope items in a bottom-anchored dialog with two tabs on one
 * ListView: current picks, and keyword search results fetched from the server. The constructor
 * reads the session's consultId and scope config (limit, required, cancelable, earlier picks),
 * then builds the views, draws the initial tab and wires listeners, in that order. The selectedTab
 * flag, selectedItems and searchResults are shared by both adapters, the item-click handler and
 * the buttons; after any change to picks, refreshList and updateConfirmState are re-run. On
 * confirm, the picks are saved to the config, their ids are sent as a report message and passed to
 * the listener, and the dialog is dismissed.
 */
package com.qiyukf.unicorn.ui.consultation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.message.MessageSender;
import com.qiyukf.unicorn.protocol.attach.consult.Consultancy;
import com.qiyukf.unicorn.protocol.attach.consult.ConsultationScopeConfig;
import com.qiyukf.unicorn.protocol.attach.report.ConsultancyReport;
import com.qiyukf.unicorn.session.SessionInfo;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.theme.ThemeDrawables;
import com.qiyukf.unicorn.util.HandlerUtils;
import com.qiyukf.unicorn.util.KeyboardUtils;
import com.qiyukf.unicorn.util.NamedAsyncTask;
import com.qiyukf.unicorn.util.ToastUtils;
import com.qiyukf.unicorn.webapi.ServiceApi;
import com.qiyukf.unicorn.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for both tabs and all three buttons, which onClick tells apart
 * by view id.
 */
public final class ConsultationScopeDialog extends Dialog implements View.OnClickListener {

    /**
     * Needed for the loading dialog, for string lookup and for the finishing check in search
     * callbacks; if it is null, the constructor skips all setup and cancels.
     */
    Activity activity;
    private String sessionId;
    /**
     * Taken from the session info; it stays 0 when the session has none. It is sent with every
     * search and in the confirm report.
     */
    long consultId;
    /**
     * Default cap on picks, replaced only by a positive config value.
     */
    private int maxSelection = 50;
    /**
     * Together with cancelable, decides whether cancel() is ignored and whether updateConfirmState
     * touches the buttons at all.
     */
    private boolean required = false;
    /**
     * Fixed after construction, so only the confirm button's state changes between
     * updateConfirmState calls.
     */
    private boolean cancelable = false;
    private ProgressDialog progressDialog;
    /**
     * Last keyword submitted through the IME search action, not the live input text; result rows
     * highlight this value.
     */
    private String searchKeyword = "";
    /**
     * Becomes true on the first submitted search and picks which empty-state text the results tab
     * shows.
     */
    private boolean isSearched = false;

    /**
     * Replaced as a whole on each successful search; read by SearchAdapter and by result-row
     * clicks.
     */
    List<Consultancy> searchResults = new ArrayList<>();
    /**
     * Picks in the order they were added, matched by getId rather than by reference, and seeded
     * from the config's saved picks.
     */
    private List<Consultancy> selectedItems = new ArrayList<>();

    // UI组件
    private TextView titleView;
    private View selectedTabView;
    private View searchResultsTab;
    private ImageView closeButton;
    private TextView selectedTabText;
    private TextView searchResultsTabText;
    private View selectedIndicator;
    private View searchResultsIndicator;
    private EditText searchInput;
    private ListView listView;
    private TextView emptyView;
    private TextView cancelButton;
    private TextView confirmButton;

    // 分割线
    private View divider1;
    private View divider2;
    private View divider3;

    private SearchAdapter searchAdapter;
    private SelectedAdapter selectedAdapter;
    private OnConfirmListener confirmListener;

    /**
     * True shows the picks tab. It decides which adapter refreshList installs, the tab colours,
     * and whether a row tap removes a pick or toggles a result.
     */
    boolean selectedTab = true;

    /**
     * The session id keys both the session-info lookup and the scope config, both here and again
     * on confirm.
     */
    public ConsultationScopeDialog(Activity context, String sessionId,
                                   OnConfirmListener confirmListener) {
        super(context, R.style.ysf_popup_dialog_style);
        this.activity = context;
        this.sessionId = sessionId;
        this.confirmListener = confirmListener;

        // Any exception during setup is logged here and is not passed to the caller.
        try {
            setContentView(LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_consultation_scope, null));

            // 获取consultId
            if (activity != null) {
                SessionInfo sessionInfo = UnicornSdk.getInstance().getSessionInfoMap().get(sessionId);
                if (sessionInfo != null) {
                    this.consultId = sessionInfo.consultId;
                }

                // 获取配置信息
                ConsultationScopeConfig config = UnicornSdk.getInstance().getConsultationScopeConfig(sessionId);
                // Config is read before the views are built, so required, cancelable and the
                // seeded picks are set when the title and button states are first drawn.
                if (config != null) {
                    // For example, a config limit of 0 or -3 gives 50, and a limit of 10 gives 10.
                    this.maxSelection = config.getMaxSelection() > 0 ? config.getMaxSelection() : 50;
                    this.required = config.isRequired();
                    // Earlier picks make the dialog closable even when it is required, so a user
                    // who already chose something can reopen it and leave it unchanged.
                    this.cancelable = config.isCancelable() || !config.getSelectedItems().isEmpty();
                    // 初始化已选数据
                    if (config.getSelectedItems() != null && !config.getSelectedItems().isEmpty()) {
                        selectedItems.addAll(config.getSelectedItems());
                    }
                }

                // 初始化UI
                initUI();

                // 初始化数据
                initData();

                // 设置点击事件
                setListeners();

            } else {
                // This goes through the overridden cancel(); required is still false here, so the
                // dialog really is cancelled.
                cancel();
            }
        } catch (Exception e) {
            UnicornLog.e("ConsultationScopeDialog", "ConsultationScopeDialog init error", e);
        }
    }

    /**
     * Stretches the window to full width and height with bottom gravity; the inflated layout
     * decides where the visible sheet sits inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置弹窗从底部弹起
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Back presses and outside touches reach Dialog.cancel(), as do the close and cancel buttons,
     * so all of them are blocked while required and not cancelable. Confirm uses dismiss() and is
     * not affected.
     */
    @Override
    public void cancel() {
        // 如果是必填项且不允许关闭弹窗，则不允许取消
        if (required && !cancelable) {
            return;
        }
        // A failure in the platform cancel is logged rather than thrown.
        try {
            super.cancel();
        } catch (Exception e) {
            UnicornLog.e("ConsultationScopeDialog", "ConsultationScopeDialog cancel error", e);
        }
    }

    /**
     * Looks up every view, applies the custom palette when one exists, creates the adapters, marks
     * a required title and draws the initial button state; later methods assume these fields are
     * set.
     */
    private void initUI() {
        titleView = findViewById(R.id.ysf_consultation_scope_title);
        selectedTabView = findViewById(R.id.ysf_tab_selected);
        searchResultsTab = findViewById(R.id.ysf_tab_search_results);
        selectedTabText = findViewById(R.id.ysf_tab_selected_text);
        searchResultsTabText = findViewById(R.id.ysf_tab_search_results_text);
        selectedIndicator = findViewById(R.id.ysf_tab_selected_indicator);
        searchResultsIndicator = findViewById(R.id.ysf_tab_search_results_indicator);
        searchInput = findViewById(R.id.ysf_consultation_scope_search);
        listView = findViewById(R.id.ysf_consultation_scope_list);
        emptyView = findViewById(R.id.ysf_consultation_scope_empty);
        cancelButton = findViewById(R.id.ysf_consultation_scope_cancel);
        confirmButton = findViewById(R.id.ysf_consultation_scope_confirm);
        closeButton = findViewById(R.id.ysf_consultation_scope_close);

        // 初始化分割线
        divider1 = findViewById(R.id.ysf_consultation_scope_view1);
        divider2 = findViewById(R.id.ysf_consultation_scope_view2);
        divider3 = findViewById(R.id.ysf_consultation_scope_view3);

        // 应用用户自定义颜色
        if (SdkContext.getInstance().hasCustomColors()) {
            // 标题颜色
            titleView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            // 关闭按钮颜色：
            closeButton.getBackground().setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig()
                            .getPalette().getIconColor()),
                    android.graphics.PorterDuff.Mode.SRC_IN);

            // 三条分割线
            divider1.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
            divider2.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
            divider3.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));

            // 查询输入框边线颜色：
            searchInput.getBackground().setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()),
                    android.graphics.PorterDuff.Mode.SRC_IN);

            // 查询输入框里面的放大镜
            searchInput.getCompoundDrawables()[0].setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getIconColor()),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            // 查询输入框提示字体颜色：
            searchInput.setHintTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getHintColor()));
            // 查询输入框文字颜色：
            searchInput.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));

            // 底部滑块颜色：
            selectedIndicator.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeColor()));
            searchResultsIndicator.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeColor()));

            // emptyView文字颜色：
            emptyView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getIconColor()));

            // 取消按钮背景颜色：
            cancelButton.setBackground(ThemeDrawables.createBackground(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor(), "#00000000", 2));
            // 确定按钮背景颜色：
            confirmButton.setBackground(ThemeDrawables.createBackground(SdkContext.getInstance().getThemeColor()));

            // 取消按钮文字颜色：
            cancelButton.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            // 确定按钮文字颜色：
            confirmButton.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getContrastColor()));

            // 列表分割线颜色：
            listView.setDivider(new ColorDrawable(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor())));
            // 设置分割线高度
            listView.setDividerHeight(1);
        }

        // 初始化适配器
        searchAdapter = new SearchAdapter();
        // Each adapter is created once; refreshList swaps them on the single ListView as the tab
        // changes.
        selectedAdapter = new SelectedAdapter();

        // 设置标题
        if (required) {
            // The title text is replaced only for required dialogs. A "*" is prepended and the
            // span 0..1 colours just that star red; otherwise the layout's title is kept.
            String requiredTitle = getContext().getString(R.string.ysf_select_consultation_scope);
            SpannableString spannableString = new SpannableString("*" + requiredTitle);
            // 只给红色星号设置颜色（第一个字符）
            spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
        }

        // 设置初始状态
        updateConfirmState();
    }

    /**
     * selectedTab starts true, so the dialog opens on the picks tab showing any seeded picks or
     * its empty text.
     */
    private void initData() {
        updateTabs();
        refreshList();
    }

    /**
     * Item clicks act on whichever list selectedTab currently names, so they must stay in step
     * with refreshList's choice of adapter.
     */
    private void setListeners() {
        // 标签点击事件
        selectedTabView.setOnClickListener(this);
        searchResultsTab.setOnClickListener(this);

        // 按钮点击事件
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // 搜索输入监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only the first non-empty edit made while on the picks tab switches to the results
            // tab. It does not search, and clearing the text does not switch back.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 切换到搜索结果列表并隐藏选择列表
                if (s.length() > 0 && selectedTab) {
                    selectedTab = false;
                    updateTabs();
                    refreshList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 处理回车键事件
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the IME search action with non-empty trimmed text starts a search; returning
            // true marks every editor action on this field as handled.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // 监听回车键
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Trimmed before the check, so "  tax " searches "tax" and a field holding
                        // only spaces searches nothing.
                        String text = searchInput.getText().toString().trim();
                        if (!text.isEmpty()) {
                            // 隐藏键盘
                            KeyboardUtils.hideKeyboard(searchInput);

                            // 执行搜索操作
                            performSearch(text);
                        }
                    }
                } catch (Exception e) {
                    UnicornLog.e("ConsultationScopeDialog", "ConsultationScopeDialog onEditorAction error", e);
                }
                return true;
            }
        });

        // 列表项点击事件
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions are checked against the list that matches the current tab before indexing.
            // On the picks tab a tap removes that pick; on the results tab it toggles the item.
            if (selectedTab) {
                // "已选"标签下的点击，直接取消选择
                if (position < selectedItems.size()) {
                    Consultancy item = selectedItems.get(position);
                    removeSelected(item);
                }
            } else {
                // "查询结果"标签下的点击
                if (position < searchResults.size()) {
                    Consultancy item = searchResults.get(position);
                    // 检查是否已选择
                    if (isSelected(item)) {
                        removeSelected(item);
                        return;
                    }

                    // 检查是否达到最大选择数
                    if (selectedItems.size() >= maxSelection) {
                        String msg = getContext().getString(R.string.ysf_selection_limit, maxSelection);
                        ToastUtils.show(msg);
                        return;
                    }

                    // 未选择则添加
                    if (!isSelected(item)) {
                        // New picks are appended; refreshList redraws the ticks and
                        // updateConfirmState enables confirm once the first pick exists.
                        selectedItems.add(item);
                        refreshList();
                        updateConfirmState();
                    }
                }
            }
        });
    }

    /**
     * Both tab clicks set selectedTab and then redraw the tabs and the list; close and cancel both
     * go through the guarded cancel().
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ysf_tab_selected) {
            selectedTab = true;
            updateTabs();
            refreshList();
        } else if (id == R.id.ysf_tab_search_results) {
            selectedTab = false;
            updateTabs();
            refreshList();
        } else if (id == R.id.ysf_consultation_scope_close || id == R.id.ysf_consultation_scope_cancel) {
            cancel();
        } else if (id == R.id.ysf_consultation_scope_confirm) {
            // 保存选中项到配置中
            ConsultationScopeConfig config = UnicornSdk.getInstance().getConsultationScopeConfig(sessionId);
            if (config != null) {
                // 保存已选的数据
                config.setSelectedItems(new ArrayList<>(selectedItems));
                config.save();
            }

            // 构建咨询范围报告消息
            List<Long> selectedIds = getSelectedIds();
            // The report pairs the session's consultId with the picked ids and is sent for this
            // session before the listener is called.
            ConsultancyReport reportMessage = new ConsultancyReport();
            reportMessage.setConsultId(consultId);
            reportMessage.setIds(selectedIds);

            // 发送消息
            MessageSender.send(reportMessage, sessionId);

            UnicornLog.i("ConsultationScopeDialog", "sendConsultancyReport, ids: " + selectedIds);

            // 调用回调
            if (confirmListener != null) {
                confirmListener.onConfirm(selectedIds);
            }

            // dismiss() rather than cancel(), so confirming closes the dialog even when it is
            // required and not cancelable.
            dismiss();
        }
    }

    /**
     * For example, picks with ids 7 then 3 give [7, 3]; no picks give an empty list.
     */
    private List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (Consultancy item : selectedItems) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Starts from resource colours and switches to the theme colour and palette text colour when
     * custom colours exist. INVISIBLE keeps the inactive indicator's space, so the tab row does
     * not shift.
     */
    final void updateTabs() {
        int activeColor = getContext().getResources().getColor(R.color.ysf_blue_337EFF);
        int inactiveColor = getContext().getResources().getColor(R.color.ysf_black_333333);

        // 如果是自定义颜色，使用自定义颜色
        if (SdkContext.getInstance().hasCustomColors()) {
            activeColor = Color.parseColor(SdkContext.getInstance().getThemeColor());
            inactiveColor = Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor());
        }

        // 设置文字颜色
        selectedTabText.setTextColor(selectedTab ? activeColor : inactiveColor);
        searchResultsTabText.setTextColor(selectedTab ? inactiveColor : activeColor);

        // 设置底部滑块显示状态
        selectedIndicator.setVisibility(selectedTab ? View.VISIBLE : View.INVISIBLE);
        searchResultsIndicator.setVisibility(selectedTab ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing for optional dialogs, which keep the layout's button states. For a required,
     * non-cancelable dialog with no picks, cancel is disabled and dimmed to 0.5, close is hidden
     * and confirm is disabled and dimmed.
     */
    private void updateConfirmState() {
        if (!required) {
            return;
        }

        boolean hasSelection = !selectedItems.isEmpty();

        cancelButton.setEnabled(cancelable);
        cancelButton.setAlpha(cancelable ? 1.0f : 0.5f);

        // 控制是否针对必填项允许关闭弹窗
        closeButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);

        confirmButton.setEnabled(hasSelection);
        confirmButton.setAlpha(hasSelection ? 1.0f : 0.5f);
    }

    // 执行搜索
    private void performSearch(String keyword) {
        // 保存搜索关键词
        this.searchKeyword = keyword;

        // 设置已搜索标志
        this.isSearched = true;

        // Show loading dialog
        final String loadingMessage = activity.getString(R.string.ysf_loading);
        // The loading dialog is created once on first search, cannot be cancelled by the user, and
        // is reused for later searches.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(loadingMessage);
        }
        // Shown before the request; each callback branch dismisses it on the main thread unless
        // the activity is gone or finishing.
        progressDialog.show();

        // Each branch posts its work to the main handler before touching views or the lists, and
        // returns early if the activity is null or finishing.
        RequestCallback<List<Consultancy>> callback = new RequestCallback<List<Consultancy>>() {
            @Override
            public void onSuccess(final List<Consultancy> param) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        dismissProgress();
                        // 更新数据列表
                        searchResults.clear();
                        if (param != null) {
                            searchResults.addAll(param);
                        }

                        // 自动切换到搜索结果标签
                        selectedTab = false;
                        updateTabs();

                        // 刷新列表显示
                        refreshList();
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        dismissProgress();

                        // A failure keeps the previous results and tab; only a log line and a
                        // toast are produced.
                        UnicornLog.i("ConsultationScopeDialog", "Search failed, code: " + code);

                        ToastUtils.show(R.string.ysf_search_failed);
                    }
                });
            }

            @Override
            public void onException(final Throwable exception) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        dismissProgress();

                        // An exception is handled like a failure: previous results stay and the
                        // same toast is shown.
                        UnicornLog.e("ConsultationScopeDialog", "Search exception", exception);

                        ToastUtils.show(R.string.ysf_search_failed);
                    }
                });
            }
        };

        // The request is started from a background task; its outcome reaches the UI only through
        // the callback above.
        NamedAsyncTask<Void, Void, Void> asyncTask = new NamedAsyncTask<Void, Void, Void>("Unicorn-HTTP") {
            @Override
            protected Void doInBackground(Void[] params) {
                ServiceApi.searchConsultancy(consultId, keyword, callback);
                return null;
            }
        };
        asyncTask.execute();
    }

    // 刷新列表和空状态
    final void refreshList() {
        // Re-installs the adapter for the current tab on each call, then sets the shared empty
        // view's visibility and text for that tab.
        if (selectedTab) {
            // "已选"标签不受搜索影响，始终显示所有已选项
            listView.setAdapter(selectedAdapter);
            selectedAdapter.notifyDataSetChanged();

            // 更新空视图 - 已选列表始终显示所有已选项，不需要考虑搜索状态
            emptyView.setVisibility(selectedItems.isEmpty() ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.ysf_consultation_scope_no_selected);
        } else {
            // "查询结果"标签显示搜索结果
            listView.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();

            // 更新空视图 - 搜索结果受搜索影响
            emptyView.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
            // On the results tab, before any search the empty view prompts for one; after a search
            // it reports no matches.
            if (isSearched) {
                // 已搜索过但无结果
                emptyView.setText(R.string.ysf_consultation_scope_no_result);
            } else {
                // 未搜索
                emptyView.setText(R.string.ysf_consultation_scope_no_search);
            }
        }
    }

    /**
     * Matches by id, so a result object that differs from a seeded pick but has the same id
     * removes that pick. Only the last matching entry is removed.
     */
    private void removeSelected(Consultancy item) {
        // 从列表中移除项
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i).getId() == item.getId()) {
                selectedItems.remove(i);
                break;
            }
        }
        refreshList();
        updateConfirmState();
    }

    /**
     * Linear scan by id; used for row ticks, for click toggling, and to keep duplicate ids out of
     * the picks.
     */
    private boolean isSelected(Consultancy item) {
        for (Consultancy selectedItem : selectedItems) {
            if (selectedItem.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Also closes a still-showing loading dialog so it does not outlive this dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgress();
        }
    }

    /**
     * Case-insensitive and only the first occurrence is coloured. For example, "Tax Refund" with
     * keyword "refund" finds index 4 and colours 4..10; an empty keyword returns plain text.
     */
    static SpannableString highlightKeyword(ConsultationScopeDialog dialog, String text, String keyword) {
        SpannableString spannableString = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lowerText = text.toLowerCase();
            String lowerKeyword = keyword.toLowerCase();

            int index = lowerText.indexOf(lowerKeyword);
            if (index >= 0) {
                // The dialog is passed in only to reach resources; the theme colour replaces this
                // default when custom colours exist.
                int color = dialog.getContext().getResources().getColor(R.color.ysf_blue_337EFF);

                // 如果是自定义颜色，使用自定义颜色
                if (SdkContext.getInstance().hasCustomColors()) {
                    color = Color.parseColor(SdkContext.getInstance().getThemeColor());
                }

                spannableString.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Receives the same id list that was sent in the report.
     */
    public interface OnConfirmListener {
        void onConfirm(List<Long> selectedIds);
    }

    // 搜索结果适配器
    private final class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Consultancy getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not item ids; clicks are resolved through the position.
            return position;
        }

        /**
         * Rows are reused through a view holder, so each bind resets the name, tick image and tick
         * visibility for the current item. Highlighting uses the last submitted keyword.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_item_consultancy_search, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.ysf_consultancy_item_name);
                holder.checkboxBg = convertView.findViewById(R.id.ysf_consultancy_item_checkbox_bg);
                holder.checkbox = convertView.findViewById(R.id.ysf_consultancy_item_checkbox_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Consultancy item = getItem(position);

            // 设置文本颜色
            if (SdkContext.getInstance().hasCustomColors()) {
                holder.nameView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            }

            // 设置文本内容（带高亮）
            holder.nameView.setText(highlightKeyword(ConsultationScopeDialog.this, item.getName(), searchKeyword));

            // 设置选择状态
            boolean isSelected = isSelected(item);
            // Tick state is derived from selectedItems at bind time, which is why every change to
            // picks is followed by refreshList.
            if (isSelected) {
                holder.checkboxBg.setImageResource(R.drawable.ysf_ic_checkbox_square_checked);
                holder.checkbox.setVisibility(View.VISIBLE);

                // 如果是自定义颜色，使用自定义颜色
                if (SdkContext.getInstance().hasCustomColors()) {
                    Drawable background = holder.checkboxBg.getDrawable();
                    if (background != null) {
                        // mutate() gives this row's drawable its own state, so the tint does not
                        // spread to other uses of the same resource.
                        background = background.mutate();
                        // 选中状态颜色
                        background.setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeColor()),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.checkboxBg.setImageDrawable(background);
                    }
                    Drawable checkbox = holder.checkbox.getDrawable();
                    if (checkbox != null) {
                        checkbox = checkbox.mutate();
                        // 选中状态颜色
                        checkbox.setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getContrastColor()),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.checkbox.setImageDrawable(checkbox);
                    }
                }
            } else {
                holder.checkboxBg.setImageResource(R.drawable.ysf_ic_checkbox_square_unchecked);
                holder.checkbox.setVisibility(View.GONE);

                // 如果是自定义颜色，使用自定义颜色
                if (SdkContext.getInstance().hasCustomColors()) {
                    Drawable background = holder.checkboxBg.getDrawable();
                    if (background != null) {
                        // The unticked box is tinted with the palette line colour, again on a
                        // mutated copy.
                        background = background.mutate();
                        // 未选中颜色
                        background.setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.checkboxBg.setImageDrawable(background);
                    }
                }
            }

            return convertView;
        }

        /**
         * Cached on the row view's tag so findViewById runs only when a row is first inflated.
         */
        final class ViewHolder {
            TextView nameView;
            ImageView checkboxBg;
            ImageView checkbox;
        }
    }

    // 已选列表适配器
    private final class SelectedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedItems.size();
        }

        @Override
        public Consultancy getItem(int position) {
            return selectedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The delete listener is set again on every bind so a recycled row removes its current
         * item, not the one it first showed; tapping the row itself also removes it through the
         * item-click handler.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_item_consultancy_selected, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.ysf_selected_item_name);
                holder.deleteView = convertView.findViewById(R.id.ysf_selected_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Consultancy item = getItem(position);
            holder.nameView.setText(item.getName());

            // 设置文本颜色
            if (SdkContext.getInstance().hasCustomColors()) {
                holder.nameView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            }

            holder.deleteView.setOnClickListener(v -> removeSelected(item));

            return convertView;
        }

        /**
         * Holds the name and delete views of a picks row, cached on its tag.
         */
        final class ViewHolder {
            TextView nameView;
            ImageView deleteView;
        }
    }
}
