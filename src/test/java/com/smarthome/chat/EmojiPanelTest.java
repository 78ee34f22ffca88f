/*
 * Builds an emoji panel for a fixed screen configuration and walks every grid page inside its
 * flipper. It collects each emoji name except the last cell of each page, and that last cell must
 * be the delete key. The collected names, in page order, must equal the emoji_string resource
 * array exactly, so a missing, repeated or reordered emoji fails.
 */
package com.smarthome.chat;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.smarthome.im99.R;
import com.smarthome.widget.emoji.EmojiGrid;
import com.smarthome.widget.emoji.EmojiPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji panel's pages hold every emoji once, each page ending with the delete key. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void everyEmojiIsOnAPage() {
        EmojiPanel panel = new EmojiPanel(RuntimeEnvironment.getApplication());
        List<String> shown = new ArrayList<>();
        ViewGroup pages = (ViewGroup) panel.findViewById(R.id.emoji_flipper);
        for (int p = 0; p < pages.getChildCount(); p++) {
            Adapter page = ((GridView) pages.getChildAt(p)).getAdapter();
            // Stops one short of the count because the last cell of a page is the delete key,
            // which is checked below rather than collected.
            for (int i = 0; i < page.getCount() - 1; i++) {
                shown.add(((EmojiGrid.Emoji) page.getItem(i)).name);
            }
            assertEquals("删除", ((EmojiGrid.Emoji) page.getItem(page.getCount() - 1)).name);
        }
        String[] all = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.emoji_string);
        assertEquals(Arrays.asList(all), shown);
    }
}
