/*
 * Runs the app under Robolectric against a local HTTP server and a JSON file that the
 * FirebaseDatabase stub reads through the firebase.data property. Before each test, preparar
 * starts the server on a free port and then writes the data with URLs on that port, so url() is
 * usable only after the server has started. Helpers open screens through Start, tap rows and tabs,
 * and read back the player source, texts and stored reports. Each test checks one behaviour of the
 * category list or the chapter screen.
 */
package lanvalin.com.pe.myheroacademia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer servidor;
    private File datos;

    /** "/sin*" has no <source>; any other page's first is its path + ".mp4", and as an image any bytes do. */
    @Before
    public void preparar() throws IOException {
        // Port 0 makes the system pick a free port. url() reads the port back, so nothing depends
        // on a fixed number.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange intercambio) throws IOException {
                String ruta = intercambio.getRequestURI().getPath();
                byte[] cuerpo = (ruta.startsWith("/sin") ? "<p>sin video</p>"
                        : "<video><source src=\"" + url(ruta) + ".mp4\"><source src=\"x\"></video>").getBytes();
                intercambio.getResponseHeaders().set("Content-Type", "text/html");
                intercambio.sendResponseHeaders(200, cuerpo.length);
                intercambio.getResponseBody().write(cuerpo);
                intercambio.close();
            }
        });
        servidor.start();
        datos = File.createTempFile("datos", ".json");
        // Single-quoted JSON, which org.json accepts. Accion b has no url2 but has an image, and c
        // has no desc. Drama a points at source-less pages, b uses port 1 instead of the test
        // server, and c's id is the number 2, not a string. Error starts empty, so errores()
        // starts at length 0.
        Files.write(datos.toPath(), ("{'Accion': {"
                + "'a': {'id': '1', 'title': 'Uno', 'desc': 'D1', 'url': '" + url("/a") + "', 'url2': '" + url("/a2") + "'},"
                + "'b': {'id': '2', 'title': 'Dos', 'desc': 'D2', 'url': '" + url("/b") + "', 'image': '" + url("/img") + "'},"
                + "'c': {'id': '3', 'title': 'Tres', 'url': '" + url("/c") + "'}}, 'Error': {}, 'Drama': {"
                + "'a': {'id': '1', 'title': 'S', 'url': '" + url("/sin") + "', 'url2': '" + url("/sin2") + "'},"
                + "'b': {'id': '3', 'title': 'N', 'url': 'http://127.0.0.1:1/'}, 'c': {'id': 2, 'title': 'Numero'}}}").getBytes());
        // The stub rereads this property and file on every getInstance, so each screen opened
        // afterwards sees this test's data.
        System.setProperty("firebase.data", datos.getPath());
    }

    @After
    public void parar() {
        // A zero delay stops the server at once, before the next test creates its own on a new
        // port.
        servidor.stop(0);
    }

    private String url(String ruta) {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + ruta;
    }

    /**
     * Opens the chapter list of categoria, taps row fila and builds the VideoActivity that the tap
     * started. For example, ("Accion", 0) gives chapter Uno with id 1.
     */
    private VideoActivity capitulo(String categoria, int fila) throws Exception {
        Activity lista = Start.abrir(new Intent(app, Categorias.class).putExtra("categoria", categoria));
        Start.lista(lista).performItemClick(null, fila, fila);
        return (VideoActivity) Start.abrir(shadowOf(lista).getNextStartedActivity());
    }

    private static JZVideoPlayerStandard reproductor(Activity actividad) {
        return actividad.findViewById(R.id.videoplayer);
    }

    /**
     * Returns the URL the player was last set up with. The data source hands it back as an Object,
     * and assertEquals compares it to strings with equals.
     */
    private static Object fuente(VideoActivity actividad) {
        return reproductor(actividad).jzDataSource.getCurrentUrl();
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /**
     * Selecting a tab fires the activity's tab listener. Choosing the tab that is already selected
     * only counts as a reselection, which is why callers pick tab 0 before repeating a tab.
     */
    private static void elegir(VideoActivity actividad, int pestana) {
        ((TabLayout) actividad.findViewById(R.id.tabs)).getTabAt(pestana).select();
    }

    private void responder(VideoActivity actividad, int boton) throws Exception {
        // Tab 0 first, so tab 4 is a fresh selection even when it was the last tab chosen.
        elegir(actividad, 0);
        elegir(actividad, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // Waits so any report write and toast triggered by the button have finished before the
        // caller checks the file.
        Start.esperar();
    }

    /**
     * Reads the data file again from disk, so it sees what the stub wrote back through setValue.
     */
    private JSONObject errores() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(datos.toPath()))).getJSONObject("Error");
    }

    /**
     * Each row's text is followed by ';', so the rows Accion and Drama give "Accion;Drama;".
     */
    private static String filas(ListView lista) {
        String filas = "";
        for (int i = 0; i < lista.getCount(); i++) {
            filas += lista.getItemAtPosition(i) + ";";
        }
        return filas;
    }

    @Test
    public void elLanzadorListaLasCategoriasSinErrorYUnaCategoriaSusCapitulos() throws Exception {
        Activity actividad = Start.abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Error is a root child in the data but is not among the rows.
        assertEquals("Accion;Drama;", filas(Start.lista(actividad)));
        Start.lista(actividad).performItemClick(null, 0, 0);
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals("Accion", siguiente.getStringExtra("categoria"));
        assertEquals("Uno;Dos;Tres;", filas(Start.lista(Start.abrir(siguiente))));
        // Three chapters were added in Accion, so the shared count is 3.
        assertEquals(3, Categorias.capitulos);
    }

    @Test
    public void unCapituloMuestraSuTextoYLaPrimeraFuenteDeSuPagina() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        assertEquals("Uno", texto(actividad, R.id.title1));
        assertEquals("D1", texto(actividad, R.id.desc1));
        assertEquals(url("/a.mp4"), fuente(actividad));
        // The player title joins category and chapter id: Accion with id 1 gives "Accion CAPITULO
        // 1".
        assertEquals("Accion CAPITULO 1", reproductor(actividad).jzDataSource.title);
    }

    @Test
    public void sinFuenteOSinPaginaGuardaLaUrl() throws Exception {
        VideoActivity sinFuente = capitulo("Drama", 0);
        // The page has no source, so the chapter's raw url is kept and the player shows its retry
        // layout.
        assertEquals(url("/sin"), fuente(sinFuente));
        assertEquals(View.VISIBLE, reproductor(sinFuente).mRetryLayout.getVisibility());
        // Tab 1 switches to url2, here /sin2, which also lacks a source, so its url is kept as
        // well.
        elegir(sinFuente, 1);
        Start.esperar();
        assertEquals(url("/sin2"), fuente(sinFuente));
        // Drama b's url is on port 1 instead of the test server, and the chapter keeps that url
        // unchanged.
        assertEquals("http://127.0.0.1:1/", fuente(capitulo("Drama", 1)));
    }

    @Test
    public void elDialogoDeAnunciosSeCierraTrasElInterstitial() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        // The dialog exists but is closed at first. Each of tabs 1 and 2 shows it, and once the
        // posted ad work has run it is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int pestana = 1; pestana <= 2; pestana++) {
            elegir(actividad, pestana);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Start.esperar();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void op2TocaLaFuenteDeVideo2YOp3LaDeVideo() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        elegir(actividad, 1);
        Start.esperar();
        assertEquals(url("/a2.mp4"), fuente(actividad));
        // URLFINAL is private and read by reflection. It matches the source just resolved from
        // /a2.
        assertEquals(url("/a2.mp4"), ReflectionHelpers.getField(actividad, "URLFINAL"));
        elegir(actividad, 2);
        assertEquals(url("/a.mp4"), fuente(actividad));
        // Chapter b has no url2, so tab 1 falls back to the source found on b's own page.
        VideoActivity sinVideo2 = capitulo("Accion", 1);
        elegir(sinVideo2, 1);
        assertEquals(url("/b.mp4"), fuente(sinVideo2));
    }

    @Test
    public void vlcTvAbreVlcOPideInstalarlo() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        elegir(actividad, 3);
        TextView aviso = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        // With nothing registered for the org.videolan.vlc package, tab 3's dialog links to that
        // package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=org.videolan.vlc", aviso.getUrls()[0].getURL());

        ResolveInfo vlc = new ResolveInfo();
        vlc.activityInfo = new ActivityInfo();
        // Registers an activity for VIEW of the mp4 with type application/mp4 in that package, so
        // choosing tab 3 again starts it for a result with request code 42 and the resolved source
        // as data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setPackage("org.videolan.vlc")
                .setDataAndTypeAndNormalize(Uri.parse(url("/a.mp4")), "application/mp4"), vlc);
        elegir(actividad, 0);
        elegir(actividad, 3);
        var iniciada = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(42, iniciada.requestCode);
        assertEquals(url("/a.mp4"), iniciada.intent.getDataString());
    }

    @Test
    public void reportarEscribeElErrorSoloConSi() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        // The negative button leaves Error empty. The positive one stores, under Error, Accion,
        // "capitulo: 1", today's date and url1 set to the resolved /a.mp4 source, then shows a
        // thank-you toast.
        responder(actividad, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, errores().length());
        responder(actividad, AlertDialog.BUTTON_POSITIVE);
        JSONObject informe = errores().getJSONObject("Accion").getJSONObject("capitulo: 1");
        assertEquals(java.time.LocalDate.now().toString(), informe.get("fecha"));
        assertEquals(url("/a.mp4"), informe.get("url1"));
        assertEquals("¡Gracias por tu ayuda! Ya estamos arreglandolo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laTarjetaLlevaAlSiguienteCapituloHastaElUltimo() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        assertEquals("Dos", texto(actividad, R.id.title2));
        assertEquals("D2", texto(actividad, R.id.desc2));
        ImageView imagen = actividad.findViewById(R.id.imagen);
        assertTrue(imagen.getDrawable() != null);
        imagen.performClick();
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        // Tapping the card image opens the next chapter, b, with its url, id "2", title, desc and
        // category joined here into one string for a single comparison.
        assertEquals(url("/b") + "2DosD2Accion", siguiente.getStringExtra("video") + siguiente.getStringExtra("id")
                + siguiente.getStringExtra("title") + siguiente.getStringExtra("desc") + siguiente.getStringExtra("categoria"));
        // No Drama chapter has the string id "2" (c's id is a number), so title2 stays empty.
        assertEquals("", texto(capitulo("Drama", 0), R.id.title2));
        // Accion c, with id 3, has no following chapter, and its card is invisible.
        assertEquals(View.INVISIBLE, capitulo("Accion", 2).findViewById(R.id.card_view2).getVisibility());
    }

    @Test
    public void atrasCierraElCapitulo() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        // Back on the chapter screen finishes the activity.
        actividad.onBackPressed();
        assertTrue(actividad.isFinishing());
    }
}
