/*
 * Shows the rules text stored at Rules/01 in Firebase Realtime Database, rendered as HTML in an
 * HtmlTextView with images fetched over HTTP. onCreate sets up the toolbar and shows a progress
 * dialog that outside touches cannot close. It then attaches a value listener that fills the view.
 */
package play.team.khelaghor.khelotour.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import play.team.khelaghor.khelotour.Model.Rules;
import play.team.khelaghor.khelotour.R;

public class RulesActivity extends AppCompatActivity {

    public HtmlTextView rules_view;
    public DatabaseReference rulesdb;

    ProgressDialog progressDialog;
    Toolbar rules_toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        rules_toolbar=(Toolbar)findViewById(R.id.rules_toolbar);
        setSupportActionBar(rules_toolbar);
        getSupportActionBar().setTitle("Rules");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rules_view=(HtmlTextView)findViewById(R.id.rules_view);
        rulesdb=FirebaseDatabase.getInstance().getReference("Rules").child("01");

        //progress dialog
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The listener fires with the current data and again on each later change, re-rendering
        // the whole text every time.
        rulesdb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Both showing the view and dismissing the dialog happen only in this branch, so a
                // missing node leaves them as they were.
                if (dataSnapshot.exists()) {
                    Rules rules=dataSnapshot.getValue(Rules.class);
                    rules_view.setVisibility(View.VISIBLE);
                    // HtmlHttpImageGetter loads each image source over the network and draws it
                    // into rules_view.
                    rules_view.setHtml(rules.getRules(),new HtmlHttpImageGetter(rules_view));
                    progressDialog.dismiss();
                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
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
