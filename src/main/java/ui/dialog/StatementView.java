/*
 * Two callbacks that the statement logic calls on its screen: one after consent and one to close
 * the screen.
 */
package ui.dialog;

/**
 * The screen that shows the privacy statement dialog (StatementActivity): told when the user has
 * agreed (or chose basic functions only), and finished when the user leaves.
 */
public interface StatementView {
    void onAfterPermitted();

    void finish();
}
