package com.torlaria.mobile;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The title screen: details, seasons, episodes and links of a movie, series or channel.
 */
public class DetailsActivity extends AppCompatActivity {
}
