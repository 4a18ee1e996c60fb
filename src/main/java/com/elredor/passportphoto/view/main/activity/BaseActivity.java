package com.elredor.passportphoto.view.main.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the member, contact and search screens. It adds nothing yet.
 */
public class BaseActivity extends AppCompatActivity {
}
