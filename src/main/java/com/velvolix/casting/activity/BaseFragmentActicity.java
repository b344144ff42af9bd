/*
 * Empty FragmentActivity subclass that adds no fields or behaviour of its own.
 */
package com.velvolix.casting.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActicity extends FragmentActivity {

}
