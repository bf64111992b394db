/*
 * Cleanup hook that DetailMainPreferenceFragment calls on preferences when destroyed.
 */
package app.detail;

public interface Destroyable {
    void onDestroy();
}
