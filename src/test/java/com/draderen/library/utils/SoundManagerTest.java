/*
 * Checks SoundManager's load-then-play flow against Robolectric's SoundPool shadow. A first
 * request loads a sound and plays it only when the load callback reports success, and a later
 * request replays it at once. A failed load is retried on the next request, and disabling sound
 * stops playback. The pool is reached through the private spool field, so the test can fire load
 * callbacks and count playbacks.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    // the app has no raw sound; Robolectric's SoundPool loads any resource id the caller gives
    private static final int SOUND = 0x7f0a0001;
    private static final int BROKEN = 0x7f0a0002;

    /**
     * Reads the private spool field by reflection; renaming that field breaks this lookup with
     * NoSuchFieldException.
     */
    private static ShadowSoundPool pool(SoundManager sounds) throws Exception {
        Field field = SoundManager.class.getDeclaredField("spool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(sounds));
    }

    @Test
    public void soundPlaysWhenLoadedAndReplaysFromCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SoundManager sounds = SoundManager.getInstance(context);
        // Turning sound off and then on leaves it enabled, whatever state the instance had before.
        sounds.setSoundEnabled(false);
        sounds.setSoundEnabled(true);

        sounds.playSound(context, SOUND);
        ShadowSoundPool pool = pool(sounds);
        // Nothing plays before the load has completed.
        assertFalse(pool.wasResourcePlayed(SOUND));
        // The success callback plays the pending request, giving one playback.
        pool.notifyResourceLoaded(SOUND, true);
        assertEquals(1, pool.getResourcePlaybacks(SOUND).size());
        // A second request plays straight away, with no new load callback, so the count reaches 2.
        sounds.playSound(context, SOUND);
        assertEquals(2, pool.getResourcePlaybacks(SOUND).size());

        // a failed load is forgotten, so the next request loads again
        sounds.playSound(context, BROKEN);
        pool.notifyResourceLoaded(BROKEN, false);
        sounds.playSound(context, BROKEN);
        // After the failed load, the second request starts a new load instead of playing, so
        // nothing plays until that load succeeds.
        assertFalse(pool.wasResourcePlayed(BROKEN));
        pool.notifyResourceLoaded(BROKEN, true);
        assertTrue(pool.wasResourcePlayed(BROKEN));

        sounds.setSoundEnabled(false);
        sounds.playSound(context, SOUND);
        // While disabled, a request adds no playback and the count stays 2.
        assertEquals(2, pool.getResourcePlaybacks(SOUND).size());
        // Re-enabled so later users of the instance start with sound on.
        sounds.setSoundEnabled(true);
    }
}
