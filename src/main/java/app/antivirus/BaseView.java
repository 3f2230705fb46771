/*
 * Lets a presenter reach the Context of the screen it drives.
 */
package app.antivirus;

import android.content.Context;

/**
 * A screen that a presenter drives.
 */
public interface BaseView {

    Context getContext();
}
