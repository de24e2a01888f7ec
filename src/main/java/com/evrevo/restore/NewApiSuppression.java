/*
 * Empty class carrying a lint annotation that suppresses NewApi warnings; it has no members or
 * behavior.
 */
package com.evrevo.restore;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class NewApiSuppression {
}
