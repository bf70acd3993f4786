package com.lanrano.coastline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts Coastline under Robolectric, its host here, through its manifest, and draws the editor
 * into target/screen.png and with its drawer open into target/drawer.png:
 * mvn test -Dtest=Start [-Dfile=/path/to/a.txt], the file given as another app opens one.
 * Not a test: its name keeps it out of a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class);
        String file = System.getProperty("file");
        if (file != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(file)));
        }
        ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, intent).setup().get();
        System.out.println("Title: " + editor.getSupportActionBar().getTitle());
        draw(editor, "screen.png");

        ((DrawerLayout) editor.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(editor, "drawer.png");
    }

    private static void draw(ActivityEditor editor, String name) throws Exception {
        View decor = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
