package co.enhance.core;

public class DataConsent {

    public enum Status {
        UNKNOWN,
        OPTED_IN,
        OPTED_OUT,
        SDK_DIALOG_WAITING
    }

    /**
     * How the consent was given: through the API, or in the SDK's own dialog.
     */
    public enum Type {
        API,
        SDK_DIALOG
    }
}
