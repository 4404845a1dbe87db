package lanvalin.com.pe.myheroacademia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer servidor;
    private File datos;

    /** Page "/sin" has no <source>; any other path has a first one whose src is that path + ".mp4". */
    @Before
    public void preparar() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange intercambio) throws IOException {
                String ruta = intercambio.getRequestURI().getPath();
                byte[] cuerpo = (ruta.equals("/sin") ? "<p>sin video</p>"
                        : "<video><source src=\"" + url(ruta) + ".mp4\"><source src=\"x\"></video>").getBytes();
                intercambio.getResponseHeaders().set("Content-Type", "text/html");
                intercambio.sendResponseHeaders(200, cuerpo.length);
                intercambio.getResponseBody().write(cuerpo);
                intercambio.close();
            }
        });
        servidor.start();
        datos = carpeta.newFile();
        Files.write(datos.toPath(), ("{'Accion': {"
                + "'a': {'id': '1', 'title': 'Uno', 'desc': 'D1', 'url': '" + url("/a") + "', 'url2': '" + url("/a2") + "'},"
                + "'b': {'id': '2', 'title': 'Dos', 'desc': 'D2', 'url': '" + url("/b") + "'},"
                + "'c': {'id': '3', 'title': 'Tres', 'url': '" + url("/c") + "'}}, 'Error': {},"
                + "'Drama': {'a': {'id': '1', 'title': 'S', 'url': '" + url("/sin") + "'}, 'b': {'id': '2', 'title': 'N', 'url': 'http://127.0.0.1:1/'}}}")
                .getBytes());
        System.setProperty("firebase.data", datos.getPath());
    }

    @After
    public void parar() {
        servidor.stop(0);
    }

    private String url(String ruta) {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + ruta;
    }

    private Activity categoria(String categoria) throws Exception {
        return Start.abrir(new Intent(app, Categorias.class).putExtra("categoria", categoria));
    }

    /** Opens the chapter in the given row of the category, as a tap on its list does. */
    private VideoActivity capitulo(String categoria, int fila) throws Exception {
        Activity lista = categoria(categoria);
        Start.lista(lista).performItemClick(null, fila, fila);
        return (VideoActivity) Start.abrir(shadowOf(lista).getNextStartedActivity());
    }

    private static Object fuente(VideoActivity actividad) {
        return ((JZVideoPlayerStandard) actividad.findViewById(R.id.videoplayer)).jzDataSource.getCurrentUrl();
    }

    private static String[] filas(ListView lista) {
        String[] filas = new String[lista.getCount()];
        for (int i = 0; i < filas.length; i++) {
            filas[i] = (String) lista.getItemAtPosition(i);
        }
        return filas;
    }

    @Test
    public void elLanzadorListaLasCategoriasSinError() throws Exception {
        Activity actividad = Start.abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertArrayEquals(new String[] {"Accion", "Drama"}, filas(Start.lista(actividad)));
        Start.lista(actividad).performItemClick(null, 1, 1);
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Categorias.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("Drama", siguiente.getStringExtra("categoria"));
    }

    @Test
    public void unaCategoriaListaYCuentaSusCapitulosYAbreUno() throws Exception {
        Activity actividad = categoria("Accion");
        assertArrayEquals(new String[] {"Uno", "Dos", "Tres"}, filas(Start.lista(actividad)));
        assertEquals(3, Categorias.capitulos);
        Start.lista(actividad).performItemClick(null, 0, 0);
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(url("/a") + url("/a2") + "UnoD11Accion", siguiente.getStringExtra("video") + siguiente.getStringExtra("video2")
                + siguiente.getStringExtra("title") + siguiente.getStringExtra("desc") + siguiente.getStringExtra("id")
                + siguiente.getStringExtra("categoria"));
    }

    @Test
    public void unCapituloMuestraSuTextoYLaPrimeraFuenteDeSuPagina() throws Exception {
        VideoActivity actividad = capitulo("Accion", 0);
        assertEquals("Uno", ((TextView) actividad.findViewById(R.id.title1)).getText().toString());
        assertEquals("D1", ((TextView) actividad.findViewById(R.id.desc1)).getText().toString());
        assertEquals(url("/a.mp4"), fuente(actividad));
        assertEquals("Accion CAPITULO 1",
                ((JZVideoPlayerStandard) actividad.findViewById(R.id.videoplayer)).jzDataSource.title);
    }

    @Test
    public void sinFuenteOSinPaginaGuardaLaUrl() throws Exception {
        assertEquals(url("/sin"), fuente(capitulo("Drama", 0)));
        assertEquals("http://127.0.0.1:1/", fuente(capitulo("Drama", 1)));
    }
}
