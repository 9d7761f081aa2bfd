/*
 * Acts as the launcher under Robolectric with native graphics. It resolves the package's launch
 * intent, builds and sets up that activity, renders its decor view into an ARGB_8888 bitmap saved
 * as a PNG, then walks the view tree printing each visible, non-empty text. It asserts nothing and
 * fails only when one of these steps throws.
 */
package com.telrivia.android.internetbooster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the launcher's part with Robolectric as the host. It asks the PackageManager for
 * the app's launch intent, starts that activity, draws its window to target/screen.png and prints
 * the texts on the screen. Run it with: mvn -q test -Dtest=InternetBoosterLaunch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternetBoosterLaunch
{
    @Test
    public void launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so this follows whichever activity the manifest
        // marks as the launcher.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent gives the activity the same intent a launcher would.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        // The size is read after setup() so layout has already run and the decor view has its real
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
            {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        System.out.println(activity.getTitle() + " (" + activityClass.getSimpleName() + "), drawn to target/screen.png");
        printTexts(root);
    }

    static void printTexts(View view)
    {
        // isShown() also skips views whose parents are hidden, and empty texts are left out of the
        // output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            {
                TextView text = (TextView) view;
                System.out.println((text.isEnabled() ? "  " : "  (disabled) ") + text.getClass().getSimpleName() + ": " + text.getText());
            }
        // Visits children depth-first in index order, so the printed lines follow the layout
        // order.
        if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    {
                        printTexts(((ViewGroup) view).getChildAt(i));
                    }
            }
    }
}
