package com.evvorix.qrumblebox;

import android.support.v7.app.AppCompatActivity;

public class Home extends AppCompatActivity {
}
