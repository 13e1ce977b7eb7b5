/*
 * Shows the attachments chosen for a work-sheet form as a grid: one tile per picked item, plus an
 * add tile for any entry whose mimeType is EMPTY_TYPE_TAG. Tapping the add tile either opens the
 * system chooser (when the SDK's isUseSAF option is set) or checks media permissions and then
 * opens a selector. The selector is the listener's own when one is given, otherwise Matisse. The
 * number of items the selector may return is 6 minus the current list size. Attachment tiles load
 * a thumbnail asynchronously, remove their entry on delete, and open a preview of the whole list
 * on tap. Before any selector or preview is opened, this adapter is registered on annexHelper.
 */
package com.qiyukf.unicorn.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qiyukf.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.qiyukf.unicorn.common.AnnexHelper;
import com.qiyukf.unicorn.common.PermissionConstants;
import com.qiyukf.unicorn.mediaselect.Matisse;
import com.qiyukf.unicorn.mediaselect.MimeType;
import com.qiyukf.unicorn.mediaselect.internal.entity.Item;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.ui.activity.SelectAnnexPreviewActivity;
import com.qiyukf.unicorn.ui.worksheet.WorkSheetDialog;
import com.qiyukf.unicorn.util.MediaPermissionChecker;
import com.qiyukf.unicorn.util.PermissionRequester;
import com.qiyukf.unicorn.util.ScreenUtils;
import com.qiyukf.unicorn.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AnnexAdapter extends BaseAdapter {

    /**
     * Shared backing list for the grid. Delete clicks remove from it in place, and the preview
     * screen receives it whole.
     */
    ArrayList<Item> items;
    /**
     * 上下文
     */
    Activity activity;
    /**
     * 宿主Fragment
     */
    Fragment fragment;
    /**
     * 附件选择帮助类型
     */
    AnnexHelper annexHelper;
    /**
     * 工单选择附件回调接口
     */
    WorkSheetDialog.SelectAnnexListener selectAnnexListener;

    /**
     * The activity is read from the fragment here, so the fragment must already be attached;
     * otherwise activity is null for later inflation and launches. A non-null fragment also makes
     * the SAF chooser start from the fragment.
     */
    public AnnexAdapter(Fragment fragment, ArrayList<Item> items, AnnexHelper annexHelper,
                        WorkSheetDialog.SelectAnnexListener selectAnnexListener) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.items = items;
        this.annexHelper = annexHelper;
        this.selectAnnexListener = selectAnnexListener;
    }

    /**
     * Leaves fragment null, which makes the SAF branch start the chooser from the activity
     * instead.
     */
    public AnnexAdapter(Activity activity, ArrayList<Item> items, AnnexHelper annexHelper,
                        WorkSheetDialog.SelectAnnexListener selectAnnexListener) {
        this.activity = activity;
        this.items = items;
        this.annexHelper = annexHelper;
        this.selectAnnexListener = selectAnnexListener;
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


    private Item getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The ViewHolder constructor stores itself as the root's tag, so views inflated here yield
        // their holder through getTag when reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.ysf_item_loading_unloading_confirm, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Item item = getItemAt(position);
        // A null entry returns the view as it was, with whatever image and listeners it last held.
        if (item != null) {
            // 是添加按钮
            if ("EMPTY_TYPE_TAG".equals(item.mimeType)) {
                holder.photoView.setImageResource(R.drawable.ysf_leave_msg_select_photo_default_back);
                // Clearing the tag makes any thumbnail load still pending for this view's previous
                // item fail its tag check, so the add icon stays in place.
                holder.photoView.setTag("");
                holder.deleteView.setVisibility(View.GONE);
                holder.videoTagView.setVisibility(View.VISIBLE);
                holder.videoTagView.setImageResource(R.drawable.ysf_leave_msg_add_back);
                // With custom theme colors, both drawables are tinted with SRC_IN so only their
                // shapes remain, in the palette's sub-text and line colors.
                if (SdkContext.getInstance().hasCustomColors()) {
                    holder.videoTagView.getDrawable().setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()), PorterDuff.Mode.SRC_IN);
                    holder.photoView.getDrawable().setColorFilter(Color.parseColor(SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()), PorterDuff.Mode.SRC_IN);
                }
                // 添加文件
                holder.photoFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With SAF on, the system chooser opens for images with request code 17,
                        // skipping every permission check below. If there is a listener, it is
                        // also told to open its selector with 6 minus the current count, e.g. 4
                        // for 2 items.
                        if (UnicornSdk.getOptions().isUseSAF) {
                            //拉起系统文件管理器，选取文件
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            Intent dst = new Intent(Intent.ACTION_CHOOSER);
                            dst.putExtra(Intent.EXTRA_INTENT, intent);
                            if (fragment != null) {
                                fragment.startActivityForResult(dst,17);
                            } else {
                                activity.startActivityForResult(dst,17);
                            }
                            if (selectAnnexListener != null) {
                                annexHelper.setAnnexAdapter(AnnexAdapter.this);
                                selectAnnexListener.jumpSelectAnnexActivity(6 - items.size());
                            }
                            return;
                        }
                        // Permission is requested only when neither image nor storage access is
                        // held; holding either goes straight to the selector.
                        if (!MediaPermissionChecker.getInstance().hasImagePermission(activity)
                                && !MediaPermissionChecker.getInstance().hasStoragePermission(activity)) {
                            // When the host supplies an event factory and the photo permissions
                            // are missing, the host's handler for event 5 is consulted first, with
                            // scene type 0 and the permission list. Success, error and
                            // not-processed all continue to the system request; interception only
                            // shows a no-permission toast.
                            if (UnicornSdk.getOptions().sdkEvents != null && UnicornSdk.getOptions().sdkEvents.eventProcessFactory != null && !PermissionRequester.hasPermissions(activity, PermissionConstants.PHOTO_PERMISSIONS)) {
                                final UnicornEventBase base = UnicornSdk.getOptions().sdkEvents.eventProcessFactory.eventOf(5);
                                if (base != null) {
                                    final List<String> list = Arrays.asList(PermissionConstants.PHOTO_PERMISSIONS);
                                    final RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
                                    entry.setScenesType(0);
                                    entry.setPermissionList(list);
                                    base.onEvent(entry, activity, new EventCallback() {
                                        @Override
                                        public void onProcessEventSuccess(Object object) {
                                            requestPhotoPermission(base, entry);
                                        }

                                        @Override
                                        public void onPorcessEventError() {
                                            requestPhotoPermission(base, entry);
                                        }

                                        @Override
                                        public void onNotPorcessEvent() {
                                            requestPhotoPermission(base, entry);
                                        }

                                        @Override
                                        public void onInterceptEvent() {
                                            ToastUtils.show(R.string.ysf_no_permission_photo);
                                        }
                                    });
                                } else {
                                    // The factory returned no handler for this event, so the
                                    // permissions are requested directly.
                                    requestPhotoPermission(null, null);
                                }
                            } else {
                                requestPhotoPermission(null, null);
                            }
                        } else {
                            // Permission is already held: either this adapter is registered on
                            // annexHelper and the listener opens its selector, or Matisse starts
                            // for all media types, capped at 6 minus the current count, with
                            // request code 17.
                            if (selectAnnexListener != null) {
                                annexHelper.setAnnexAdapter(AnnexAdapter.this);
                                selectAnnexListener.jumpSelectAnnexActivity(6 - items.size());
                            } else {
                                Matisse.startSelectMediaFile(activity, MimeType.ofAll(), 6 - items.size(), 17);
                            }
                        }
                    }
                });
                return convertView;
            } else {
                if (item.uri != null) {
                    // A thumbnail is loaded unless SAF is on and the item is neither video nor
                    // image; only that case shows the generic file icon.
                    if (!UnicornSdk.getOptions().isUseSAF || item.isVideo() || item.isImage()) {
                        if (item.isVideo()) {
                            holder.videoTagView.setVisibility(View.VISIBLE);
                            holder.videoTagView.setImageResource(R.drawable.ysf_video_play_icon);
                        } else {
                            holder.videoTagView.setVisibility(View.GONE);
                        }
                        String url = item.uri.toString();
                        // The tag records which URI this view is waiting for. Both callbacks
                        // compare against it, so a result arriving after the view was rebound to
                        // another item is dropped.
                        holder.photoView.setTag(item.uri.toString());
                        // Thumbnails are requested at 81dp square, converted to pixels.
                        ImageLoaderKit.loadImage(url, ScreenUtils.dpToPx(81.0F), ScreenUtils.dpToPx(81.0F), new ImageLoaderKit.Callback() {
                            @Override
                            public void onSuccess(final String url, final Bitmap bitmap) {
                                // Recycled bitmaps are skipped, since drawing one would throw.
                                if (bitmap != null && !bitmap.isRecycled() && item.uri != null
                                        && item.uri.toString().equals(holder.photoView.getTag())) {
                                    holder.photoView.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onFailure() {
                                // The same tag check keeps a late failure off a rebound view.
                                if (item.uri != null && item.uri.toString().equals(holder.photoView.getTag())) {
                                    holder.photoView.setImageResource(R.drawable.ysf_message_photo_failed);
                                }
                            }
                        });
                    } else {
                        holder.photoView.setImageResource(R.drawable.ysf_message_file_icon_unknown_preview);
                        // Clearing the tag drops any pending load for the view's previous item.
                        holder.photoView.setTag("");
                        holder.videoTagView.setVisibility(View.GONE);
                    }
                }
                // 删除图片
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the position captured when this row was bound;
                        // notifyDataSetChanged then rebinds every row, so each listener gets its
                        // current position again.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });

                // 预览图片
                holder.photoFrame.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Registers this adapter on annexHelper before the preview opens, then
                        // passes the full list, the tapped position and the selectAnnex flag.
                        annexHelper.setAnnexAdapter(AnnexAdapter.this);
                        Intent intent = new Intent(activity, SelectAnnexPreviewActivity.class);
                        intent.putExtra(SelectAnnexPreviewActivity.PICTURES_KEY, items);
                        intent.putExtra(SelectAnnexPreviewActivity.PIC_POSITION_KEY, position);
                        intent.putExtra("selectAnnex", true);
                        activity.startActivity(intent);
                        // Scale-out enter animation while the current screen stays static.
                        activity.overridePendingTransition(R.anim.ysf_gallery_scale_out, R.anim.ysf_slide_static);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 申请相册权限，授权后选择附件
     */
    private void requestPhotoPermission(final UnicornEventBase base, final RequestPermissionEventEntry entry) {
        // onAllowed, onGuarantee and onNotPorcessEvent all open the selector just as a click with
        // permission already held does; onDenied leaves the grid unchanged.
        PermissionRequester.with(activity).permissions(PermissionConstants.PHOTO_PERMISSIONS).callback(new PermissionRequester.Callback() {
            @Override
            public void onAllowed() {
                if (selectAnnexListener != null) {
                    annexHelper.setAnnexAdapter(AnnexAdapter.this);
                    selectAnnexListener.jumpSelectAnnexActivity(6 - items.size());
                } else {
                    Matisse.startSelectMediaFile(activity, MimeType.ofAll(), 6 - items.size(), 17);
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onGuarantee() {
                if (selectAnnexListener != null) {
                    annexHelper.setAnnexAdapter(AnnexAdapter.this);
                    selectAnnexListener.jumpSelectAnnexActivity(6 - items.size());
                } else {
                    Matisse.startSelectMediaFile(activity, MimeType.ofAll(), 6 - items.size(), 17);
                }
            }

            @Override
            public void onNotPorcessEvent() {
                if (selectAnnexListener != null) {
                    annexHelper.setAnnexAdapter(AnnexAdapter.this);
                    selectAnnexListener.jumpSelectAnnexActivity(6 - items.size());
                } else {
                    Matisse.startSelectMediaFile(activity, MimeType.ofAll(), 6 - items.size(), 17);
                }
            }
        }).request();
    }

    /**
     * Looks up the four child views once and stores itself as the root's tag, which getView relies
     * on when reusing a view.
     */
    final class ViewHolder {

        public FrameLayout photoFrame;

        public ImageView photoView;

        public ImageView deleteView;

        public ImageView videoTagView;

        public ViewHolder(View rootView) {
            this.photoFrame = rootView.findViewById(R.id.ysf_fl_Photo);
            this.photoView = rootView.findViewById(R.id.ysf_iv_Photo);
            this.deleteView = rootView.findViewById(R.id.ysf_iv_delete);
            this.videoTagView = rootView.findViewById(R.id.ysf_iv_leave_msg_video_tag);
            rootView.setTag(this);
        }
    }
}
