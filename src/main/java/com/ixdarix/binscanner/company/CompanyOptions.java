package com.ixdarix.binscanner.company;

import android.view.View;

// Visibility of the optional buttons, e.g. View.GONE or View.VISIBLE

public class CompanyOptions {
    /**
     * Mutable static, so a change at runtime affects every later reader.
     */
    public static int BUTTON_VISIBILITY = View.GONE;
}
