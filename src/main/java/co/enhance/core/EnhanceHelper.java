/*
 * Declares a callback interface whose single method, onDialogComplete, takes no arguments.
 */
package co.enhance.core;

public class EnhanceHelper {

    public interface OnDataConsentOptInComplete {
        void onDialogComplete();
    }
}
