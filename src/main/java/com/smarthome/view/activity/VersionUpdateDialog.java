/*
 * Shows the change log left in UploadAndDownloadKey and answers the activity that started it with
 * result 2 for "update now" or 1 for "ignore". The same code is also stored in
 * UploadAndDownloadKey.TOShowDownloadView.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smarthome.config.UploadAndDownloadKey;
import com.smarthome.im99.R;

/**
 * 版本更新dialog
 */
public class VersionUpdateDialog extends Activity {


    private TextView updateNow;
    private TextView ignore;
    private TextView changeLog;
    /**
     * This is read when the instance is created, so FROM_ACTIVITY must be set before the dialog
     * starts; its class becomes the target of the result intent.
     */
    private Context context = UploadAndDownloadKey.FROM_ACTIVITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_dialog);
        updateNow = (TextView) findViewById(R.id.version_update_now);
        ignore = (TextView) findViewById(R.id.version_update_ignore);
        changeLog = (TextView) findViewById(R.id.version_update_change_log);
        // If changeLog is null, string concatenation shows the word "null" under the heading.
        changeLog.setText("更新日志：" + "\n" + UploadAndDownloadKey.changeLog);
        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(VersionUpdateDialog.this, VersionUpdateDialog.this.context.getClass());
                VersionUpdateDialog.this.setResult(2, intent);

                UploadAndDownloadKey.TOShowDownloadView = 2;
                VersionUpdateDialog.this.finish();
            }
        });
        ignore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(VersionUpdateDialog.this, VersionUpdateDialog.this.context.getClass());
                VersionUpdateDialog.this.setResult(1, intent);
                UploadAndDownloadKey.TOShowDownloadView = 1;
                // LoadManual is cleared on ignore only when ISManual is set.
                if (UploadAndDownloadKey.ISManual) {
                    UploadAndDownloadKey.LoadManual = false;
                }
                VersionUpdateDialog.this.finish();
            }
        });

    }
}
