/*
 * Lists the downloads held by the shared DownloadManager, newest first, and lets the inner adapter
 * pick one of two row layouts: one for finished files and one for downloads still running. Every
 * refresh goes through the handler's message 0. That message builds the adapter the first time,
 * hides the clean-all button when there are no downloads, and redraws the list. onCreateView,
 * onResume, the download broadcast and the delete dialogs all send it. The broadcast receiver is
 * registered in onResume and unregistered in onPause, so broadcasts only refresh the list while
 * the fragment is resumed.
 */
package com.qihoo.gaia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadDatabase;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.gaia.handler.BaseHandler;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.haosou.core.apk.ApkIconUtils;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.core.ui.ViewUtils;
import com.qihoo.haosou.core.view.image.netimageview.NetImageView;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;

import java.io.File;

public class DownloadFragment extends Fragment{
	
	private FrameLayout mainLayout;
	private RelativeLayout listLayout;
	private RelativeLayout downloadListLayout;
	private LinearLayout emptyTipsLayout;
	private ListView downloadListView;
	/**
	 * Singleton set in onCreateView. The handler, the adapter and every row handler read it, so
	 * the handler's refresh depends on onCreateView having run.
	 */
	private DownloadManager downloadManager;
	private Button cleanButton;
	/**
	 * The last no-network toast, kept so the next tap can cancel it before showing another, rather
	 * than queueing them.
	 */
	private Toast toast;
	/**
	 * Created lazily by the handler on its first refresh message, not in onCreateView.
	 */
	private DownloadAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the layout_* attributes on the layout's root are not
		// applied.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_download, null);
		mainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
		listLayout = (RelativeLayout) view.findViewById(R.id.list_layout);
		downloadListLayout = (RelativeLayout) view.
				findViewById(R.id.download_list_view);
		emptyTipsLayout = (LinearLayout) view.findViewById(R.id.tips);
		downloadListView = (ListView) view.findViewById(R.id.download_list);
		// The tips layout replaces the list whenever the adapter reports zero rows.
		downloadListView.setEmptyView(emptyTipsLayout);
		downloadManager = DownloadManager.getInstance();
		cleanButton = (Button) view.findViewById(R.id.clean_his_btn);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				final View dialogView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_checkbox_content, null);
				final CheckBox checkBox = (CheckBox) dialogView.findViewById(
						R.id.dialog_content_checkbox);
				TextView content = (TextView) dialogView.findViewById(R.id.dialog_content_text);
				content.setText(getActivity().getText(R.string.ensure_clean_all));
				TextView check_text = (TextView) dialogView.findViewById(R.id.dialog_content_checkbox_text);
				check_text.setText(getActivity().getText(R.string.checkbox_delete_download_file));
				// Tapping the label text flips the checkbox too, so the whole line acts as one
				// toggle.
				check_text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				});
				new CustomDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setCustomView(dialogView)
				.setPositiveButton(R.string.ensure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Passes the checkbox state along with the clear-all request.
								// Message 0 then redraws the list and recomputes the clean
								// button's visibility from the new count.
								downloadManager.deleteAllDownloads(checkBox.isChecked());
								handler.sendEmptyMessage(0);
							}
						}).setNegativeButton(R.string.cancel, null).show();				
			}
		});
		// The handler reads the views stored above, so this send must stay after them.
		handler.sendEmptyMessage(0);
		return view;
	}

	/**
	 * Any broadcast with the download action triggers a full refresh; the intent's extras are
	 * never read.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Registers the download receiver and forces a refresh so rows catch up on changes made while
	 * paused. setRunning(false) is called here and in onPause alike.
	 */
	public void onResume() {
		if (downloadManager != null) {
			downloadManager.setRunning(false);
		}

		// onPause unregisters this receiver, and unregistering a receiver that was never
		// registered throws, so the two calls must stay paired.
		getActivity().registerReceiver(downloadReceiver, new IntentFilter("gaia_brocast_download"));
		
		handler.sendEmptyMessage(0);

		super.onResume();
	}

	public void onPause() {
		if (downloadManager != null) {
			downloadManager.setRunning(false);
		}
		getActivity().unregisterReceiver(downloadReceiver);
		super.onPause();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Reads rows straight from the manager on every call, with no copy, so counts and positions
	 * follow the manager's current list.
	 */
	private class DownloadAdapter extends BaseAdapter {

		/**
		 * Returned by getViewTypeCount so ListView keeps one recycle pool per layout; both type
		 * values must stay below it.
		 */
		final int maxViewTypes = 2;
		// finished downloads, shown with their file
		final int completeViewType = 0;
		// downloads still in progress
		final int progressViewType = 1;

		public int getCount() {

			return downloadManager.getDownloadCount();
		}

		/**
		 * Positions map to indices in reverse: with 3 downloads, position 0 reads index 2 and
		 * position 2 reads index 0.
		 */
		public Object getItem(int position) {
			// newest download first
			return downloadManager.getDownloadAt(downloadManager.getDownloadCount()
					- position - 1);
		}

		/**
		 * The position doubles as the id, so ids shift whenever a download is added or removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null bean falls to the progress type, so getView inflates the progress layout but
		 * binds nothing into it.
		 */
		public int getItemViewType(int position) {
			DownloadBean bean = (DownloadBean) getItem(position);
			return bean != null && downloadManager.isComplete(bean)
					? completeViewType
					: progressViewType;
		}

		public int getViewTypeCount() {
			return maxViewTypes;
		}

		/**
		 * ListView passes back a recycled view of the same type. Both bind methods still check
		 * their child views, inflate a fresh layout if any is missing, and return that new view,
		 * which is what this method returns.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (convertView == null) {
				if (viewType == completeViewType) {
					convertView = LayoutInflater.from(
							getActivity()).inflate(
							R.layout.fragment_download_manager_item,
							null);
				} else {
					convertView = LayoutInflater.from(
							getActivity()).inflate(
							R.layout.fragment_download_item,
							null);
				}
			}
			// A null bean leaves the inflated or recycled view unbound, showing whatever it last
			// held.
			DownloadBean bean = (DownloadBean) getItem(position);
			if (bean != null) {
				if (viewType == completeViewType) {
					convertView = bindManagerItem(bean, convertView, parent);
				} else {
					convertView = bindItem(bean, convertView, parent);
				}
			}
			return convertView;
		}


		/**
		 * Finished rows: checks that the file still exists, sets the icon, name and total size,
		 * then wires opening the file and a confirmed delete.
		 */
		public View bindManagerItem(DownloadBean bean, View convertView,
									ViewGroup parent)
		{

			TextView title = (TextView) convertView.findViewById(R.id.download_item_title);
			TextView size = (TextView) convertView.findViewById(R.id.download_item_size);
			ImageView cancel = (ImageView) convertView.findViewById(R.id.download_item_cancel);
			NetImageView imageView = (NetImageView) convertView.findViewById(R.id.download_item_icon);
			if (title == null ||  size == null || cancel == null || imageView == null) {
				convertView = LayoutInflater.from(getActivity()).
						inflate(R.layout.fragment_download_manager_item, null);
				title = (TextView) convertView.findViewById(R.id.download_item_title);
				size = (TextView) convertView.findViewById(R.id.download_item_size);
				cancel = (ImageView) convertView.findViewById(R.id.download_item_cancel);
				imageView = (NetImageView) convertView.findViewById(R.id.download_item_icon);
			}

			// the downloaded file is gone: drop its record and refresh
			File file = new File(bean.filePath);
			// Returning early leaves this row unbound; the queued refresh then redraws the list
			// without this record.
			if(!file.exists())
			{
				downloadManager.deleteDownload(bean, true);
				handler.sendEmptyMessage(0);
				return convertView;
			}

			if(bean.fileName.endsWith(".apk"))
			{
				// Cancels any pending network load into this recycled icon so it cannot replace
				// the APK icon set next.
				imageView.cancelLoad();
				try {
					Drawable drawable = ApkIconUtils.getApkIcon(getActivity(), bean.filePath);
					imageView.setImageDrawable(drawable);
				} catch (Exception e) {
					// Any failure reading the package icon falls back to the generic file-type
					// drawable.
					imageView.setImageResource(R.drawable.filetype_other);
				}
			}else
			{
				// Non-APK files get an icon URL built from their file path.
				imageView.setImageUrl(FormatUtils.
						getDownloadIconUrl(getActivity(), bean.filePath));
			}
			title.setText(bean.fileName);
			// bean.count is the same total that bindItem uses as the progress denominator.
			size.setText(FormatUtils.formatFileSize(bean.count));
			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Opening the file also removes its database record directly, bypassing the
					// manager and without a refresh. Any exception from that delete is ignored.
					ApkInstaller.openFile(getActivity(), bean.filePath);
					try
					{
						DownloadDatabase.getInstance(QihooApplication.
								getInstance()).delete(bean);
					}
					catch (Exception e)
					{

					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final View dialogView = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_checkbox_content, null);
					final CheckBox checkBox = (CheckBox) dialogView.findViewById(
							R.id.dialog_content_checkbox);
					TextView content = (TextView) dialogView.findViewById(R.id.dialog_content_text);
					content.setText(getActivity().getText(R.string.ensure_delete_download));
					TextView check_text = (TextView) dialogView.findViewById(R.id.dialog_content_checkbox_text);
					check_text.setText(getActivity().getText(R.string.checkbox_delete_download_file));
					check_text.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							checkBox.setChecked(!checkBox.isChecked());
						}
					});
					new CustomDialog.Builder(getActivity())
					.setTitle(R.string.alert)
					.setCustomView(dialogView)
					.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// On success it shows a toast and refreshes through the
									// handler, which also updates the clean button. On failure it
									// only shows a toast and leaves the row as it is.
									if (downloadManager.deleteDownload(bean, checkBox.isChecked())) {
										Toast.makeText(getActivity(),
												R.string.delete_success,
												Toast.LENGTH_SHORT).show();
										handler.sendEmptyMessage(0);
									} else {
										Toast.makeText(getActivity(),
												R.string.delete_faile,
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();						
				}
			});
			return convertView;
		}


		/**
		 * Running rows: sets the name, icon and progress, then chooses the status text, speed and
		 * icon from the download state, checking both this bean and the record the manager finds
		 * for the same URL.
		 */
		public View bindItem(final DownloadBean bean, View convertView,
							 ViewGroup parent) {

			ImageView cancel = (ImageView) ViewUtils.findView(convertView, R.id.download_item_cancel);
			TextView title = (TextView) ViewUtils.findView(convertView, R.id.download_item_title);
			TextView progress = (TextView) ViewUtils.findView(convertView, R.id.download_item_progress);
			TextView speed = (TextView) ViewUtils.findView(convertView, R.id.download_item_speed);
			ProgressBar pb = (ProgressBar) ViewUtils.findView(convertView, R.id.download_item_progressbar);
			NetImageView imageView = (NetImageView) ViewUtils.findView(convertView, R.id.download_item_icon);
			ImageView status = (ImageView) ViewUtils.findView(convertView, R.id.download_item_status_icon);

			if (cancel == null || title == null || progress == null || speed == null
					|| pb == null || imageView == null || status == null) {

				convertView = LayoutInflater.from(getActivity()).
						inflate(R.layout.fragment_download_item, null);
				cancel = (ImageView) ViewUtils.findView(convertView, R.id.download_item_cancel);
				title = (TextView) ViewUtils.findView(convertView, R.id.download_item_title);
				progress = (TextView) ViewUtils.findView(convertView, R.id.download_item_progress);
				speed = (TextView) ViewUtils.findView(convertView, R.id.download_item_speed);
				pb = (ProgressBar) ViewUtils.findView(convertView, R.id.download_item_progressbar);
				imageView = (NetImageView) ViewUtils.findView(convertView, R.id.download_item_icon);
				status = (ImageView) ViewUtils.findView(convertView, R.id.download_item_status_icon);
			}
			
			title.setText(bean.fileName);
			imageView.setImageUrl(FormatUtils.getDownloadIconUrl(getActivity(), bean.fileName));
			if (bean.count > 0)
			{
				// For example, 256 of 1024 bytes gives 256 / 1024f = 0.25, times 100, which is 25.
				// The float cast stops the division from truncating to 0 before scaling. A count
				// of 0 or less goes to the else branch, so there is no division by zero.
				pb.setProgress((int) (bean.current / (float) bean.count * 100));
			}
			else
			{
				pb.setProgress(0);;
			}
			
			
			// Reset on every bind because the Error branch below may have turned this recycled
			// text red.
			progress.setTextColor(resolveThemeAttr(R.attr.cardTextColor2, R.color.card_text2,true));
			progress.setText(FormatUtils.formatFileSize(bean.current) + "/" + FormatUtils.formatFileSize(bean.count));
			// Final copies let the click handler update this row's views directly, without a
			// rebind.
			final NetImageView iconRef = imageView;
			final TextView progressRef = progress;
			final ImageView statusRef = status;
			final TextView speedRef = speed;
			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{

					// a running download is paused, anything else is (re)started
					if (bean.downloadState == DownloadState.Progress)
					{
						iconRef.setImageUrl(FormatUtils.getDownloadIconUrl(getActivity(), bean.fileName));
						progressRef.setText(R.string.download_paused);
						statusRef.setImageResource(R.drawable.download_pause);
						speedRef.setText("");
						// The row is switched to its paused look before the manager is told to
						// stop, so the change shows at once.
						downloadManager.stopDownload(bean);
						return;
					}
					// Requires an active, connected network. An Error download whose storage is
					// gone is moved to the app's own path before starting. Pending and Complete
					// downloads are not started again.
					try
					{
						NetworkInfo ni = ((ConnectivityManager) v.getContext().
								getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						// Unlike FavouriteFragment's check, this one needs the network to be both
						// available and connected.
						if ((ni != null) && (ni.isAvailable()) && (ni.isConnected()))
						{
							if (bean.downloadState == DownloadState.Error)
							{
								downloadManager.redirectToInternalStorage(bean);
							}

							if ((bean.downloadState != DownloadState.Pending) && (bean.downloadState != DownloadState.Complete))
							{
								downloadManager.startDownload(bean);
							}
						}
						else
						{

							String mMsg = v.getContext().getString(R.string.download_no_network);
							if(toast != null)
							{
								toast.cancel();
							}
							DownloadFragment.this.toast = Toast.makeText(v.getContext(), mMsg, Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
					}
					catch(Throwable t)
					{
						// Any throwable, including one from the connectivity lookup, ends the tap
						// silently with no toast.
						return;
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					final View dialogView = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_checkbox_content, null);
					final CheckBox checkBox = (CheckBox) dialogView.findViewById(
							R.id.dialog_content_checkbox);
					TextView content = (TextView) dialogView.findViewById(R.id.dialog_content_text);
					content.setText(getActivity().getText(R.string.ensure_delete_download));
					TextView check_text = (TextView) dialogView.findViewById(R.id.dialog_content_checkbox_text);
					check_text.setText(getActivity().getText(R.string.checkbox_delete_download_file));
					check_text.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							checkBox.setChecked(!checkBox.isChecked());
						}
					});
					new CustomDialog.Builder(getActivity())
				    .setTitle(R.string.alert)
					.setCustomView(dialogView)
					.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (downloadManager.deleteDownload(bean, checkBox.isChecked())) {
										Toast.makeText(getActivity(),
												R.string.delete_success,
												Toast.LENGTH_SHORT).show();
										// Redraws through the adapter directly rather than the
										// handler, so the clean button's visibility is not
										// recomputed on this path.
										notifyDataSetChanged();
									} else {
										Toast.makeText(getActivity(),
												R.string.delete_faile,
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();				
				}
			});

			// Looks the download up again by URL. A Pause state on that stored record wins even
			// when this bean says otherwise.
			DownloadBean localdb = DownloadManager.getInstance().findDownloadByUrl(bean.url);
			// Pause on either object selects the paused display in the else branch. Otherwise only
			// the listed states change the status views, and Complete redraws instead.
			if ((bean.downloadState != DownloadState.Pause)
					&& ((localdb == null) || (localdb.downloadState != DownloadState.Pause)))
			{
				if (bean.downloadState == DownloadState.Progress)
				{
					progress.setText(FormatUtils.formatFileSize(bean.current)
							+ "/" + FormatUtils.formatFileSize(bean.count));
					speed.setText(FormatUtils.formatFileSize(bean.speed) + "/s");
					status.setImageResource(R.drawable.download_begin);
				}
				else if (bean.downloadState == DownloadState.Complete)
				{
					// A redraw reruns getItemViewType, which asks the manager whether the download
					// is complete and can move the row to the finished layout.
					notifyDataSetChanged();
				}
				else if (bean.downloadState == DownloadState.Error)
				{
					status.setImageResource(R.drawable.download_fail);
					speed.setText("");
					progress.setText(R.string.download_error_retry);
					// Theme id 1 keeps the theme's color. Any other theme shows the retry text in
					// opaque red.
					if (AppSettings.getThemeId() != 1)
					{
						progress.setTextColor(Color.RED);
					}
				}
				else if (bean.downloadState == DownloadState.Stop
						|| bean.downloadState == DownloadState.Pending)
				{
					// Stop and Pending share the waiting text and icon.
					progress.setText(R.string.download_pending);
					speed.setText("");
					status.setImageResource(R.drawable.download_wait);
				}
			}
			else
			{
				imageView.setImageUrl(FormatUtils.getDownloadIconUrl(getActivity(), bean.fileName));
				progress.setText(R.string.download_paused);
				status.setImageResource(R.drawable.download_pause);
				speed.setText("");
			}
			return convertView;
		}
	}
	/**
	 * Message 0 is the only code handled here; every message, including 0, is then also passed to
	 * the base handler.
	 */
	private BaseHandler handler = new BaseHandler(getActivity()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 0:
					// Done here rather than in onCreateView, so the list gets its adapter on the
					// first refresh message.
					if(adapter == null)
					{
						adapter = new DownloadAdapter();
						downloadListView.setAdapter(adapter);
					}
					if(downloadManager.getDownloadCount() == 0)
					{
						cleanButton.setVisibility(View.GONE);
					}
					else
					{
						cleanButton.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns the attribute's resolved data when the theme defines it, otherwise the colour of the
	 * second argument.
	 */
	private int resolveThemeAttr(int attr, int resId, boolean resolveRefs) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, a reference to another resource is followed to its final value
		// before data is read.
		if (getActivity().getTheme().resolveAttribute(attr, value, resolveRefs)) {
			return value.data;
		}
		return getActivity().getResources().getColor(resId);
	}
}
