/*
 * Waits in four stages: two seconds of looper time, then until the config date is stored, then two
 * more seconds, then until all three flip views show a card image. The card wait may fail, and
 * that only changes the printed label. The capture draws the decor view into a bitmap the size of
 * the window, which is why native graphics mode is set.
 */
package com.ralrimex.hisab.kitab.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the host's part only. Starts the config server stand-in, launches
 * the app through its launcher intent, lets the main looper run, prints the screen's visible texts
 * and saves it as target/screen.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Activity activity = AppTestSupport.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A non-empty LAST_META_DATE is taken as the sign that the config step has finished, and
        // the looper keeps running until it appears.
        AppTestSupport.idleUntil(() -> AppUtils.getStringPref(activity, "LAST_META_DATE", "").length() > 0);
        // More looper time lets the views built after that step be laid out and filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The "more apps" cards' images arrive on the image loader's own threads.
        boolean images = AppTestSupport.idleUntil(() -> {
            for (int id : new int[]{R.id.flip_view1, R.id.flip_view2, R.id.flip_view3}) {
                ImageView image = activity.findViewById(id).findViewById(R.id.img_moreapps);
                // A card counts only once its image view exists and holds a drawable; any card
                // short of that keeps the wait going.
                if (image == null || image.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (images ? "" : " (card images not loaded)"));
        printTexts(screen);
        // Width and height stay 0 until layout, and createBitmap rejects a zero size, so this
        // relies on the idles above having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // Only shown, non-empty texts are printed. The walk goes depth-first in child order, which
        // is the order of the printed lines.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
