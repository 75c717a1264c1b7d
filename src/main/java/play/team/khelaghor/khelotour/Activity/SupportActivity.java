/*
 * Shows support contact details read live from the single Support node, and turns the phone and
 * email lines into shortcuts to the dialer and an email app. The listener attached in onCreate
 * rebinds every text and both click handlers on each change, and onDestroy detaches it from the
 * same path.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import play.team.khelaghor.khelotour.Model.SupportClass;
import play.team.khelaghor.khelotour.R;

public class SupportActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView support_name, support_message, support_phone, support_email, support_lang;
    /**
     * Held so onDestroy can remove this listener from the Support node.
     */
    ValueEventListener supportListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        toolbar = (Toolbar) findViewById(R.id.support_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Support");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        support_name = (TextView) findViewById(R.id.support_name);
        support_message = (TextView) findViewById(R.id.support_message);
        support_phone = (TextView) findViewById(R.id.support_phone);
        support_email = (TextView) findViewById(R.id.support_email);
        support_lang = (TextView) findViewById(R.id.support_lang);

        supportListener = FirebaseDatabase.getInstance().getReference("Support").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node is absent nothing is bound: the views keep their layout text and no
                // click handlers are set.
                if (snapshot.exists()) {
                    final SupportClass supportClass = snapshot.getValue(SupportClass.class);
                    support_name.setText(supportClass.getSupport_name());
                    support_message.setText(supportClass.getSupport_message());
                    support_phone.setText(supportClass.getSupport_phone());
                    support_email.setText(supportClass.getSupport_email());
                    support_lang.setText(supportClass.getSupport_lang());

                    // Handlers are set here so they capture the latest SupportClass; each update
                    // replaces the previous pair.
                    support_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still has to place the call.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportClass.getSupport_phone())));
                        }
                    });
                    support_email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_SENDTO with a mailto: URI limits the choice to email apps,
                            // with the support address filled in.
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportClass.getSupport_email())));
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A new reference to the same path is enough for removal, because the listener is matched
        // by its location.
        FirebaseDatabase.getInstance().getReference("Support").removeEventListener(supportListener);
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
