package com.torlaria.mobile;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The screen the app lives in: it hosts the fragments of app.adult.
 */
public class MainActivity extends AppCompatActivity {

    public MutableLiveData<Boolean> modelStore = new MutableLiveData<>();
    public View progressBar;
    public PlayerView playerView;
    public TextView titleText;

    public void openFragment(Fragment fragment, String tag) {
    }

    public void showIptvListDialog() {
    }

    public void showNoticeDialog() {
    }
}
