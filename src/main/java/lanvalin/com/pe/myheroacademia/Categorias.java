/*
 * Shows one list screen in two modes, chosen by whether the "categoria" extra is present. Without
 * it, the database root's child keys become rows. With it, that category's chapters become rows.
 * Rows arrive one at a time through onChildAdded. In chapter mode each row goes both into the
 * adapter and into the parallel lista, so a row position indexes both. Tapping a category reopens
 * this activity with that name as the extra, and tapping a chapter starts VideoActivity with the
 * chapter's fields.
 */
package lanvalin.com.pe.myheroacademia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

/** Lists the categories ("Error" holds reports), or with "categoria" a category's chapters. */
public class Categorias extends AppCompatActivity {
    /**
     * Number of chapters loaded by the most recently opened category screen. It is reset to 0 when
     * a category opens and kept equal to lista.size() as chapters arrive. Being static, each new
     * category screen overwrites it.
     */
    public static int capitulos;
    private ArrayAdapter<String> nombres;
    /**
     * Chapters in arrival order. Index i matches adapter row i, which the click handler relies on.
     * It stays empty in category mode.
     */
    private final List<Capitulos> lista = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        nombres = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(nombres);
        final String categoria = getIntent().getStringExtra("categoria");
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        if (categoria != null) {
            // Resetting before the listener is attached keeps the previous category's count from
            // showing while this category's chapters are still arriving.
            capitulos = 0;
            databaseReference = databaseReference.child(categoria);
        }
        databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (categoria == null) {
                    // Keeps the report node out of the rows. The key comparison is exact and
                    // case-sensitive.
                    if (!"Error".equals(dataSnapshot.getKey())) {
                        nombres.add(dataSnapshot.getKey());
                    }
                } else {
                    // Example: for "Accion" with children a, b and c titled Uno, Dos and Tres,
                    // rows 0–2 get those titles, lista gets the three chapters, and capitulos ends
                    // at 3.
                    Capitulos capitulo = dataSnapshot.getValue(Capitulos.class);
                    lista.add(capitulo);
                    capitulos = lista.size();
                    nombres.add(capitulo.getTitle());
                }
            }
            // Edits, removals and moves are ignored, so the rows show only what was added while
            // the screen was open.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The row text is the category key itself, so passing it as "categoria" switches
                // the new screen to chapter mode for that node.
                if (categoria == null) {
                    intent = new Intent(Categorias.this, Categorias.class);
                    intent.putExtra("categoria", nombres.getItem(position));
                } else {
                    // url goes as "video" and url2 as "video2". When a chapter has no url2 the
                    // extra is put as null. The category name goes along under "categoria".
                    Capitulos capitulo = lista.get(position);
                    intent = new Intent(Categorias.this, VideoActivity.class);
                    intent.putExtra("video", capitulo.getUrl());
                    intent.putExtra("video2", capitulo.getUrl2());
                    intent.putExtra("title", capitulo.getTitle());
                    intent.putExtra("desc", capitulo.getDesc());
                    intent.putExtra("id", capitulo.getId());
                    intent.putExtra("categoria", categoria);
                }
                startActivity(intent);
            }
        });
    }
}
