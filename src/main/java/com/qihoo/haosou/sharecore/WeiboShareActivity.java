/*
 * Lets the user edit and send a Weibo post built from the pending ShareInfo held by ShareManager.
 * onCreate composes the text from the weibo channel's title, content and URL and fetches its
 * image, and a TextWatcher keeps the remaining-characters counter in step with the editor. The
 * three buttons go through onClick: remove the photo, cancel, or send through WeiboHelper's share
 * API. Every exit passes through the overridden finish, which empties ShareManager's share data.
 */
package com.qihoo.haosou.sharecore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.haosou.res.R;
import com.qihoo.haosou.sharecore.aidl.ShareInfo;
import com.qihoo.haosou.sharecore.platform.WeiboHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

/**
 * Local Weibo share screen for an authorised user: the post text (editable, counted against 140)
 * and the image from the share slot ShareActivity left in ShareManager. OK sends the post, cancel
 * drops it; either way the slot is cleared.
 */
public class WeiboShareActivity extends Activity implements View.OnClickListener {
    /**
     * Character limit of a post. The counter shows LIMIT minus the current length, and sending
     * cuts the text to this many characters.
     */
    private static final int LIMIT = 140;
    private EditText contentView;
    private TextView wordsView;
    private ImageView photoView;
    /**
     * Image to attach. It is null when ShareInfo gives none or after the close-photo button, and
     * the post then goes out as text only.
     */
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_core_weibo);
        contentView = (EditText) findViewById(R.id.weibo_share_content);
        wordsView = (TextView) findViewById(R.id.weibo_share_words);
        photoView = (ImageView) findViewById(R.id.weibo_share_photo);
        findViewById(R.id.weibo_share_ok).setOnClickListener(this);
        findViewById(R.id.weibo_share_cancel).setOnClickListener(this);
        findViewById(R.id.weibo_share_closephoto).setOnClickListener(this);
        contentView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The counter can go negative: 150 typed characters show -10, and sending later keeps
            // only the first 140.
            public void afterTextChanged(Editable s) {
                wordsView.setText(String.valueOf(LIMIT - s.length()));
            }
        });
        ShareInfo info = ShareManager.getInstance().getShareData();
        // Starts empty, so the editor is blank when there is no share data or the first remote
        // call fails.
        String text = "";
        if (info != null) {
            try {
                String title = info.getTitle("weibo");
                text = (title == null || title.length() == 0 ? "" : "#" + title + "#")
                        + info.getContent("weibo") + " " + info.getUrl("weibo");
                image = info.getWeiboImage("weibo");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // setText fires afterTextChanged, which sets the counter's first value without separate
        // code.
        contentView.setText(text);
        // The photo area is shown only if an image arrived.
        showPhoto(image != null);
    }

    /**
     * Toggles the preview container and its close button together. The bitmap is assigned only
     * when showing, so hiding leaves the old drawable in the ImageView, out of view.
     */
    private void showPhoto(boolean show) {
        int v = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.share_capture_pic).setVisibility(v);
        findViewById(R.id.weibo_share_closephoto).setVisibility(v);
        if (show) {
            photoView.setImageBitmap(image);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weibo_share_closephoto) {
            // Clearing the field, not just the view, is what keeps the photo out of the message
            // sent on OK.
            image = null;
            showPhoto(false);
        } else if (id == R.id.weibo_share_cancel) {
            Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
            finish();
        } else if (id == R.id.weibo_share_ok) {
            String text = contentView.getText().toString();
            // Trims only overlong text: 150 characters become the first 140, and 120 characters
            // stay as they are.
            if (text.length() > LIMIT) {
                text = text.substring(0, LIMIT);
            }
            WeiboMultiMessage message = new WeiboMultiMessage();
            message.textObject = new TextObject();
            message.textObject.text = text;
            if (image != null) {
                message.imageObject = new ImageObject();
                message.imageObject.setImageObject(image);
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is the current time in milliseconds, distinct between requests
            // sent in different milliseconds.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;
            // The boolean from sendRequest picks the success or failure toast; the activity closes
            // either way.
            boolean sent = WeiboHelper.createApi(this).sendRequest(request);
            Toast.makeText(this, sent ? R.string.share_successed : R.string.share_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void finish() {
        // Clearing after super.finish still runs, because finish only schedules the close. Cancel,
        // send and the default back all call finish, so every exit clears the slot.
        super.finish();
        ShareManager.getInstance().setShareData(null);
    }
}
