package com.smarthome.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.TestHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The host's screen, finger, clock, microphone, camera and gallery for the tests: Robolectric's
 * shadows, fed files made here. {@link Recorder} writes {@link #recording} where the app's
 * MediaRecorder records to; {@link Gallery} is the "media" provider listing {@link #gallery}, which
 * TestTalk99Application registers for every run.
 */
public final class MediaHost {

    /** What the microphone/camera "records": copied to the recorder's output file on start(). */
    public static File recording;
    /** The pictures the gallery lists, newest first. */
    public static final List<String> gallery = new ArrayList<String>();

    private MediaHost() {
    }

    /**
     * Logs in as alice, has visitor v01 write, and opens the visitor's chat with the extras the
     * Messages tab puts (J13 tests that tab's path). Uploaded links point at the server
     * (setting upload_file_host).
     */
    public static ChatActivity openVisitorChat(ChatServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upload_file_host", server.url()).commit();
        LoginFlow.logInToMain("alice", "alice123");
        String chatId = server.visitorSays("v01", "你好");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("msg_to", "v01").putExtra("msg_to_user_name", "v01")
                .putExtra("msg_type", 3).putExtra("msg_chat_id", chatId);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestHost.idleFor(200);
        return chat;
    }

    /** A small JPEG picture of one colour. */
    public static File picture(File dir, String name, Color color) throws IOException {
        return picture(dir, name, 80, 60, color);
    }

    /** A JPEG picture of one colour, w x h. */
    public static File picture(File dir, String name, int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A file with the given bytes. */
    public static File file(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** Lays the view out at a phone's size, as a frame would. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger drag on the view from fromY to toY (down, moves, up). */
    public static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            send(view, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        send(view, MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the main looper's clock run on, so delayed posts (the screens' 2-3 s reloads) land. */
    public static void waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** MediaRecorder whose start() writes the fed recording to the output file, as a device's would. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                Files.copy(recording.toPath(), new File(getOutputPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The gallery: MediaStore's images, the columns asked for (path, id, orientation, type) of each file. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < gallery.size(); i++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    if (columns[c].equals(MediaStore.Images.Media.DATA)) {
                        row[c] = gallery.get(i);
                    } else if (columns[c].equals(MediaStore.Images.Media._ID)) {
                        row[c] = i + 1;
                    } else if (columns[c].equals(MediaStore.Images.Media.ORIENTATION)) {
                        row[c] = 0;
                    } else {
                        row[c] = "image/jpeg";
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** MediaStore's scan of a file handed to the camera: the camera writes to the file itself. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
