/*
 * An activity that finishes as soon as it is created. AudioService launches it when its task is
 * removed.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DummyActivity extends AppCompatActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
