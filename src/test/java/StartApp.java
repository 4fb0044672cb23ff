import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.paptap.Run;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one program under Robolectric, its host here:
 * mvn -B -q test -Dtest=StartApp -Dstart=market|admin|pack
 * It launches the program's start activity, lets the screen settle, prints the visible texts and
 * writes target/start-&lt;program&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String program = System.getProperty("start", "market");
        StubServer.start();
        Activity shown = launch(startIntent(program));
        // a start that hands on to another screen and closes (the launcher) shows that screen
        Intent next;
        while (shown.isFinishing() && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            shown = launch(next);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("STARTED " + program + ": " + shown.getClass().getName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start-" + program + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("WROTE " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** The start activity of each program, with the extras it is opened with. */
    private static Intent startIntent(String program) {
        Intent i = new Intent();
        switch (program) {
            case "market":
                // the launcher, with no extras: the market's featured screen
                return i.setClassName(RuntimeEnvironment.getApplication(), "com.global.ShortCut");
            case "admin":
                // the admin area of the seed's first business, opened with that business's extras
                return Run.admin("1");
            case "pack":
                // the stand-in's pack of apps
                return i.setClassName(RuntimeEnvironment.getApplication(), "com.pack.PackList").putExtra("layout", "applist").putExtra("packid", "1");
            default:
                throw new IllegalArgumentException("unknown program " + program + " (market, admin, pack)");
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) System.out.println("  " + t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
