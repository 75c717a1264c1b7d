/*
 * Lists the children of TopPlayers in Firebase Realtime Database, one row each with rank, winnings
 * and name, kept live by a FirebaseRecyclerAdapter. onCreate wires the toolbar and a vertical
 * LinearLayoutManager, then loadTopPlayer attaches the adapter and starts it listening. Up
 * navigation closes the screen.
 */
package play.team.khelaghor.khelotour.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.Model.TopPlayerClass;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.Top_ViewHolder;

public class TopPlayers extends AppCompatActivity {

    DatabaseReference topplayerDb;
    RecyclerView topPlayerRecycerl;
    LinearLayoutManager topPlayerLayoutManger;
    FirebaseRecyclerAdapter<TopPlayerClass, Top_ViewHolder> topplayeradapter;
    Toolbar topPlayerToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_players);

        topPlayerToolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(topPlayerToolbar);
        getSupportActionBar().setTitle("Top Players");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topplayerDb = FirebaseDatabase.getInstance().getReference("TopPlayers");
        topPlayerRecycerl = findViewById(R.id.top_Players_recyclerview);
        topPlayerRecycerl.hasFixedSize();
        topPlayerLayoutManger = new LinearLayoutManager(this);
        topPlayerRecycerl.setLayoutManager(topPlayerLayoutManger);

        loadTopPlayer();
    }

    private void loadTopPlayer() {
        // The query is the bare reference with no ordering, so rows come in Firebase's default key
        // order. The rank therefore follows the child keys, not amountwon: keys "a" and "b" rank 1
        // and 2 whatever their amounts.
        FirebaseRecyclerOptions<TopPlayerClass> options = new FirebaseRecyclerOptions.Builder<TopPlayerClass>()
                .setQuery(topplayerDb, TopPlayerClass.class)
                .build();

        topplayeradapter = new FirebaseRecyclerAdapter<TopPlayerClass, Top_ViewHolder>(options) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull Top_ViewHolder holder, final int position, @NonNull TopPlayerClass model) {
                // The rank is the adapter position plus one, so the first row shows 1.
                holder.top_position.setText(String.valueOf(position+1));
                // The taka sign is prefixed to the amount as plain text.
                holder.top_amount.setText("৳"+model.getAmountwon());
                holder.top_name.setText(model.getPlayername());
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {

                    }

                });
            }

            @Override
            public Top_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row inflates top_players_layout and is wrapped in a Top_ViewHolder, whose
                // fields the bind step above fills.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_players_layout, parent, false);
                return new Top_ViewHolder(view);
            }
        };
        topPlayerRecycerl.setAdapter(topplayeradapter);
        // No rows are fetched or bound until startListening is called.
        topplayeradapter.startListening();
    }
    /**
     * Suppresses the lint warning about switching on resource ids, which are not compile-time
     * constants in every build setup.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
                // Any other item shows its title as a toast; every item is still passed on to
                // super.
                Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
