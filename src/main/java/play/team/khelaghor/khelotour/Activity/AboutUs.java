/*
 * Shows a static about screen; the activity only inflates its layout and holds no state or
 * listeners.
 */
package play.team.khelaghor.khelotour.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import play.team.khelaghor.khelotour.R;

public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
