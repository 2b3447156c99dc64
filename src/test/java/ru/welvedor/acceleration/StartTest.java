/*
 * Checks that starting MainActivity fills Assets with the backgrounds for the current language and
 * that taps on the menu lead to the right activity or screen. Each test goes through start(),
 * which launches the activity, runs 100 frames and requires the menu before anything else is
 * checked. Backgrounds are compared pixel for pixel against the asset files, and taps are given in
 * screen pixels through Frames.
 */
package ru.welvedor.acceleration;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.welvedor.acceleration.activity.MainActivity;
import ru.welvedor.acceleration.activity.PrefActivity;
import ru.welvedor.acceleration.activity.ResultsActivity;
import ru.welvedor.acceleration.activity.screen.MenuScreen;
import ru.welvedor.acceleration.activity.screen.TestScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Every test depends on this precondition, because the taps and bitmap checks below assume the
     * menu is showing.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Frames.run(100);
        assertTrue(activity.getCurrentScreen() instanceof MenuScreen);
        return activity;
    }

    /**
     * sameAs compares size, config and pixels; for lang "ru" the file names are
     * "menu_screen_demo_ru_xxhdpi.png" and "test_screen_ru_xxhdpi.png".
     */
    private void assertBackgrounds(MainActivity activity, String lang) throws Exception {
        assertTrue(Assets.menuBackground.sameAs(BitmapFactory.decodeStream(
                activity.getAssets().open("menu_screen_demo_" + lang + "_xxhdpi.png"))));
        assertTrue(Assets.testAccBackground.sameAs(BitmapFactory.decodeStream(
                activity.getAssets().open("test_screen_" + lang + "_xxhdpi.png"))));
    }

    @Test
    public void startLoadsEnglishBackgroundsAndShowsMenu() throws Exception {
        assertBackgrounds(start(), "en");
    }

    @Test
    @Config(qualifiers = "ru")
    public void startLoadsRussianBackgroundsInRussian() throws Exception {
        assertBackgrounds(start(), "ru");
    }

    @Test
    public void menuBoxesOpenTheirScreens() {
        MainActivity activity = start();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the tap just before it.
        Frames.tap(activity, 360, 660);
        assertEquals(ResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Frames.tap(activity, 360, 860);
        assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A tap at x 100 falls outside the boxes, so the menu must stay put.
        Frames.tap(activity, 100, 660);
        assertTrue(activity.getCurrentScreen() instanceof MenuScreen);
        // This tap comes last because it replaces the menu with the test screen.
        Frames.tap(activity, 360, 460);
        assertTrue(activity.getCurrentScreen() instanceof TestScreen);
    }
}
