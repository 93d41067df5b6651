/*
 * Empty fragment base for the settings and theme-selection fragments, suppressing NewApi lint
 * warnings.
 */
package app.ui;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;

@SuppressLint("NewApi")
public class BaseKeyboardFragment extends Fragment {}
