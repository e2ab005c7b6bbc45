package com.velsavio.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Activity Android launches: it hands itself to Velsavio and passes its onStop to the listeners.
 */
public class VelsavioActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Velsavio.setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Velsavio.onStop();
    }
}
