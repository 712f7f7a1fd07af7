/*
 * Shows the progress of a network diagnosis as scrolling text. onCreate subscribes to the event
 * bus, builds the views and starts a diagnosis against a fixed host. Each update for the stored
 * diagnosis id is posted as a DiagnoseEvent. onEventMainThread writes that text into the view and
 * scrolls to the bottom. onDestroy unsubscribes and cancels the diagnosis by the same id.
 */
package com.qihoo.gaia.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.diagnose.DiagnoseManager;

import java.util.UUID;

public class NetworkDiagnoseActivity extends BaseActivity {

    private UUID diagnoseId;
    private TextView contentView;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribing before startDiagnose means the activity is already registered when the first
        // update is posted.
        QEventBus.getEventBus().register(this);
        setContentView(R.layout.activity_network_diagnose);
        TextView v = (TextView) findViewById(R.id.back);
        v.setText("网络检测");

        findViewById(R.id.back_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        contentView = (TextView) findViewById(R.id.diagnose_content);
        contentView.setMovementMethod(new ScrollingMovementMethod());

        scrollView = (ScrollView) findViewById(R.id.diagnose_scroll);

        diagnoseId = DiagnoseManager.getInstance().startDiagnose(
                getApplicationContext(),
                "m.search.example",
                new DiagnoseManager.DiagnoseListener() {

                    @Override
                    public void onDiagnoseUpdate(
                            UUID id, DiagnoseManager.DiagnoseResult result) {
                        // Only updates carrying the id returned by startDiagnose are forwarded,
                        // and onDestroy cancels by that same id.
                        if (id == diagnoseId) {
                            // Posting through the bus rather than touching views here passes the
                            // text to onEventMainThread, which updates the views.
                            QEventBus.getEventBus().post(new DiagnoseEvent(result.toString()));
                        }
                    }

                    @Override
                    public void onDiagnoseComplete(
                            UUID id, DiagnoseManager.DiagnoseResult result) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        DiagnoseManager.getInstance().cancelDiagnose(diagnoseId);
    }

    public void onEventMainThread(DiagnoseEvent event) {
        // Each update replaces the whole text with the latest result's string instead of appending
        // to it.
        contentView.setText(event.text);
        scrollView.post(new Runnable() { // 保证setText执行完成之后再滚动到内容底部
            @Override
            public void run() {
                scrollView.scrollTo(0, contentView.getBottom());
            }
        });
    }

    /**
     * Carries one result's text so the bus can route it to this activity's handler.
     */
    private static class DiagnoseEvent {
        String text;

        private DiagnoseEvent(String text) {
            this.text = text;
        }
    }
}
