/*
 * Lists the storage volumes reported by DownloadPathManager, lets the user pick one as the
 * download root, and shows the current download directory. refreshPaths rebuilds the list from
 * scratch. Mounted volumes get a clickable row with sizes, a usage bar and a radio drawn checked
 * for the current root; volumes in any other state get a disabled row. Clicking a row calls
 * selectPath, which on Android 4.4 asks for confirmation before picking a non-internal volume and
 * otherwise sets the path at once. Both routes end in refreshPaths, and a media state change event
 * from the bus rebuilds the list too.
 */
package com.qihoo.gaia.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;

import java.util.List;

/**
 * 下载位置设置
 */
public class SettingDownloadPathActivity extends BaseActivity {
    private ViewGroup pathList = null;
    private TextView fullPathText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QEventBus.getEventBus().register(this);

        setContentView(R.layout.activity_setting_download_path);
        TextView back = (TextView) findViewById(R.id.back);
        back.setText(R.string.set_download_path);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pathList = (ViewGroup)findViewById(R.id.download_path_list);
        fullPathText = (TextView)findViewById(R.id.download_path_fullpath);
        refreshPaths();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        QEventBus.getEventBus().unregister(this);
    }

    /**刷新目录列表*/
    private void refreshPaths() {
        LayoutInflater inflater = getLayoutInflater();

        // Old rows are removed first so that repeated refreshes do not duplicate them.
        pathList.removeAllViews();
        List<DownloadPathManager.VolumeInfo> list = DownloadPathManager.getVolumes(true);
        ViewGroup item;
        for (DownloadPathManager.VolumeInfo info : list) {
            if (info.state.equals(Environment.MEDIA_MOUNTED)) {
                //已挂载
                item = createMountedItem(inflater, info);
            } else {
                //其他（移除/弹出？）
                item = createDisabledItem(inflater, info);
            }
            // The VolumeInfo is kept as the row's tag so that the click listener can read the
            // chosen volume back from the clicked view.
            item.setTag(info);
            pathList.addView(item);
        }

        if (fullPathText != null) {
            // Formats the current download directory into the summary string below the list.
            fullPathText.setText(String.format(getString(R.string.string_setting_download_path_current_path), DownloadPathManager.getDownloadDir()));
        }
    }
    /**生成可点选的目录项*/
    private ViewGroup createMountedItem(LayoutInflater inflater, DownloadPathManager.VolumeInfo info) {
        String downloadPath = DownloadPathManager.getDownloadRootPath();
        ViewGroup item = (ViewGroup)inflater.inflate(R.layout.activity_setting_download_path_item, null);
        TextView name = (TextView)item.findViewById(R.id.download_path_name);
        TextView total = (TextView)item.findViewById(R.id.download_path_total_size);
        TextView free = (TextView)item.findViewById(R.id.download_path_free_size);
        ProgressBar progress = (ProgressBar)item.findViewById(R.id.download_path_size_progress);
        ImageView radio = (ImageView)item.findViewById(R.id.download_path_radio);
        // If the layout lacks any of these views, the row is left unfilled but still gets the
        // click listener below.
        if (name != null
            && total != null
            && free != null
            && progress != null
            && radio != null
        ) {
            name.setText(info.label);
            total.setText(String.format(getString(R.string.string_setting_download_path_total_size), formatSize(info.totalBytes)));
            free.setText(String.format(getString(R.string.string_setting_download_path_free_size), formatSize(info.availableBytes)));
            if (info.totalBytes != 0) {
                // Percentage used, computed in long arithmetic before the cast: 64 GB total with
                // 16 GB free gives 48 * 100 / 64 = 75. The zero check avoids dividing by zero for
                // a volume that reports no size.
                progress.setProgress((int)((info.totalBytes - info.availableBytes) * 100 / info.totalBytes));
            } else {
                progress.setProgress(0);
            }

            // The radio background comes from the theme attribute when the theme defines it, and
            // falls back to the day drawables otherwise.
            radio.setBackgroundResource(
                    info.path.equals(downloadPath)
                            ? resolveThemeAttr(R.attr.download_path_setting_radio_bg, R.drawable.download_path_setting_radio_day, false)
                            : resolveThemeAttr(R.attr.download_path_setting_radio_nocheck_bg, R.drawable.download_path_setting_radio_no_choose_day, false)
            );
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPath((DownloadPathManager.VolumeInfo)view.getTag());
            }
        });
        return item;
    }
    /**生成不可点选（禁用）的目录项*/
    private ViewGroup createDisabledItem(LayoutInflater inflater, DownloadPathManager.VolumeInfo info) {
        ViewGroup item = (ViewGroup)inflater.inflate(R.layout.activity_setting_download_path_item_disabled, null);
        TextView name = (TextView)item.findViewById(R.id.download_path_name);
        TextView noSdCard = (TextView)item.findViewById(R.id.download_no_sd_card);
        if (name != null) {
            name.setText(info.label);
        }
        // For a USB OTG volume the disabled row's message is swapped for the USB text.
        if ((info.type == DownloadPathManager.VolumeInfo.StorageType.usb_otg) && noSdCard != null) {
            noSdCard.setText(getString(R.string.string_download_path_setting_no_usb));
        }
        return item;
    }
    /**单位换算（字节 -> GB）*/
    private String formatSize(long bytes) {
        // Divides by 1024 three times, so 1610612736 bytes becomes 1.50 when printed with two
        // decimals.
        float gb = bytes / 1024.0f / 1024.0f / 1024.0f;
        return String.format("%1$.02f", gb);
    }
    /**选择目录为最终的下载目录*/
    private void selectPath(final DownloadPathManager.VolumeInfo volume) {
        // Nothing happens for a missing volume or for the one that is already the download root.
        if ((volume == null) || volume.path.equals(DownloadPathManager.getDownloadRootPath())) {
            return;
        }

        //4.4上选择非内部存储时，先提示
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                && (volume.type != DownloadPathManager.VolumeInfo.StorageType.internal)
                ) {
            //不支持写SdCard提示
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.download_file)
                    .setMessage(getString(R.string.string_setting_download_path_sdcard_warning))
                    .setGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //直接设置
                                    DownloadPathManager.setDownloadRootPath(volume.path);
                                    // Rebuilding the list moves the checked radio and updates the
                                    // summary line to the new root.
                                    refreshPaths();
                                }
                            }
                    ).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消，不做处理
                        }
                    }
            ).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }
            ).show();
        } else {
            //其他情况直接设置
            DownloadPathManager.setDownloadRootPath(volume.path);
            // Same as the dialog's confirm action, without asking.
            refreshPaths();
        }
    }

    /**主题拿资源*/
    private int resolveThemeAttr(int resid, int defaultValue, boolean resolveRef) {
        // resolveAttribute returns true and fills the value when the theme defines the attribute.
        // With resolveRef false a reference is not followed, so value.data holds the referenced
        // resource id that setBackgroundResource expects.
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(resid, value, resolveRef)) {
            return value.data;
        }
        return defaultValue;
    }


    //***********************************************
    //*** 与DownloadPathManager相关的消息处理        *
    //***********************************************
    /**媒体挂载状态发生变化的消息处理*/
    public void onEventMainThread(DownloadPathManager.MediaStateChangedEvent event) {
        // Any mount or unmount rebuilds the rows, so a volume moves between the selectable and
        // disabled layouts.
        refreshPaths();
    }
}
