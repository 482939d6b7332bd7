/*
 * Builds example frames of the face from a properties file named by the face system property. Keys
 * starting with setting. become stored preferences and the battery key becomes a sticky battery
 * broadcast; the service's engine is created only after both are in place. Every canvas the engine
 * locks draws into the one 400x400 bitmap. Keys starting with data. are then fed to the engine as
 * phone data. After that, a frame is written, the centre is tapped twice and ambient mode is
 * turned on, with PNGs written along the way.
 */
package fr.beldelin.wear.watch.common;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * Example host, not a test: does the part of the watch's system and of the phone for the face
 * (settings, phone data, battery, a 400x400 surface, a tap, ambient mode) from the properties file
 * named by -Dface, and writes PNG frames to target/face/.
 * Run: mvn -q test -Dtest=WatchFaceHost -Dface=example.properties
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceHost {
    /**
     * One shared bitmap: each lockCanvas wraps it and write compresses it, so each PNG holds
     * whatever was last drawn before that write.
     */
    private final Bitmap mFrame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

    @Test
    public void run() throws IOException {
        Properties input = new Properties();
        try (Reader reader = new FileReader(System.getProperty("face", "example.properties"))) {
            input.load(reader);
        }
        // The round qualifier is applied before the application and the service are set up, so the
        // engine is created under the round configuration.
        if ("round".equals(input.getProperty("screen"))) RuntimeEnvironment.setQualifiers("+round");
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String name : input.stringPropertyNames()) {
            if (!name.startsWith("setting.")) continue;
            String value = input.getProperty(name);
            try {
                // substring(8) drops "setting.", and Long.decode accepts decimal, 0x and # forms.
                // intValue keeps the low 32 bits, so a colour such as 0xFF00FF00, too large for an
                // int literal, is stored as its negative ARGB int. Any value that does not decode,
                // such as a name, is stored as a string instead.
                editor.putInt(name.substring(8), Long.decode(value).intValue());
            } catch (NumberFormatException e) {
                editor.putString(name.substring(8), value);
            }
        }
        // commit writes synchronously, so the engine created below starts with these settings.
        editor.commit();
        // With a scale of 100 the level reads as a percentage; it defaults to 100 when the file
        // has no battery key.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(input.getProperty("battery", "100")))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));

        WatchFaceService.FaceEngine engine = (WatchFaceService.FaceEngine) Robolectric.setupService(WatchFaceService.class).onCreateEngine();
        // Each lockCanvas returns a fresh Canvas over mFrame, so every frame the engine draws
        // lands in the bitmap that write saves.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(mFrame);
            }
        };
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        engine.onVisibilityChanged(true);
        for (String name : input.stringPropertyNames()) {
            if (!name.startsWith("data.")) continue;
            String[] data = input.getProperty(name).split(";", 2);
            // The format is data.<path>=<value>;<field>|<field>... For example,
            // data./widget/0=-1;21|C becomes onDataReceived("/widget/0", -1, "21", "C"). The limit
            // of 2 keeps any later semicolons inside the fields, and every data value needs at
            // least one ';'.
            engine.onDataReceived(name.substring(5), Float.parseFloat(data[0]), data[1].split("\\|"));
        }
        write("interactive");
        // A tap at the surface centre toggles the hands, as WatchFaceTest checks. The second tap
        // below shows them again before ambient mode.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 200, 200, 0, null, false);
        write("hands-hidden");
        engine.onCommand(WallpaperManager.COMMAND_TAP, 200, 200, 0, null, false);
        engine.onAmbientModeChanged(true, 0);
        write("ambient");
        engine.onDestroy();
    }

    /**
     * Creates target/face if needed, then writes the current frame losslessly as PNG, where the
     * quality argument has no effect.
     */
    private void write(String name) throws IOException {
        File file = new File("target/face", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            mFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
