/*
 * Shows the license screen from the act_license layout and does nothing else.
 */
package syveno.com.traveler;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class actLicense extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_license);
    }
}
