package com.dd.vactor.activity;

/**
 * The main screen under its older name, still named by referer bundles (type 1, "class").
 */
public class MainActivity extends MainNavActivity {
}
