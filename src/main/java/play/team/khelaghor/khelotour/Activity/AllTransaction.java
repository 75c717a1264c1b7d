/*
 * Lists the signed-in user's transaction history live from the database, largest serial first, and
 * swaps in an empty-state box when there is none. One query on the user's MyHistory node feeds two
 * consumers: a value listener that only toggles the list and the empty box, and a FirebaseUI
 * adapter that binds each child into a row. Both are attached in onCreate and detached in
 * onDestroy, so they stay live the whole time the activity exists, including while it is in the
 * background.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import play.team.khelaghor.khelotour.Model.TransactionHistory_Class;
import play.team.khelaghor.khelotour.R;
import play.team.khelaghor.khelotour.ViewHolder.TransactionViewHolder;

public class AllTransaction extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView transaction_recycler;
    LinearLayout no_transaction_found;
    FirebaseRecyclerAdapter<TransactionHistory_Class, TransactionViewHolder> transactionAdapter;
    Query query;
    /**
     * Kept so onDestroy can detach the exact listener that onCreate attached to the query.
     */
    ValueEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transaction);

        toolbar = (Toolbar) findViewById(R.id.transaction_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("All Transactions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transaction_recycler = (RecyclerView) findViewById(R.id.transaction_recycler);
        no_transaction_found = (LinearLayout) findViewById(R.id.no_transaction_found);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The query yields children in ascending serial order; a reversed layout draws the last
        // one at the top, so the largest serial shows first, and stackFromEnd makes that reversed
        // list start from the top edge when it is shorter than the screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        transaction_recycler.setLayoutManager(layoutManager);

        // getCurrentUser() is dereferenced directly, so this screen must only be opened while a
        // user is signed in.
        query = FirebaseDatabase.getInstance().getReference("MyHistory")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("serial");

        historyListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only decides visibility; the rows themselves come from the adapter below, which
                // reads the same query.
                if (snapshot.exists()) {
                    no_transaction_found.setVisibility(View.GONE);
                    transaction_recycler.setVisibility(View.VISIBLE);
                } else {
                    no_transaction_found.setVisibility(View.VISIBLE);
                    transaction_recycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        FirebaseRecyclerOptions<TransactionHistory_Class> options = new FirebaseRecyclerOptions.Builder<TransactionHistory_Class>()
                .setQuery(query, TransactionHistory_Class.class).build();
        transactionAdapter = new FirebaseRecyclerAdapter<TransactionHistory_Class, TransactionViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull TransactionViewHolder holder, int position, @NonNull TransactionHistory_Class model) {
                // The amount is shown behind the taka sign, e.g. a stored 50 becomes ৳50.
                holder.transactionamount.setText("৳" + model.getTransactionamount());
                holder.transactiondate.setText(model.getTransactionDate());
                holder.transactiontime.setText(model.getTransactionTime());
                holder.txnid.setText(model.getTransactionid());
                holder.digit.setText(model.getTransactionStatus());
            }

            @NonNull
            @Override
            public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_layout, parent, false);
                return new TransactionViewHolder(view);
            }
        };
        // The adapter fills nothing until startListening; it is paired with stopListening in
        // onDestroy.
        transactionAdapter.startListening();
        transaction_recycler.setAdapter(transactionAdapter);
    }

    @Override
    protected void onDestroy() {
        // Without these two calls the query keeps delivering updates to the views of a destroyed
        // activity.
        query.removeEventListener(historyListener);
        transactionAdapter.stopListening();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
