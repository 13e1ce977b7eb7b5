/*
 * Binds a list of the user's work sheets into list rows. Each row shows a title (falling back to a
 * default title), the creator, a status text colored by status code, a formatted time, urge and
 * supplement badges, and the content text. The hideContent flag, set at construction or through
 * setHideContent, decides whether content is shown; each row reads it when bound. Theme palette
 * colors are applied once per row, when its holder is created.
 */
package com.qiyukf.unicorn.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.response.UserWorkSheetResponse;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.util.DarkModeUtils;
import com.qiyukf.unicorn.util.LocaleUtils;
import com.qiyukf.unicorn.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class WorkSheetUserAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The empty default is replaced by the constructor's list, which is held by reference, so
     * changes to the caller's list appear after notifyDataSetChanged.
     */
    private List<UserWorkSheetResponse.WorkSheet> items = new ArrayList<>();

    private boolean hideContent;

    public WorkSheetUserAdapter(Context context, List<UserWorkSheetResponse.WorkSheet> items, boolean hideContent) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.hideContent = hideContent;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private UserWorkSheetResponse.WorkSheet getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ysf_item_user_work_sheet, null);
            // A new row stores its holder as tag; both new and reused rows read it back below.
            convertView.setTag(new ViewHolder(context, convertView));
        }
        UserWorkSheetResponse.WorkSheet item = getItemAt(position);
        //noinspection ConstantConditions
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the default title.
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.titleView.setText(item.getTitle());
        } else {
            holder.titleView.setText(item.getDefaultTitle());
        }
        // String.valueOf turns the creator value into text whatever its type.
        holder.creatorView.setText(String.valueOf(item.getCreator()));

        holder.stateView.setText(item.getStatusText());
        setStateStyle(holder.stateView, item.getStatus());
        holder.timeView.setText(TimeUtils.formatTime(context, item.getTime()));
        // Only the "zh" language gets the base badge images; every other language gets the _en
        // variants.
        if ("zh".equals(LocaleUtils.getLocale(context).getLanguage())) {
            holder.urgeView.setImageResource(R.drawable.ysf_ic_urge_back);
            holder.supplementView.setImageResource(R.drawable.ysf_ic_supplement);
        } else {
            holder.urgeView.setImageResource(R.drawable.ysf_ic_urge_back_en);
            holder.supplementView.setImageResource(R.drawable.ysf_ic_supplement_en);
        }
        // A badge is shown only when its status is exactly 1; any other value hides it, which also
        // resets reused rows.
        holder.urgeView.setVisibility(item.getUrgeStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.supplementView.setVisibility(item.getSupplementStatus() == 1 ? View.VISIBLE : View.GONE);

        // Content is still set while hidden, so clearing the flag needs only a rebind to show it.
        holder.contentView.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        holder.contentView.setText(item.getContent());
        return convertView;
    }

    /**
     * Only updates the flag; rows already on screen keep their content visibility until rebound,
     * e.g. after notifyDataSetChanged.
     */
    public void setHideContent(boolean hideContent){
        this.hideContent = hideContent;
    }

    /**
     * 工单状态样式
     * @param stateView 状态文字控件
     * @param state 状态
     */
    private void setStateStyle(TextView stateView, int state) {
        // Status 10 and 5 use ysf_blue_337EFF, 25 uses ysf_rec_f24957, 20 uses ysf_green_61e19b,
        // and any other value, e.g. 15, falls back to ysf_black_333333, so every reused row gets a
        // color.
        if (state == 10 || state == 5) {
            stateView.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
        } else if (state == 25) {
            stateView.setTextColor(context.getResources().getColor(R.color.ysf_rec_f24957));
        } else if (state == 20) {
            stateView.setTextColor(context.getResources().getColor(R.color.ysf_green_61e19b));
        } else {
            stateView.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        }
    }

    protected static final class ViewHolder {
        private TextView stateView;
        private TextView timeView;
        private TextView titleView;
        private TextView creatorView;

        private ImageView urgeView;
        private ImageView supplementView;
        private TextView contentView;
        private View dividerView;


        public ViewHolder(Context context, View rootView) {
            stateView = rootView.findViewById(R.id.ysf_tv_work_sheet_state);
            timeView = rootView.findViewById(R.id.ysf_tv_work_sheet_time);
            titleView = rootView.findViewById(R.id.ysf_tv_work_sheet_title);
            creatorView = rootView.findViewById(R.id.ysf_tv_work_sheet_creator);
            urgeView = rootView.findViewById(R.id.ysf_iv_item_work_sheet_list_urge);
            supplementView = rootView.findViewById(R.id.ysf_iv_item_work_sheet_list_supplement);
            contentView = rootView.findViewById(R.id.ysf_tv_work_sheet_content);
            dividerView = rootView.findViewById(R.id.ysf_work_sheet_divider);
            // Palette colors apply only with custom colors set, and the dark-module background
            // only when dark mode is also on; because this runs once per holder, a reused row
            // keeps the colors from its creation.
            if (SdkContext.getInstance().hasCustomColors()) {
                titleView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
                creatorView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));
                timeView.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));
                dividerView.setBackgroundColor(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
                if (DarkModeUtils.isDarkMode()) {
                    rootView.setBackgroundColor(context.getResources().getColor(R.color.ysf_dark_module_line));
                }
            }
        }
    }
}
