/*
 * Plays one episode of a series. getData reads the episode from the launching intent's extras and
 * looks up the next episode's card in Firebase Realtime Database. A background task then fetches
 * the episode page with Jsoup, takes the first <source src> address and hands it to the JZ video
 * player. A non-cancelable progress dialog covers banner and interstitial ad loading. Tabs switch
 * between sources, open the current address in an external player, or file a report. The tasks
 * overwrite the URL and URL2 fields in place, and URLFINAL records which address the player was
 * last given.
 */
package lanvalin.com.pe.myheroacademia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VideoActivity extends AppCompatActivity {
    /**
     * URL and URL2 start as page addresses from the extras and are replaced by the scraped media
     * address once a task finds one. url and url2 belong to the next episode and are filled by the
     * Firebase callback.
     */
    private String URL, URL2, URL3, TITLE, DESC,CATEGORIA, url, url2, url3, URLFINAL;
    /**
     * ID is the current episode number parsed from the "id" extra; numero is ID + 1, the next
     * episode.
     */
    private Integer ID, numero;
    private TextView VLC,titulo, desc, titulo2, desc2;
    JZVideoPlayerStandard jzVideoPlayerStandard;
    ProgressDialog progressDialog;
    private InterstitialAd mInterstitialAd;
    int a;
    private AdView mAdView;
    private ImageView image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        jzVideoPlayerStandard = findViewById(R.id.videoplayer);
        // The dialog is non-cancelable, and only the interstitial listener's onAdClosed and
        // onAdFailedToLoad dismiss it.
        showProgressDialogWithTitle();
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("onAdLoaded() CALLBACK");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                System.out.println("onAdFailedToLoad() CALLBACK" + " code: " + errorCode);
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                progressDialog.dismiss();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
               progressDialog.dismiss();
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdLoaded() {
                // The interstitial is shown the moment it finishes loading, both here and for each
                // later loadAd call from the tab handler.
                mInterstitialAd.show();
            }
        });
        // getData must run before the task and setUp below, because it fills URL, CATEGORIA and
        // ID. ID.toString() would throw while ID is still null.
        getData();
        myTask mitarea = new myTask();
        mitarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The player first gets the page address. myTask's onPostExecute calls setUp again with
        // the scraped address, using the same title, e.g. CATEGORIA "Temporada 1" and ID 5 give
        // "Temporada 1 CAPITULO 5".
        jzVideoPlayerStandard.setUp(URL
                , JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
        // The tab order fixes the positions 0 to 4 used by the switch in onTabSelected.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("OP 1"));
        tabLayout.addTab(tabLayout.newTab().setText("OP 2"));
        tabLayout.addTab(tabLayout.newTab().setText("OP 3"));
        tabLayout.addTab(tabLayout.newTab().setText("VLC TV"));
        tabLayout.addTab(tabLayout.newTab().setText("REPORTAR"));

        ImageView imageView = findViewById(R.id.imagen);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new activity receives the extra keys getData reads. The id is passed as a
                // string because getData parses it with Integer.parseInt.
                Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                intent.putExtra("video", url);
                intent.putExtra("video2",url2);
                intent.putExtra("video3",url3);
                intent.putExtra("desc", desc2.getText());
                intent.putExtra("id", numero.toString());
                intent.putExtra("title", titulo2.getText());
                intent.putExtra("categoria", CATEGORIA);
                startActivity(intent);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-tapping the current tab does nothing, because onTabReselected is empty.
                switch (tab.getPosition()){
                    case 0:
                        URLFINAL = URL;
                        jzVideoPlayerStandard.setUp(URL
                                , JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
                        break;
                    case 1:
                        // If a second page address exists, it is scraped in the background and
                        // myTask2 sets up the player. Otherwise the player falls back to the first
                        // source.
                        if (URL2 != null){
                            myTask2 mitarea = new myTask2();
                            mitarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else {
                            URLFINAL = URL;
                            jzVideoPlayerStandard.setUp(URL, JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
                        }
                        // A fresh dialog is shown for the new interstitial request; the ad
                        // listener dismisses it when the ad closes or fails to load.
                        showProgressDialogWithTitle();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mInterstitialAd.show();
                        break;
                    case 2:
                        if (URL3 != null) {
                            myTask2 mitarea = new myTask2();
                            mitarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            URLFINAL = URL;
                            jzVideoPlayerStandard.setUp(URL, JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
                        }
                        showProgressDialogWithTitle();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mInterstitialAd.show();
                        break;
                    case 3:
                        // URLFINAL is whatever address the player was last set up with, so this
                        // tab hands the currently selected source to the external package.
                        Uri uri = Uri.parse(URLFINAL);
                        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                        vlcIntent.setPackage("org.videolan.vlc");
                        vlcIntent.setDataAndTypeAndNormalize(uri, "application/mp4");
                        // resolveActivity returns null when no installed activity in that package
                        // handles the intent, so an explanatory dialog is shown instead.
                        if (vlcIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(vlcIntent, 42);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this) ;
                            View view= getLayoutInflater().inflate(R.layout.dialog_rules, null);
                            VLC= view.findViewById(R.id.text_dialog);
                            VLC.setText("Necesitas instalar el VLC dale click aqui para instalar https://play.google.com/store/apps/details?id=org.videolan.vlc");
                            builder.setView(view);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        break;
                    case 4:
                        reportar();
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }
    private void showProgressDialogWithTitle() {
        // Each call replaces the field, so the ad listener dismisses the most recently shown
        // dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Espere porfavor... ");
        progressDialog.setMessage("Cargando Anuncios... ");
        progressDialog.show();
    }
    private void getData() {
        // Throws if the activity was started without extras. Integer.parseInt also throws if "id"
        // is missing or not numeric.
        Bundle bundle = getIntent().getExtras();
        URL = bundle.getString("video");
        URLFINAL = URL;
        URL2 = bundle.getString("video2");
        TITLE = bundle.getString("title");
        DESC = bundle.getString("desc");
        ID = Integer.parseInt(bundle.getString("id"));
        CATEGORIA = bundle.getString("categoria");
        titulo = findViewById(R.id.title1);
        desc = findViewById(R.id.desc1);
        titulo.setText(TITLE);
        desc.setText(DESC);
        numero = ID + 1;
        // Example: with ID 12 and Categorias.capitulos 12, numero is 13, so the next-episode card
        // is hidden and no lookup is made.
        if (numero > Categorias.capitulos){
            CardView siguiente = findViewById(R.id.card_view2);
            siguiente.setVisibility(View.INVISIBLE);
        }else {
            Agregar_capitulo(numero.toString(), CATEGORIA);
        }
    }
    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
    private void Agregar_capitulo(String id, String category) {
        titulo2 = findViewById(R.id.title2);
        desc2 = findViewById(R.id.desc2);
        image2 = findViewById(R.id.imagen);
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(category);
        // The match uses equalTo with a String, so it finds only children whose "id" is stored as
        // a string in the category node.
        Query query = databaseReference.orderByChild("id").equalTo(id);
        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every matching child overwrites the card and the next-episode addresses, so if
                // several match, the last one delivered wins.
                Capitulos capitulos1 = dataSnapshot.getValue(Capitulos.class);
                titulo2.setText(capitulos1.getTitle());
                desc2.setText(capitulos1.getDesc());
                url = capitulos1.getUrl();
                url2 = capitulos1.getUrl2();
                // Picasso loads the image asynchronously into the card image, which is also the
                // view whose click opens the next episode.
                Picasso.with(getApplicationContext()).load(capitulos1.getImage()).into(image2);
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void prueba(Integer id, String cate) {
        // The date is formatted as yyyy-MM-dd in the device's default locale.
        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        DatabaseReference referror = FirebaseDatabase.getInstance().getReference().child("Error");
        DatabaseReference referrorcapi = referror.child(cate);
        // Reports are stored under Error/<category>/"capitulo: <id>". Reporting the same episode
        // again overwrites its date rather than adding a new entry.
        DatabaseReference referrorcapiti = referrorcapi.child("capitulo: " + id);
        referrorcapiti.child("fecha").setValue(fecha);
        // The key includes the episode number, e.g. ID 7 writes URL under "url7". URL holds the
        // scraped media address if myTask found one, otherwise the page address.
        referrorcapiti.child("url" + ID).setValue(URL);
    }

    public void reportar() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("REPORTAR VIDEO");
        alertDialog.setMessage("¿Estas seguro que este video no funciona?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The report uses the current episode's ID and category from the fields,
                        // not the dialog's id argument.
                        prueba(ID, CATEGORIA);
                        Toast.makeText(VideoActivity.this, "¡Gracias por tu ayuda! Ya estamos arreglandolo", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        // getButton returns the buttons only after show() has built the dialog, so this layout
        // change must follow it.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        // Both buttons share one LayoutParams object with weight 10, so they split the row's width
        // evenly. The cast expects the buttons' parent to be a LinearLayout.
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        btnNegative.setLayoutParams(layoutParams);

    }
    /**
     * Scrapes the first source's media address off the page in URL on a worker thread, then sets
     * up the player on the UI thread.
     */
    private class myTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                Document document = Jsoup.connect(URL).get();
                Element Firstelement = document.select("source[src]").first();
                if (Firstelement == null) {
                    // Null means the page has no <source src> element, so onPostExecute puts the
                    // player into its error state.
                    return null;
                } else {
                    URL = Firstelement.attr("src");
                }
            } catch (IOException e) {
                // On a network failure the method still returns "Executed" with URL unchanged, so
                // the player receives the page address itself.
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs onPostExecute on the UI thread after doInBackground, so the URL
            // written there is visible here.
            URLFINAL = URL;
            jzVideoPlayerStandard.setUp(URL
                    , JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
            if (result == null) {
                jzVideoPlayerStandard.onStateError();
            }
        }
    }
    /**
     * Same scraping flow as myTask, but reads and overwrites URL2.
     */
    private class myTask2 extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                Document document = Jsoup.connect(URL2).get();
                Element Firstelement = document.select("source[src]").first();
                if (Firstelement == null) {
                    return null;
                } else {
                    URL2 = Firstelement.attr("src");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // URLFINAL is switched to the second source so the external-player tab follows this
            // selection.
            URLFINAL = URL2;
            jzVideoPlayerStandard.setUp(URL2
                    , JZVideoPlayer.SCREEN_NORMAL, CATEGORIA + " CAPITULO " + ID.toString());
            if (result == null) {
                jzVideoPlayerStandard.onStateError();
            }
        }
    }
}
