/*
 * Runs the service's engine the way the system does: creation, surface size, visibility, taps,
 * ambient changes, command properties and received phone data. What was drawn is checked through
 * the calls RecordingCanvas gathers in its static list. Settings go into the default shared
 * preferences, either before start() or mid-test; in the second case a committed change alone is
 * expected to redraw, so some tests read CALLS right after set. frame() calls the painter directly
 * at a fixed time, bypassing the engine's schedule and the holder. mFrames therefore counts only
 * the frames the engine draws by itself.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.common.RecordingCanvas.Call;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * The face as the watch's system runs it: the service's engine with its real settings, path giver
 * and painter, on a 400x400 surface (0.667 px a layout unit). What was drawn is read from the
 * recorded canvas calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCanvas.class)
public class WatchFaceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    private final Bitmap mSurface = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    private int mFrames;
    /**
     * Counts lockCanvas calls, which is how the tests count frames the engine draws through its
     * surface holder.
     */
    private final ShadowSurfaceView.FakeSurfaceHolder mHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            mFrames++;
            return new Canvas(mSurface);
        }
    };
    private WatchFaceService.FaceEngine mEngine;

    @Before
    public void clear() {
        // CALLS is static and shared by every canvas in the JVM, so it is emptied before each
        // test.
        RecordingCanvas.CALLS.clear();
    }

    /** Stores int settings as the phone's editor does: key, value, key, value... */
    private void set(Object... keyValues) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Arguments must come in key and Integer pairs: an odd count or a non-Integer value
        // throws. commit stores the change before set returns, so a redraw it triggers can be read
        // right after.
        for (int i = 0; i < keyValues.length; i += 2) editor.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
        editor.commit();
    }

    private void start() {
        mEngine = (WatchFaceService.FaceEngine) Robolectric.setupService(WatchFaceService.class).onCreateEngine();
        mEngine.onCreate(mHolder);
        // The surface size comes after onCreate; the first test expects exactly one frame by the
        // time this returns.
        mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, 400, 400);
    }

    private void battery(int level) {
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The sticky broadcast is delivered on the main looper, so idling runs its receivers
        // before the caller draws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int x, int y) {
        mEngine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
    }

    /** Draws a frame at the given time, at half a second, and returns its calls. */
    private List<Call> frame(int hour, int minute, int second) {
        RecordingCanvas.CALLS.clear();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        time.set(Calendar.MILLISECOND, 500);
        // A new Canvas is drawn on directly rather than through mHolder, so these frames never
        // touch mFrames.
        mEngine.mPainter.draw(new Canvas(mSurface), time.getTimeInMillis());
        return new ArrayList<>(RecordingCanvas.CALLS);
    }

    private List<Call> frame() {
        return frame(10, 20, 30);
    }

    private static List<Call> calls(List<Call> calls, String op) {
        return calls.stream().filter(c -> c.op().equals(op)).collect(Collectors.toList());
    }

    private static List<String> texts(List<Call> calls) {
        return calls(calls, "text").stream().map(Call::what).collect(Collectors.toList());
    }

    private static Call text(List<Call> calls, String text) {
        return calls(calls, "text").stream().filter(c -> c.what().equals(text)).findFirst().orElseThrow();
    }

    /** Descriptions of the drawn bitmaps, e.g. "...drawable/wearos scaled...". */
    private static String bitmaps(List<Call> calls) {
        return calls(calls, "bitmap").stream().map(Call::what).collect(Collectors.joining("\n"));
    }

    /** Rotations of the coloured parts of the hands (their black outlines left out). */
    private static List<Float> handAngles(List<Call> calls) {
        // Each hand draws one coloured round rect over a black outline; filtering out black leaves
        // one rotation per visible hand.
        return calls(calls, "roundRect").stream().filter(c -> c.color() != Color.BLACK).map(Call::rotation).collect(Collectors.toList());
    }

    @Test
    public void faceStartsDrawsOnItsSurfaceAndRedrawsWhileVisible() throws InterruptedException {
        start();
        List<Call> calls = new ArrayList<>(RecordingCanvas.CALLS);
        assertEquals(1, mFrames);
        // The 400x400 bitmap is the cached background, drawn whole onto the surface.
        assertTrue(bitmaps(calls).contains("Bitmap (400 x 400)"));
        assertEquals(3, handAngles(calls).size());
        assertTrue(texts(calls).stream().anyMatch(t -> t.matches("\\d{1,2}:\\d\\d")));

        mEngine.onVisibilityChanged(true);
        int frames = mFrames;
        // idleFor advances the looper's clock. A visible face is expected to redraw at least once
        // within a simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mFrames > frames);
        set("SMOOTH_ANIM", 30);
        frames = mFrames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With SMOOTH_ANIM at 30, two simulated seconds must bring at least 30 frames, that is at
        // least 15 a second.
        assertTrue(mFrames >= frames + 30);

        // In ambient the next frame waits for the next minute, taken here at least 2 s away.
        while (System.currentTimeMillis() % 60000 > 58000) Thread.sleep(100);
        mEngine.onAmbientModeChanged(true, 0);
        frames = mFrames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ambient mode draws no frame in the first second, which is why the loop above keeps at
        // least 2 s before the minute turns.
        assertEquals(frames, mFrames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(mFrames > frames);

        mEngine.onVisibilityChanged(false);
        frames = mFrames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Once invisible, the face draws nothing, even across two minute boundaries.
        assertEquals(frames, mFrames);
    }

    @Test
    public void digitalTimeIn24And12HourModesWithLeadingZero() {
        start();
        assertTrue(texts(frame(9, 5, 0)).contains("9:05"));
        assertTrue(texts(frame(13, 5, 0)).contains("13:05"));
        set("TWELVE_MODE", 1);
        // In 12-hour mode, 13 shows as 1 PM, 12 as 12 PM and 0 as 12 AM, with no leading zero
        // until LEADING_ZERO is set.
        assertTrue(texts(frame(13, 5, 0)).containsAll(List.of("1:05", "PM")));
        assertTrue(texts(frame(12, 5, 0)).containsAll(List.of("12:05", "PM")));
        assertTrue(texts(frame(0, 5, 0)).containsAll(List.of("12:05", "AM")));
        set("LEADING_ZERO", 1);
        assertTrue(texts(frame(9, 5, 0)).containsAll(List.of("09:05", "AM")));
        set("DIGITAL", 0);
        assertFalse(texts(frame(9, 5, 0)).contains("09:05"));
    }

    private static String losAngelesLine() {
        Calendar la = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        // Calendar.HOUR runs 0 to 11, so 0 becomes 12. For example, 00:07 in Los Angeles gives
        // "12:07 AM - LOS ANGELES". The expected line is built from the real clock, not from the
        // time frame() paints.
        int hour = la.get(Calendar.HOUR) == 0 ? 12 : la.get(Calendar.HOUR);
        return String.format("%d:%02d %s - LOS ANGELES", hour, la.get(Calendar.MINUTE), la.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }

    @Test
    public void dateAndSecondTimeZoneLines() {
        start();
        List<Call> calls = frame();
        // The date line, in its default full, month-first form, is drawn at y = 320 px.
        assertEquals(320f, text(calls, Utils.getFullWatchDate(false, false, false)).y(), 0.01f);
        assertTrue(texts(calls).stream().noneMatch(t -> t.contains(" - ")));

        set("SECOND_TIMEZONE", 2, "TWELVE_MODE", 1);
        String before = losAngelesLine();
        List<String> texts = texts(frame());
        // The expected line is taken both before and after drawing, so a minute that turns in
        // between still passes.
        assertTrue(texts.contains(before) || texts.contains(losAngelesLine()));
    }

    @Test
    public void utilsDateOrdersAndNamesDayAndMonth() {
        Calendar now = Calendar.getInstance();
        DateFormatSymbols us = DateFormatSymbols.getInstance(Locale.US);
        // The expected names come from US symbols before the default locale changes. DAY_OF_WEEK
        // is 1-based and indexes the symbol arrays directly.
        String day = us.getWeekdays()[now.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.US);
        String month = us.getMonths()[now.get(Calendar.MONTH)].toUpperCase(Locale.US);
        String shortDay = us.getShortWeekdays()[now.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.US);
        String shortMonth = us.getShortMonths()[now.get(Calendar.MONTH)].toUpperCase(Locale.US);
        int date = now.get(Calendar.DAY_OF_MONTH);
        Locale.setDefault(Locale.FRANCE);
        // forcedUs keeps US English names even with a French default. The three flags give month
        // before day, day before month, and short names.
        assertEquals(day + " " + month + " " + date, Utils.getFullWatchDate(false, false, true));
        assertEquals(day + " " + date + " " + month, Utils.getFullWatchDate(false, true, true));
        assertEquals(shortDay + " " + shortMonth + " " + date, Utils.getFullWatchDate(true, false, true));
        String french = DateFormatSymbols.getInstance(Locale.FRANCE).getWeekdays()[now.get(Calendar.DAY_OF_WEEK)];
        // Without forcedUs the default locale names the day. Only the day name and the date are
        // checked, which also shows the day-before-month order.
        assertTrue(Utils.getFullWatchDate(false, true, false).startsWith(french.toUpperCase(Locale.FRANCE) + " " + date + " "));
    }

    @Test
    public void handsTurnWithTheTimeAndTheCentreToggleHidesThem() {
        start();
        // 10:20:30.5: hour 300 + 10, minute (20 + 0.5) x 6, second 30 x 6.
        assertEquals(List.of(310f, 123f, 180f), handAngles(frame()));
        set("SMOOTH_ANIM", 30);
        // With smooth motion the second hand uses 30.5 s: 30.5 x 6 = 183 degrees.
        assertEquals(183f, handAngles(frame()).get(2), 0.01f);
        mEngine.onAmbientModeChanged(true, 0);
        // Ambient drops the second hand; AMBIENT_FULL at 2 leaves that unchanged.
        assertEquals(List.of(310f, 123f), handAngles(frame()));
        set("AMBIENT_FULL", 2);
        assertEquals(List.of(310f, 123f), handAngles(frame()));
        mEngine.onAmbientModeChanged(false, 0);

        // The toggle takes taps within 45 units (30 px) of the centre.
        tap(200, 232);
        // The tap at (200, 232) lies 32 px from the centre, beyond 30 px, so all three hands stay.
        assertEquals(3, handAngles(frame()).size());
        tap(200, 220);
        // The tap at (200, 220) lies 20 px from the centre, inside the toggle, so the hands are
        // hidden.
        assertTrue(handAngles(frame()).isEmpty());
        tap(200, 200);
        set("NEEDLES", 0);
        // After the centre tap shows them again, NEEDLES at 0 hides the hands on its own.
        assertTrue(handAngles(frame()).isEmpty());
    }

    @Test
    public void watchBatteryFromTheSystemAndPhoneBatteryOnceDataArrives() {
        // The broadcast is sent before start so the sticky level is there when the engine starts.
        battery(76);
        start();
        List<String> texts = texts(frame());
        assertTrue(texts.contains("76%"));
        assertFalse(texts.contains("64%"));
        // /widget/1 carries the phone's battery text; before it arrives only the watch level is
        // drawn.
        mEngine.onDataReceived("/widget/1", -1, "64%");
        battery(50);
        List<Call> calls = frame();
        assertEquals(150f, text(calls, "50%").x(), 0.01f);
        // The watch level is drawn at x = 150 px and the phone level at x = 252 px.
        assertEquals(252f, text(calls, "64%").x(), 0.01f);

        RecordingCanvas.CALLS.clear();
        set("HIDE_BATT_W", 1, "HIDE_BATT_M", 1);
        // Only the calls drawn by the settings change itself are read, since CALLS was cleared
        // just before set.
        calls = new ArrayList<>(RecordingCanvas.CALLS);
        assertFalse(texts(calls).contains("50%") || texts(calls).contains("64%"));
        assertFalse(bitmaps(calls).contains("batt"));
    }

    @Test
    public void complicationsShowTheirPathDataWithFormatIconAndGauge() {
        start();
        mEngine.onDataReceived("/widget/0", -1, "21", "C");
        mEngine.onDataReceived("/widget/7", 0.5f, "4521");
        List<Call> calls = frame();
        // B (150, 230) shows type 0 as 21°C with its icon; A and D share type 7 and its gauge.
        Call b = text(calls, "21°C");
        assertEquals(mContext.getColor(R.color.amber400_color_widgets_border), b.color());
        assertEquals(100f, b.x(), 0.01f);
        assertTrue(bitmaps(calls).contains("drawable/ic_widget_0"));
        int blue = mContext.getColor(R.color.blue600_color_widgets_center);
        // A gauge at 0.5 draws 15 lines in full blue and 15 with alpha capped at 0x88. The mask
        // 0x88FFFFFF keeps the colour and limits only the alpha.
        assertEquals(15, calls(calls, "line").stream().filter(c -> c.color() == blue).count());
        assertEquals(15, calls(calls, "line").stream().filter(c -> c.color() == (blue & 0x88FFFFFF)).count());
        assertEquals(2, texts(calls).stream().filter("4521"::equals).count());
        // The circle count less one is taken as the number of complication circles: four here,
        // three once WIDGET_C is -1.
        assertEquals(4, calls(calls, "circle").size() - 1);

        set("WIDGET_C", -1, "WIDGET_A", 11);
        calls = frame();
        assertEquals(3, calls(calls, "circle").size() - 1);
        // With A moved to type 11, only D still shows type 7's value.
        assertEquals(1, texts(calls).stream().filter("4521"::equals).count());
        mEngine.onDataReceived("/widget/11", -1, "72", "BPM");
        assertTrue(texts(frame()).contains("72 BPM"));

        WatchFacePainter widgetOnly = new WatchFacePainter(mContext, mEngine, new PathGiver(), new BridgeConfig(mContext), true);
        // A painter built with its last flag true must report false for a WIDGET_A change.
        assertFalse(widgetOnly.updateUiForKey(mEngine, "WIDGET_A", 3));
    }

    @Test
    public void shortcutsShowLabelsAlongTheArcsAndLaunchOnTap() {
        start();
        // Square screen: corners 79 units in; top left none, then SETTINGS, ALARMS and VOICE.
        List<Call> labels = calls(frame(), "textOnPath");
        // Each shortcut label is drawn along a path at its corner's canvas rotation, listed in
        // drawing order.
        assertEquals("VOICE/-135.0 SETTINGS/-45.0 ALARMS/-45.0",
                labels.stream().map(c -> c.what() + "/" + c.rotation()).collect(Collectors.joining(" ")));
        int frames = mFrames;
        set("SHORTCUT_TLEFT", 1);
        // Changing a shortcut setting draws exactly two frames through the holder.
        assertEquals(frames + 2, mFrames);
        assertTrue(calls(frame(), "textOnPath").stream().anyMatch(c -> c.what().equals("ALARM") && c.rotation() == -135f));

        tap(347, 53);
        // (347, 53) is the top-right corner, 79 units (about 53 px) in from each edge, and it
        // holds the settings shortcut.
        assertEquals("android.settings.SETTINGS", shadowOf(mContext).getNextStartedActivity().getAction());
        mPrefs.edit().putString("CUSTOM_SHORTCUT_VALUE1", "com.example.absent").commit();
        set("SHORTCUT_TRIGHT", 9);
        tap(347, 53);
        set("SHORTCUT_BLEFT", 0);
        tap(53, 347);
        // Neither the custom shortcut to an absent package nor the bottom-left shortcut at 0
        // starts any activity.
        assertNull(shadowOf(mContext).getNextStartedActivity());

        set("SHORTCUT_HIDE", 1);
        assertTrue(calls(frame(), "textOnPath").isEmpty());
    }

    @Test
    public void lockerLocksOnTapAndThenOtherTapsDoNothing() {
        start();
        // The locker sits 215 units from the top: (200, 143).
        tap(200, 143);
        // Before LOCKER_ACTIVATED, a tap on the locker spot draws no locker at all.
        assertFalse(bitmaps(frame()).contains("locker"));
        set("LOCKER_ACTIVATED", 1);
        assertTrue(bitmaps(frame()).contains("drawable/locker_unlocked"));
        tap(200, 143);
        assertTrue(bitmaps(frame()).contains("drawable/locker_locked"));
        tap(200, 200);
        tap(347, 53);
        assertEquals(3, handAngles(frame()).size());
        // While locked, the centre toggle and the corner shortcut are both ignored.
        assertNull(shadowOf(mContext).getNextStartedActivity());
        tap(200, 143);
        tap(200, 200);
        assertTrue(bitmaps(frame()).contains("drawable/locker_unlocked"));
        // Tapping the locker again unlocks it, and the centre tap then hides the hands.
        assertTrue(handAngles(frame()).isEmpty());
    }

    @Test
    public void colourKeysRecolourTheirPartsAndAmbientUsesTheAmbientColour() {
        set("HANDS_COLOR", Color.GREEN, "WIDGET_D", 10);
        battery(76);
        start();
        mEngine.onDataReceived("/widget/7", -1, "4521");
        mEngine.onDataReceived("/widget/0", -1, "21", "C");
        mEngine.onDataReceived("/widget/11", -1, "72", "BPM");
        mEngine.onDataReceived("/widget/10", -1, "88", "%");
        set("DIGIT_TEXT_COLOR", Color.CYAN, "BATT_COLOR", Color.YELLOW, "ELEMENTS_COLOR", Color.BLUE,
                "WIDGET_A_COLOR", 0xFF000001, "WIDGET_B_COLOR", 0xFF000002, "WIDGET_C_COLOR", 0xFF000003, "WIDGET_D_COLOR", 0xFF000004);
        List<Call> calls = frame();
        // Each settings colour reaches its part: the hands, the digital time, the battery, the
        // shortcut labels at alpha 0x88, and each complication's value in its own slot colour.
        assertEquals(Color.GREEN, (int) calls(calls, "roundRect").get(1).color());
        assertEquals(Color.CYAN, text(calls, "10:20").color());
        assertEquals(Color.YELLOW, text(calls, "76%").color());
        assertEquals(Color.BLUE & 0x88FFFFFF, calls(calls, "textOnPath").get(0).color());
        assertEquals(List.of(0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004), List.of(text(calls, "4521").color(),
                text(calls, "21°C").color(), text(calls, "72 BPM").color(), text(calls, "88%").color()));

        set("AMBIENT_FULL", 1, "BATTERY_AMB", 1);
        // Ambient mode is entered before HANDS_COLOR changes, so the change made during ambient is
        // seen only after leaving it.
        mEngine.onAmbientModeChanged(true, 0);
        set("HANDS_COLOR", Color.RED);
        calls = frame();
        for (String text : List.of("10:20", "76%", "4521", "21°C", "72 BPM", "88%")) {
            // With AMBIENT_FULL at 1, every text and the hands are drawn white whatever their set
            // colours.
            assertEquals(text, Color.WHITE, text(calls, text).color());
        }
        assertEquals(Color.WHITE, (int) calls(calls, "roundRect").get(1).color());
        mEngine.onAmbientModeChanged(false, 0);
        calls = frame();
        // Leaving ambient brings back the set colours, including the red chosen while ambient.
        assertEquals(Color.RED, (int) calls(calls, "roundRect").get(1).color());
        assertEquals(Color.CYAN, text(calls, "10:20").color());
    }

    @Test
    public void ambientModesDrawWhatEachAllowsWithBurnInAndLowBit() {
        battery(76);
        start();
        mEngine.onDataReceived("/widget/1", -1, "64%");
        mEngine.onDataReceived("/widget/0", -1, "21", "C");
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.EXTRA_LOW_BIT_AMBIENT, true);
        properties.putBoolean(WatchFaceService.EXTRA_BURN_IN_PROTECTION, true);
        // The low-bit and burn-in flags reach the engine through its properties command, before
        // ambient mode is entered.
        mEngine.onCommand(WatchFaceService.COMMAND_PROPERTIES, 0, 0, 0, properties, false);
        Call interactive = text(frame(), "10:20");
        String date = Utils.getFullWatchDate(false, false, false);

        mEngine.onAmbientModeChanged(true, 0);
        List<Call> calls = frame();
        assertEquals(List.of("10:20"), texts(calls));
        Call ambient = text(calls, "10:20");
        assertNotEquals(interactive.typeface(), ambient.typeface());
        // Ambient draws only the time, in another typeface and without anti-aliasing.
        assertFalse(ambient.antiAlias());

        set("AMBIENT_FULL", 1, "BATTERY_AMB", 1, "DATE_AMB", 1);
        calls = frame();
        assertTrue(texts(calls).containsAll(List.of("21°C", "64%", "76%", date)));
        // AMBIENT_FULL 1 with both flags shows the complication, both batteries and the date, but
        // no complication icons.
        assertFalse(bitmaps(calls).contains("ic_widget_0"));

        mEngine.onAmbientModeChanged(false, 0);
        set("AMBIENT_FULL", 2, "BATTERY_AMB", 0, "DATE_AMB", 0);
        // The mode is changed outside ambient, then ambient is entered again so the new setting
        // applies.
        mEngine.onAmbientModeChanged(true, 0);
        calls = frame();
        assertTrue(texts(calls).containsAll(List.of("21°C", "64%", "76%", date)));
        assertTrue(bitmaps(calls).contains("ic_widget_0"));
        assertEquals(3, calls(calls, "textOnPath").size());
        // AMBIENT_FULL 2 shows everything, icons and the three shortcut labels included, even with
        // both flags at 0. The time is drawn in the digital colour resource.
        assertEquals(mContext.getColor(R.color.digital), text(calls, "10:20").color());

        mEngine.onAmbientModeChanged(false, 0);
        Call back = text(frame(), "10:20");
        assertEquals(interactive.typeface(), back.typeface());
        // Back in interactive mode, the first typeface and anti-aliasing return.
        assertTrue(back.antiAlias());
    }

    @Test
    public void backgroundShowsLogoDialNameAndBrandAndIsRebuiltOnSettingsChange() {
        mPrefs.edit().putString("WF_NAME", "MY FACE").commit();
        start();
        // The calls drawn by start include the background build, so they are read without calling
        // frame().
        List<Call> calls = new ArrayList<>(RecordingCanvas.CALLS);
        assertTrue(texts(calls).containsAll(List.of("MY FACE", "by Northwind")));
        assertTrue(bitmaps(calls).contains("drawable/wearos"));
        // Square dial: 15 ticks a side, 3 of them long.
        assertEquals(60, calls(calls, "line").size());

        set("TYPE2", 1, "LOGO", 0);
        RecordingCanvas.CALLS.clear();
        set("BRAND_NAME", 0);
        // Only the rebuild caused by BRAND_NAME is read: numerals 1, 6 and 12 now appear, the
        // brand text and logo are gone, and 48 tick lines remain.
        calls = new ArrayList<>(RecordingCanvas.CALLS);
        assertTrue(texts(calls).containsAll(List.of("1", "6", "12")));
        assertFalse(texts(calls).contains("by Northwind") || bitmaps(calls).contains("drawable/wearos"));
        assertEquals(48, calls(calls, "line").size());

        // Round dial: 60 ticks, the small ones beside the shortcut labels left out.
        RuntimeEnvironment.setQualifiers("+round");
        set("TYPE2", 0);
        RecordingCanvas.CALLS.clear();
        // A new surface size rebuilds the background under the round qualifier, which draws 44
        // tick lines.
        mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, 400, 400);
        assertEquals(44, calls(RecordingCanvas.CALLS, "line").size());
        set("SHORTCUT_HIDE", 1);
        RecordingCanvas.CALLS.clear();
        set("TYPE2", 1);
        // With the shortcuts hidden and TYPE2 at 1, the round dial draws 48 lines with the
        // numerals.
        assertEquals(48, calls(RecordingCanvas.CALLS, "line").size());
        assertTrue(texts(RecordingCanvas.CALLS).containsAll(List.of("1", "6", "12")));
    }
}
