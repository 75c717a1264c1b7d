/*
 * Shows an app-update screen whose version, changelog, date and link all come from string extras
 * on the Intent that started it. The button opens that link with any app that handles a browsable
 * view intent.
 */
package play.team.khelaghor.khelotour.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import play.team.khelaghor.khelotour.R;

public class UpdateApp extends AppCompatActivity {

    TextView update_version, update_changelogs, update_date;
    Button update_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        update_version = (TextView) findViewById(R.id.update_version);
        update_changelogs = (TextView) findViewById(R.id.update_changelogs);
        update_date = (TextView) findViewById(R.id.update_date);
        update_button = (Button) findViewById(R.id.update_button);

        // A missing extra gives null, which the concatenation prints as "Version: null" rather
        // than failing.
        update_version.setText("Version: " + getIntent().getStringExtra("version"));
        update_changelogs.setText(getIntent().getStringExtra("changelogs"));
        update_date.setText("Updated on " + getIntent().getStringExtra("date"));

        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The "link" extra is read only when the button is tapped. A null link makes
                // Uri.parse throw, and startActivity throws if no installed app can handle the
                // URI.
                intent.setData(Uri.parse(getIntent().getStringExtra("link")));
                startActivity(intent);
            }
        });
    }
}
