/*
 * Shows HTML text read live from Update/MyNotice in the Firebase database, under a toolbar with an
 * up arrow. The listener added in onCreate is removed in onDestroy.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import play.team.khelaghor.khelotour.Model.DevClass;
import play.team.khelaghor.khelotour.R;

public class DeveloperProfile extends AppCompatActivity {

    HtmlTextView htmlTextView;
    DatabaseReference mynoticedb;
    ValueEventListener noticeListener;
    Toolbar devtoolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_profile);

        htmlTextView = (HtmlTextView) findViewById(R.id.htmlView);

        devtoolbar = (Toolbar) findViewById(R.id.dev_toolbar);
        setSupportActionBar(devtoolbar);
        getSupportActionBar().setTitle("Developer Contact");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mynoticedb = FirebaseDatabase.getInstance().getReference("Update").child("MyNotice");
        // Uses a value listener rather than a single read, so edits to the notice appear while the
        // screen is open. The node is mapped to DevClass and its dev field is rendered as HTML. An
        // absent node leaves the view unchanged.
        noticeListener = mynoticedb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    DevClass devClass = snapshot.getValue(DevClass.class);
                    htmlTextView.setHtml(devClass.getDev());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Uses the stored listener reference, because removal needs the same instance that was
        // added.
        mynoticedb.removeEventListener(noticeListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes the activity. Other items only show their title in a toast.
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
