package com.klinker.android.peekview;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for peekview's PeekViewActivity (the library is not served): the base of an activity
 * whose views can show a "peek" preview on a long press. The app only needs the type, so this is
 * a plain AppCompatActivity that shows no previews.
 */
public class PeekViewActivity extends AppCompatActivity {
}
