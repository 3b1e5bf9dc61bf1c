package tr.drarolix.kilitac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsLevelOneAndFirstTarget() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tr.drarolix.kilitac");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Seviye: 1", ((TextView) a.findViewById(R.id.seviye)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.textView)).getText().toString());
        assertEquals(R.drawable.ses, shadowOf(((ImageView) a.findViewById(R.id.sesres)).getDrawable()).getCreatedFromResId());
        float angle = -a.findViewById(R.id.imageView2).getRotation();
        assertTrue(angle >= 30 && angle <= 178);
    }
}
