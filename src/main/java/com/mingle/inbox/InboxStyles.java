/*
 * Re-exports two dialog style ids from the app's generated R class.
 */
package com.mingle.inbox;

import com.mingle.OlympicsSocialClub.R;

public final class InboxStyles {
    public static final int Dialog_FullScreen = R.style.Dialog_FullScreen;
    public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
}
