/*
 * Drives the app without a device. The start test opens the launcher screen, then follows the
 * comma-separated "taps" by row text, opening each started activity and printing every screen.
 * AppTest reuses the static helpers. abrir builds and sets up the activity an intent names, waits
 * through esperar for background and looper work, and then prints the visible non-empty texts, so
 * callers see data that arrived through posted callbacks.
 */
package lanvalin.com.pe.myheroacademia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does, prints each screen and taps the rows in "taps" (comma-separated). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity actividad = abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // An unset or empty "taps" yields one empty name that matches no row, so only the launcher
        // screen prints. A name that matches no row leaves the same screen for the next name.
        for (String fila : System.getProperty("taps", "").split(",")) {
            ListView lista = lista(actividad);
            for (int i = 0; i < lista.getCount(); i++) {
                if (lista.getItemAtPosition(i).equals(fila)) {
                    lista.performItemClick(null, i, i);
                    actividad = abrir(shadowOf(actividad).getNextStartedActivity());
                    break;
                }
            }
        }
    }

    static ListView lista(Activity actividad) {
        // Assumes the content view's first child is the bare ListView that Categorias sets. Any
        // other layout fails the cast.
        return (ListView) ((ViewGroup) actividad.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Activity abrir(Intent intent) throws Exception {
        Activity actividad = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        esperar();
        System.out.println("== " + actividad.getLocalClassName());
        imprimir(actividad.getWindow().getDecorView());
        return actividad;
    }

    /** Lets background work and its posts to the main looper finish. */
    static void esperar() throws InterruptedException {
        // Runs at least 20 rounds, about half a second of sleeping, then keeps going while the
        // AsyncTask pool has active tasks. Each round also runs main-looper tasks due within 100
        // ms, so callbacks the stubs post get delivered.
        for (int i = 0; i < 20 || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void imprimir(View vista) {
        // Walks depth first in child order, printing only shown text views that have text.
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
