/*
 * Shows a maintenance message passed in the "Message" extra and offers a single button that closes
 * every activity in the task and then ends the process.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import play.team.khelaghor.khelotour.R;

public class Maintanence extends AppCompatActivity {
    Button okay;
    String message = "";
    TextView maintenace_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintanence);
        okay = findViewById(R.id.okay);
        maintenace_message = findViewById(R.id.maintenace_message);
        if (getIntent() != null) {
            message = getIntent().getStringExtra("Message");
            maintenace_message.setText(message);
        }


        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this task's activities first, then System.exit(0)
                // terminates the process, so the next launch starts a new process.
                ActivityCompat.finishAffinity(Maintanence.this);
                System.exit(0);
            }
        });


    }
}
