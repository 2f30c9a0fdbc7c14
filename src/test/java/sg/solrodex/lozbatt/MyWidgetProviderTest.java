/*
 * Drives MyWidgetProvider under Robolectric: widgets are placed through a shadowed
 * AppWidgetManager, battery readings arrive as sticky ACTION_BATTERY_CHANGED broadcasts, and
 * themes are written straight into the shared preference. The result is checked by which drawable
 * resource each widget's imageView1 was built from. The helpers share the one application and host
 * shadow. Every step that sends a broadcast or click then idles the main looper, so delivery
 * finishes before an assertion runs.
 */
package sg.solrodex.lozbatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Registering Host here routes every AppWidgetManager call in these tests through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWidgetProviderTest.Host.class)
public class MyWidgetProviderTest {

    /** Completes Robolectric's widget host: it lacks the update by provider that the widget calls. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids of the widgets placed for this provider and applies the views to
            // each, so an update by provider reaches every placed widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Returns the new widget's id, built from widget_layout.
     */
    private int place() {
        return host.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    private void battery(Integer level, Integer scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // With a null level the intent carries no extras, which checks that a reading without a
        // level leaves the image alone.
        if (level != null) {
            intent.putExtra("level", level).putExtra("scale", scale);
        }
        // Sticky, so a receiver registered after this call still gets the last reading, as the
        // first test needs.
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void theme(String name) {
        app.getSharedPreferences("WidgetPrefs", Context.MODE_MULTI_PROCESS).edit()
                .putString("themeSelected", name).commit();
    }

    private int shown(int widget) {
        ImageView image = host.getViewFor(widget).findViewById(R.id.imageView1);
        // Gives the resource id behind the drawable, so tests compare it with R.drawable
        // constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsTheBatteryStateThatArrivesOnRegistering() {
        // No other test leaves the level in this band.
        battery(33, 100);
        assertEquals(R.drawable.thirty, shown(place()));
    }

    @Test
    public void batteryChangeRedrawsEveryPlacedWidget() {
        int[] widgets = host.createWidgets(MyWidgetProvider.class, R.layout.widget_layout, 2);
        place();
        // 45 of 50 is 90 percent, so every widget is expected to show ninety.
        battery(45, 50);
        assertEquals(R.drawable.ninety, shown(widgets[0]));
        assertEquals(R.drawable.ninety, shown(widgets[1]));
        // Each update, such as placing one more widget, keeps the one battery listener.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void levelBandsAndReadingsThatKeepTheLevel() {
        int widget = place();
        // Each row is level, scale and expected image: 95/100 shows hundred but 189/200 (94.5
        // percent) shows ninety; 15 percent shows twenty but 14 shows ten; 150/100, above full,
        // still shows hundred.
        int[][] readings = {{95, 100, R.drawable.hundred}, {189, 200, R.drawable.ninety},
                {15, 100, R.drawable.twenty}, {14, 100, R.drawable.ten}, {150, 100, R.drawable.hundred}};
        for (int[] reading : readings) {
            battery(reading[0], reading[1]);
            assertEquals(reading[0] + "/" + reading[1], reading[2], shown(widget));
        }
        // A zero scale must not change the image, so hundred from the last reading stays.
        battery(50, 0);
        assertEquals(R.drawable.hundred, shown(widget));
        battery(null, null);
        assertEquals(R.drawable.hundred, shown(widget));
    }

    @Test
    public void themeSelectsTheImageSet() {
        int widget = place();
        // With no theme stored, 55 percent shows the default set's sixty.
        battery(55, 100);
        assertEquals(R.drawable.sixty, shown(widget));
        String[] themes = {"Pokemon First Gen", "Pokemon Second Gen", "Custom 1"};
        // Entry i is the 60-percent image of theme i, since each redraw uses 55 percent again.
        int[] images = {R.drawable.p60, R.drawable.p260, R.drawable.custom60};
        for (int i = 0; i < themes.length; i++) {
            theme(themes[i]);
            battery(55, 100);
            assertEquals(themes[i], images[i], shown(widget));
        }
        // An unknown name sets no image, so a new widget keeps the layout's own.
        theme("Unknown");
        assertEquals(R.drawable.ten, shown(place()));
    }

    @Test
    public void tapRedrawsFromTheStoredLevel() {
        int widget = place();
        battery(70, 100);
        theme("Custom 1");
        // The click uses the level stored from the earlier reading, with no new battery broadcast,
        // and the newly stored theme, so it expects custom70.
        host.getViewFor(widget).findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.custom70, shown(widget));
    }

    @Test
    public void themeScreenFromTheLauncherSavesThePickAndRedraws() {
        int widget = place();
        battery(80, 100);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must be the theme screen.
        assertEquals(ThemeActivity.class.getName(), launch.getComponent().getClassName());
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class, launch).setup().get();
        // Row 2 of the themes array is expected to be the theme whose 80-percent image is p280.
        shadowOf(screen.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.p280, shown(widget));
        // Picking a row also closes the screen.
        assertTrue(screen.isFinishing());
    }
}
