/*
 * Checks the app's first screen as found through the launcher intent, not by naming a class. It
 * draws that screen to a PNG, checks that the pager has three pages, checks that the skip label
 * changes on the last page, and checks that tapping it starts LoginActivity. NATIVE graphics mode
 * makes view drawing produce real pixels, which the screenshot relies on.
 */
package com.raldatix.comman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.comman.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shows the three get-started slides; Get Started opens Login. Saves target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetStartedActivityTest {

    @Test
    public void launcherShowsThreeSlidesThenOpensLogin() throws Exception {
        TestBackend.start();
        // The package manager resolves the launcher activity from the manifest, so this test
        // follows whichever activity is declared as the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raldatix");
        // Class.forName returns Class<?>, so the cast to an Activity subclass is unchecked; a
        // launcher that is not an Activity would fail at buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the decor view
        // is laid out with a non-zero size before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The screenshot is taken before any interaction, so start.png shows the first slide.
        save(activity.getWindow().getDecorView(), "start.png");

        ViewPager pager = activity.findViewById(R.id.view_pager_get_started);
        TextView skip = activity.findViewById(R.id.skip_button);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Skip", skip.getText().toString());
        // Index 2 is the third and last slide; passing false jumps straight there without a
        // smooth-scroll animation.
        pager.setCurrentItem(2, false);
        // Idling the main looper runs any callbacks posted by the page change, so the skip label
        // is read after it has been updated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Get Started", skip.getText().toString());

        skip.performClick();
        // The shadow records the intent passed to startActivity instead of launching anything, and
        // the class name on its component identifies the target.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap the size of the view and writes it under
     * target/screens, relative to the working directory; a view with zero width or height makes
     * createBitmap throw.
     */
    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is ignored because the
        // file is written either way.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
