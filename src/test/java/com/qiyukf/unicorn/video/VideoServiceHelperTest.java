/*
 * Checks that each VideoServiceHelper call reaches the video module through ServiceHelper, whose
 * static CALLS list records each call by name and arguments. The expected list shows that
 * isAvailable, and openAnswerAndDialing with a null context, add no entry.
 */
package com.qiyukf.unicorn.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qiyukf.basemodule.ServiceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceHelperTest {

    @Test
    public void eachCallReachesTheVideoModule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // CALLS is static, so it is cleared first to drop entries left by earlier tests.
        ServiceHelper.CALLS.clear();
        assertTrue(VideoServiceHelper.isAvailable());
        VideoServiceHelper.invokeVideoCmd(7, "{\"a\":1}");
        assertEquals(3, VideoServiceHelper.getVideoVersion());
        VideoServiceHelper.openAnswerAndDialing(context, new JSONObject("{\"room\":\"r1\"}"));
        VideoServiceHelper.openAnswerAndDialing(null, new JSONObject());
        // The answer depends on the kind passed in: "video" gives true and "chat" gives false.
        assertTrue(VideoServiceHelper.isSupportVideo(context, "video", "jid", 1, null));
        assertFalse(VideoServiceHelper.isSupportVideo(context, "chat", "jid", 1, null));
        assertEquals("[receiveCmd 7 {\"a\":1}, getVideoVersion, openAnswerAndDialing {\"room\":\"r1\"}, "
                + "isSupportVideo video, isSupportVideo chat]", ServiceHelper.CALLS.toString());
    }
}
