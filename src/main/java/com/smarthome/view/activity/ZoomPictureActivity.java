/*
 * Displays the picture given by the Intent's Uri and lets the user pan and pinch-zoom it. For http
 * and https, download fetches the file on a new thread, and showPicture then decodes it on the UI
 * thread; other Uris are decoded straight from their path. The touch listener passes every event
 * to the ScaleGestureDetector and tracks single-finger moves itself; both edit the shared matrix,
 * and the first edit switches the view to matrix scaling. moved, set by either gesture, decides
 * whether lifting the finger was a tap that closes the screen.
 */
package com.smarthome.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;
import com.smarthome.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the picture at the Intent's data: a remote http(s) link is downloaded into the Download
 * folder first, a local path or file Uri is shown as it is. Two fingers zoom, one finger moves
 * the picture, a tap closes the screen.
 */
public class ZoomPictureActivity extends BasalActivity {

    private ImageView pictureView;
    private ProgressBar progressBar;

    private Uri pictureUri;
    /**
     * Current image transform, applied to pictureView after every scale or move; ensureMatrix
     * seeds it from the transform shown at the time.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Last applied touch point, from which each move delta is measured.
     */
    private float lastX;
    private float lastY;
    /**
     * True once this gesture has scaled or moved the picture; reset on every ACTION_DOWN.
     */
    private boolean moved;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zoom_picture;
    }

    @Override
    protected void initDatas() {
        pictureUri = getIntent().getData();
    }

    @Override
    protected void initViews() {
        pictureView = (ImageView) findViewById(R.id.zoom_picture_iv);
        progressBar = (ProgressBar) findViewById(R.id.zoom_picture_pb);
    }

    @Override
    protected void viewOptions() {
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                ensureMatrix();
                // Scales around the fingers' focus point, so the spot between them stays in place;
                // a factor of 1.1 enlarges by 10% around that point.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                pictureView.setImageMatrix(matrix);
                // Marks the gesture, so lifting the fingers does not count as a tap.
                moved = true;
                return true;
            }
        });
        pictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so isInProgress below is current for this
                // event.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans only with one finger and no pinch running, so a pinch does not also
                        // drag the picture.
                        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                            float dx = event.getX() - lastX;
                            float dy = event.getY() - lastY;
                            // A drag starts only after the finger drifts more than 10 pixels on
                            // either axis, so a 6 px jitter still counts as a tap; once moving,
                            // every delta is applied.
                            if (moved || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                                ensureMatrix();
                                matrix.postTranslate(dx, dy);
                                pictureView.setImageMatrix(matrix);
                                // The last point updates only when a move is applied, so before
                                // the threshold the distance is counted from the down point.
                                lastX = event.getX();
                                lastY = event.getY();
                                moved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // No move or scale since ACTION_DOWN means a tap, which closes the screen.
                        if (!moved) {
                            finish();
                        }
                        break;
                }
                // Consumes every event so the view keeps receiving the rest of the gesture.
                return true;
            }
        });

        String scheme = pictureUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network I/O runs off the UI thread; the result, which may be null, goes back
                    // to the UI thread for the view changes.
                    final File file = download(pictureUri.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showPicture(file == null ? null : file.getAbsolutePath());
                        }
                    });
                }
            }).start();
        } else {
            // a local picture: a file:// Uri or a path without a scheme
            showPicture(pictureUri.getPath());
        }
    }

    /** Switching from FIT_CENTER to matrix scaling starts from where the picture is shown now. */
    private void ensureMatrix() {
        if (pictureView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(pictureView.getImageMatrix());
            pictureView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }

    private void showPicture(String path) {
        // decodeFile returns null for a missing or undecodable file; that case and a null path
        // both end in the failure toast, with the view left unchanged.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        pictureView.setImageBitmap(bitmap);
    }

    /**
     * Downloads the picture into the Download folder, named after the link's last segment; a file
     * downloaded before is used as it is.
     */
    private File download(String url) {
        // Only the file name of the last segment is kept, so the file lands directly in the
        // download folder; an empty, "." or ".." name gives null.
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        File file = new File(FileUtil.getDownloadPath(), name);
        // A non-empty file with the same name counts as already downloaded and is returned without
        // a request.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 10 seconds each; a timeout, like any other exception,
            // ends in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null; nothing has been written yet, so no file is
            // left behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file, so the exists-and-non-empty check above does not
            // treat it as finished next time.
            file.delete();
            return null;
        } finally {
            // Errors while closing are ignored, and the connection is disconnected after the
            // streams on every path.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception e) {
            }
            if (conn != null) conn.disconnect();
        }
    }
}
