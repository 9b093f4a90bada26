/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentation), which no registry
 * here serves: the older screens use it only as their AppCompatActivity base.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This body is empty, unlike Fragmentation's SupportActivity, which also manages a stack of
 * fragments.
 */
public class SupportActivity extends AppCompatActivity {
}
