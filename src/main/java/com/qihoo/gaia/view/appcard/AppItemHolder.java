/*
 * Holds the views of one app row and keeps its status button in step with download and install
 * state. bindViews must run first: it looks up the child views, inflates the progress stub once
 * and starts the row in the idle layout. bindView fills the text fields and chooses the button
 * label by checking, in order, for a finished download, an unfinished one, and whether the package
 * has a launch intent. onClick then branches on the button's current label text, so that label is
 * the state that links binding to clicks. setDownloadingState swaps between the progress area and
 * the two middle layouts.
 */
package com.qihoo.gaia.view.appcard;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.App;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;

public class AppItemHolder extends ViewHolderBase implements View.OnClickListener {

    /**
     * Passed to DownloadHelper.downloadFile when a download starts.
     */
    private Context context;

    public AppItemHolder(Context context) {
        this.context = context;
    }

    public ImageView icon;
    ImageView authorityIcon;
    TextView statusButton;
    ViewGroup progressContainer;
    TextView progressText;
    ProgressBar downloadProgress;
    TextView completeSizeText;
    View middleLayout1;
    View middleLayout2;
    TextView nameText;
    TextView downloadCountText;
    ImageView levelIcon;
    TextView typeText;
    TextView sizeText;
    TextView descText;

    @Override
    public void reset() {
        super.reset();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.app_status:
                // Reads the App that bindView stored on the button, so a recycled row acts on the
                // app it currently shows.
                App app = (App) statusButton.getTag();
                // Each branch compares the label with a localized string, so the label set by
                // bindView or an earlier click decides the action. For "download", the row
                // switches to the cancel look only if downloadFile returns true.
                if (statusButton.getText().toString().equals(
                            QihooApplication.getInstance().getString(R.string.download))) {
                    if (DownloadHelper.downloadFile(context, ((App) statusButton.getTag()).down_url, "",
                                                    "", "", 0, null, "http://m.search.example") == true) {
                        setDownloadingState(true);
                        statusButton.setBackgroundResource(R.drawable.new_card_cancle_btn_bg);
                        statusButton.setText(R.string.cancel);
                    }
                } else if (statusButton.getText().toString().equals(
                                   QihooApplication.getInstance().getString(R.string.open))) {

                    // A null launch intent, meaning the package cannot be launched, makes the
                    // click do nothing.
                    Intent intent = QihooApplication.getInstance().getPackageManager()
                                    .getLaunchIntentForPackage(app.apkid);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        QihooApplication.getInstance().startActivity(intent);
                    }

                } else if (statusButton.getText().toString().equals(
                               QihooApplication.getInstance().getString(R.string.cancel))) {
                    // Resets progress to 0 and the label back to download before deleting the
                    // unfinished download found by URL.
                    DownloadBean bean = DownloadManager.getInstance().findUnfinishedDownloadByUrl(
                                            app.down_url);
                    setDownloadingState(false);
                    progressText.setText("");
                    downloadProgress.setProgress(0);
                    statusButton.setText(R.string.download);
                    statusButton.setBackgroundResource(R.drawable.new_card_install_btn_bg);
                    DownloadManager.getInstance().deleteDownload(bean, true);
                } else if (statusButton.getText().toString().equals(
                               QihooApplication.getInstance().getString(R.string.setup))) {

                    // Installs from the finished download's file path; if no finished record
                    // exists, only the progress area is hidden.
                    DownloadBean bean = DownloadManager.getInstance().findFinishedDownload(app.down_url);
                    setDownloadingState(false);
                    if (bean != null) {
                        ApkInstaller.installApk(QihooApplication.getInstance(), bean.filePath);
                    }
                } else if (statusButton.getText().toString().equals(
                               QihooApplication.getInstance().getString(R.string.redownload))) {
                    // Restarts the paused download found by URL and shows cancel again.
                    DownloadBean bean = DownloadManager.getInstance().findUnfinishedDownloadByUrl(
                                            app.down_url);
                    setDownloadingState(false);
                    DownloadManager.getInstance().startDownload(bean);
                    statusButton.setText(R.string.cancel);
                    statusButton.setBackgroundResource(R.drawable.new_card_cancle_btn_bg);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Returns the convertView it was given unchanged; it only writes into the views found by
     * bindViews.
     */
    public View bindView(int position, View convertView, ViewGroup parent, Object data) {
        App app = (App) data;

        // Only is_authority == 1 shows the badge; any other value hides it.
        if (app.is_authority == 1) {
            authorityIcon.setVisibility(View.VISIBLE);
        } else {
            authorityIcon.setVisibility(View.GONE);
        }

        descText.setText(app.single_word);
        nameText.setText(app.name);
        downloadCountText.setText(app.download_times);
        typeText.setText(app.category);
        sizeText.setText(FormatUtils.formatFileSize(app.size));
        app.setRatingImageEx(levelIcon, (int) app.rating, QihooApplication.getInstance());

        // The tag and listener are set on every bind, so the click handler always sees the latest
        // bound app.
        statusButton.setTag(app);
        statusButton.setOnClickListener(this);
        DownloadBean bean = DownloadManager.getInstance().findUnfinishedDownloadByUrl(app.down_url);
        DownloadBean completeBean = DownloadManager.getInstance().findFinishedDownload(app.down_url);

        Intent intent = QihooApplication.getInstance().getPackageManager()
                        .getLaunchIntentForPackage(app.apkid);

        // download already finished
        if (completeBean != null) {
            if (intent != null) {
                statusButton.setText(R.string.open);
                statusButton.setBackgroundResource(R.drawable.new_app_updated);
            } else {
                statusButton.setText(R.string.setup);
                statusButton.setBackgroundResource(R.drawable.new_app_updated);

                progressText.setText("");
                downloadProgress.setProgress(0);
                setDownloadingState(false);
            }
        }
        // download running or paused
        else if (bean != null) {
            setDownloadingState(true);
            // A paused download shows redownload; any other unfinished state shows cancel with
            // live size, speed and percent.
            if (bean.downloadState == DownloadState.Pause) {
                statusButton.setText(R.string.redownload);
                statusButton.setBackgroundResource(R.drawable.new_card_install_btn_bg);
            } else {

                statusButton.setText(R.string.cancel);
                statusButton.setBackgroundResource(R.drawable.new_card_cancle_btn_bg);

                completeSizeText.setText(
                    FormatUtils.formatFileSize(bean.current) + "/"
                    + FormatUtils.formatFileSize(bean.count));
                progressText.setText(
                    FormatUtils.formatFileSize(bean.speed) + "/s");
                // Percent done, for example current 3 MB of count 12 MB gives 0.25 * 100 = 25.
                // With count 0, the float division gives infinity or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0.
                downloadProgress.setProgress((int) ((float) bean.current / bean.count * 100.0F));
            }
        } else {
            // No download record: download if the package has no launch intent, open if it has
            // one.
            setDownloadingState(false);
            if (intent == null) {
                statusButton.setText(R.string.download);
                statusButton.setBackgroundResource(R.drawable.new_card_install_btn_bg);
            } else {
                statusButton.setText(R.string.open);
                statusButton.setBackgroundResource(R.drawable.new_app_updated);
            }
        }

        return convertView;
    }

    public void bindViews(View v) {
        icon = (ImageView) v.findViewById(R.id.icon);
        authorityIcon = (ImageView) v.findViewById(R.id.icon_wl);
        statusButton = (TextView) v.findViewById(R.id.app_status);
        middleLayout1 = v.findViewById(R.id.middle_layout1);
        middleLayout2 = v.findViewById(R.id.middle_layout2);
        nameText = (TextView) v.findViewById(R.id.name);
        downloadCountText = (TextView) v.findViewById(R.id.download_count);
        levelIcon = (ImageView) v.findViewById(R.id.app_level);
        typeText = (TextView) v.findViewById(R.id.soft_type);
        sizeText = (TextView) v.findViewById(R.id.app_size);
        descText = (TextView) v.findViewById(R.id.app_describtion);

        // The null check makes the stub inflate only once. After inflating, the stub is gone from
        // the hierarchy, so a second lookup by its id would not find it.
        if (progressContainer == null) {

            ViewStub vs = (ViewStub) v.findViewById(R.id.info_body_style1);
            vs.inflate();

            progressText = (TextView) v.findViewById(R.id.progress_text);
            downloadProgress = (ProgressBar) v.findViewById(R.id.download_progress);
            progressContainer = (ViewGroup) v
                                .findViewById(R.id.progerss_container);
            completeSizeText = (TextView) v
                               .findViewById(R.id.complete_download_size);
        }

        // Every freshly bound row starts with progress hidden and the middle layouts shown.
        setDownloadingState(false);

    }

    private void setDownloadingState(boolean state) {
        if (state) {
            showView(progressContainer);
            hideView(middleLayout1);
            hideView(middleLayout2);
        } else {
            hideProgress(progressContainer);
            showView(middleLayout1);
            showView(middleLayout2);
        }
    }

    /**
     * Accepts null views and skips setVisibility when the view already has the wanted state.
     */
    private void showView(View view) {
        if (null != view && View.VISIBLE != view.getVisibility()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        if (null != view && View.GONE != view.getVisibility()) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Behaves exactly like hideView; it is used for the progress container.
     */
    private void hideProgress(View view) {
        if (null != view && View.GONE != view.getVisibility()) {
            view.setVisibility(View.GONE);
        }
    }

}
