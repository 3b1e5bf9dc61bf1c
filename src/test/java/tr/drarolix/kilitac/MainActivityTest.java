/*
 * Exercises MainActivity under Robolectric by driving real touch events and stepping the main
 * looper one frame at a time. setUp gives every media player a 200 ms length, records each player
 * as it is made, and pauses the choreographer so animations advance only when frames() runs. Each
 * test seeds the preferences with saveLevel if needed, then calls launch. It then alternates taps
 * with frame stepping until a flag on the activity changes. Finally it checks the labels,
 * background colour, which player is playing and the saved level.
 */
package tr.drarolix.kilitac;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TEAL is the background expected after a good tap or a restart, and RED after a loss.
     */
    static final int TEAL = Color.rgb(0, 150, 136);
    static final int RED = Color.rgb(178, 35, 52);

    /** The players in the order onCreate makes them: flop, diling, dingding, buzz. */
    final List<MediaPlayer> players = new ArrayList<>();
    SharedPreferences prefs;
    MainActivity a;

    @Before
    public void setUp() {
        // The 200 ms length lets players prepare and play, and lets playback finish within the
        // frames the tests step.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The tests read these players by index, so the creation order matters.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // With the choreographer paused, animation time passes only inside frames(), which keeps
        // each test deterministic.
        ShadowChoreographer.setPaused(true);
        // This is the preferences file the tests seed and read back for Level, Dinamik and Ses.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tr.example.kilitac", 0);
    }

    void launch() {
        // Clearing first makes indices 0 to 3 refer to the newest activity's players, not to those
        // of an earlier launch in the same test.
        players.clear();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tr.drarolix.kilitac");
        // setup() runs create, start and resume, so the first target is already drawn when launch
        // returns.
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    void saveLevel(int level, int checksum) {
        // commit() writes synchronously, so the values are stored before the next launch reads
        // them.
        prefs.edit().putInt("Level", level).putInt("Dinamik", checksum).commit();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++)
            shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Steps time until the dot is on the target. */
    void untilWindow() {
        // The 500-frame cap makes a window that never opens fail at the assert instead of looping
        // forever.
        for (int i = 0; i < 500 && !a.dogrutiklama; i++)
            frames(1);
        assertTrue(a.dogrutiklama);
    }

    /** A tap, after giving the running animations the handler a device gives them. */
    void tap() {
        // A view that is not animating returns null and is skipped.
        for (Animation running : new Animation[] {a.nokta.getAnimation(), a.genel.getAnimation()})
            if (running != null)
                running.setListenerHandler(new Handler(getMainLooper()));
        // Only ACTION_DOWN at (10, 10) is sent, and every assertion that follows relies on that
        // single event.
        a.tiklamaalani.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Checks that the rotation just started lasts its angle times the level's ms a degree. */
    void assertRotation(int msPerDegree) {
        // Example: eskiyer 40 and yeniyer 140 give 100 degrees, so at 20 ms a degree the duration
        // is 2000 ms.
        int angle = Math.abs(a.yeniyer - a.eskiyer);
        assertTrue(angle >= 30 && angle <= 178);
        assertEquals((long) angle * msPerDegree, a.nokta.getAnimation().getDuration());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int background() {
        return ((ColorDrawable) a.tiklamaalani.getBackground()).getColor();
    }

    int soundIcon() {
        // getCreatedFromResId gives the drawable's source resource, which is compared with ses or
        // sesyok.
        return shadowOf(((ImageView) a.findViewById(R.id.sesres)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsLevelOneFirstTargetAndLoadsBanner() {
        launch();
        assertEquals("Seviye: 1", text(R.id.seviye));
        assertEquals("1", text(R.id.textView));
        assertEquals(R.drawable.ses, soundIcon());
        // The image is rotated by minus the target angle, so negating the rotation recovers an
        // angle in 30..178.
        float angle = -a.findViewById(R.id.imageView2).getRotation();
        assertTrue(angle >= 30 && angle <= 178);
        assertNull(ShadowToast.getTextOfLatestToast());
        AdView banner = a.findViewById(R.id.adView);
        // The device id is compared exactly as written.
        assertTrue(banner.request.testDevices.contains("B0840750D35904CDB7E2492DCB84F915"));
    }

    @Test
    public void saveCheckResumesMatchingLevelAndResetsTamperedOne() {
        // 3 * 362 = 1086, and 1086 % 32 = 30, which matches level 3, so the save is kept.
        saveLevel(3, 3 * 362 % 32);
        launch();
        assertEquals("Seviye: 3", text(R.id.seviye));
        assertEquals("3", text(R.id.textView));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Level 7 needs 7 * 362 % 32 = 6, so the stored 30 fails the check, which resets to level
        // 1 and shows the toast.
        saveLevel(7, 3 * 362 % 32);
        launch();
        assertEquals("Seviye: 1", text(R.id.seviye));
        assertEquals("1", text(R.id.textView));
        assertEquals("Lütfen kayıtlarla oynamayın. Şimdi baştan başlamalısın!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundToggleIsStoredAndSilencesTaps() {
        launch();
        a.sesres.performClick();
        assertEquals(R.drawable.sesyok, soundIcon());
        assertFalse(prefs.getBoolean("Ses", true));

        launch();
        assertEquals(R.drawable.sesyok, soundIcon());
        tap();
        untilWindow();
        tap();
        // Player 0 stays silent while sound is off.
        assertFalse(players.get(0).isPlaying());

        a.sesres.performClick();
        assertEquals(R.drawable.ses, soundIcon());
        assertTrue(prefs.getBoolean("Ses", false));
    }

    @Test
    public void goodTapLowersCounterAndSendsDotTheOtherWay() {
        // 5 * 362 % 32 = 18.
        saveLevel(5, 5 * 362 % 32);
        launch();
        tap();
        // Level 5 turns at 10 ms a degree, against 20 ms at level 1.
        assertRotation(10);
        assertTrue(a.yeniyer < a.eskiyer);
        untilWindow();
        tap();
        assertEquals("4", text(R.id.textView));
        assertEquals(TEAL, background());
        assertTrue(players.get(0).isPlaying());
        assertFalse(a.dogrutiklama);
        assertRotation(10);
        // After a good tap the direction flips.
        assertTrue(a.yeniyer > a.eskiyer);
    }

    @Test
    public void noTapBeforeOvershootEndsLoses() {
        launch();
        tap();
        untilWindow();
        // Without a tap, the dot passes the window and oldumu clears within 20 frames.
        for (int i = 0; i < 20 && a.oldumu; i++)
            frames(1);
        assertFalse(a.oldumu);
        assertEquals(RED, background());
        assertEquals("1", text(R.id.textView));
        // Index 3 is the buzz player.
        assertTrue(players.get(3).isPlaying());
        assertNotNull(a.genel.getAnimation());
    }

    @Test
    public void earlyTapLosesStopsTheDotAndNextTapRestarts() {
        launch();
        tap();
        // After three frames the dot is still short of its target, so the next tap is early.
        frames(3);
        int target = a.yeniyer;
        tap();
        assertFalse(a.oldumu);
        assertEquals(RED, background());
        assertTrue(players.get(2).isPlaying());
        // yeniyer is unchanged, so the dot stopped without getting a new target.
        assertEquals(target, a.yeniyer);

        frames(300);
        // Once buzz has finished playing, it returns to PREPARED.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(3)).getState());

        // The first tap after a loss resets the counter and colour, and the second one starts a
        // rotation.
        tap();
        assertEquals("1", text(R.id.textView));
        assertEquals(TEAL, background());
        tap();
        untilWindow();
        tap();
        // Level 1 needs a single good tap, so the level saves as 2.
        assertEquals(2, prefs.getInt("Level", 1));
    }

    @Test
    public void lastTapSavesNextLevelAndSlidesIn() {
        launch();
        tap();
        assertRotation(20);
        untilWindow();
        tap();
        assertEquals(2, prefs.getInt("Level", 1));
        // 2 * 362 = 724, and 724 % 32 = 20.
        assertEquals(2 * 362 % 32, prefs.getInt("Dinamik", 1));
        assertEquals(Color.rgb(255, 42, 150), background());
        assertTrue(players.get(1).isPlaying());

        // The level labels update only after basarili clears, which is given up to 100 frames.
        for (int i = 0; i < 100 && a.basarili; i++)
            frames(1);
        assertFalse(a.basarili);
        assertEquals("Seviye: 2", text(R.id.seviye));
        assertEquals("2", text(R.id.textView));

        // Relaunching reads the saved level 2.
        launch();
        assertEquals("Seviye: 2", text(R.id.seviye));
    }
}
