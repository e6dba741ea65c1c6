package com.sysafen.enhance.sdks.implementation.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.enhance.core.DataConsent;
import co.enhance.core.EnhanceHelper;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class Sdk {

    public enum InvalidateReason {

        // The SDK received a new configuration with changed identifiers
        CHANGED_IDENTIFIERS
    }

    protected boolean isWaterfallSdkJsonConfigReceived;

    private Map<String, String> sdkConfigurationMap = new HashMap<>();

    private boolean enabled = false;

    private boolean sdkInitializationPostponed = false;

    private boolean sdkInitialized = false;

    private DataConsent.Status dataConsentStatus = DataConsent.Status.UNKNOWN;

    private DataConsent.Type dataConsentGivenType = null;

    protected EnhanceHelper.OnDataConsentOptInComplete dataConsentOptInCompleteListener;

    /*       +-----+
             | SDK |
             +-----+
    */
    /**
     * Implement this method in your SDK implementation class and return the SDK name.
     *
     * @return the SDK name (e.g. "Unity Ads", "AdColony", "AdMob")
     */
    public abstract String getSdkName();

    /**
     * Implement this method in your SDK implementation class and return the SDK release type.
     *
     * @return the SDK type ("alpha", "beta", "release")
     */
    public abstract String getSdkType();

    /**
     * Implement this method in your SDK implementation class and return the SDK id
     * The SDK id is used for logging, event extras and the name of the stored configuration.
     *
     * @return the SDK ID used to identify te SDK
     */
    public abstract String getSdkId();

    /**
     * Implement this method in your SDK implementation class and return the SDK version
     *
     * @return the SDK release version ("2.0.0", ...)
     */
    public abstract String getSdkVersion();

    /**
     * Implement this method in your SDK implementation class and return whether you'd like
     * the SDK to be automatically enabled upon registration
     *
     * @return the SDKs auto enable feature.
     */
    public abstract boolean autoEnable();

    /**
     * This method defines whether data consent opt-in values should be automatically classified
     * as "confirmed". This is also true for SDK dialog opt-ins.
     * Warning! Disable this feature only if you take care of your SDKs confirmation call!
     *
     * @return <code>boolean</code> Whether the default opt-in confirmation feature should
     * be enabled or disabled
     */
    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    /**
     * The string value of the app's manifest meta-data <code>key</code>.
     *
     * @return the value, or null when the meta-data is absent
     */
    public static String getStringMetadata(String key) {
        return Enhance.getStringMetadata(key);
    }

    /**
     * The boolean value of the app's manifest meta-data <code>key</code>.
     *
     * @return the value, or false when the meta-data is absent
     */
    public static boolean getBooleanMetadata(String key) {
        return Enhance.getBooleanMetadata(key);
    }

    /**
     * Return the current activation status of the SDK
     *
     * @return the status of the SDK
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /*       +------------------+
             | SDK State Change |
             +------------------+
    */
    /**
     * Override to define further changes upon enabling the SDK
     */
    protected void sdkOnEnable() {
    }

    /**
     * Override to define further changes upon disabling the SDK
     */
    protected void sdkOnDisable() {
    }

    /**
     * Enable the SDK. This will automatically register the SDK in the Enhance framework
     * and call the {link sdkOnEnable} method to let sub-classes define further SDK enable changes
     */
    public final void enable() {
        if (enabled) return;
        enabled = true;

        Enhance.registerSdk(this);

        sdkOnEnable();

        //Load the former stored configuration from shared prefs to be available on first load
        loadSdkConfigurationFromPrefs();
    }

    /**
     * Disable the SDK. This will automatically unregister the SDK in the Enhance framework
     * and call the {link sdkOnDisable} method to let sub-classes define further SDK disable changes
     */
    public final void disable() {
        if (!enabled) return;
        enabled = false;

        Enhance.unregisterSdk(this);

        sdkOnDisable();
    }

    /**
     * Call this method to initialize the encapsulated SDK.
     */
    public final void initializeSdk() {
        if (!sdkInitialized) {
            sdkInitialized = true;

            if (requiresWaterfallSdkConfigToInit() && !isWaterfallSdkJsonConfigReceived) {
                logDebug("[Sdk " + this.getClass().getSimpleName() + "] Postpone Initialization");
                sdkInitializationPostponed = true;
            } else {
                logDebug("[Sdk " + this.getClass().getSimpleName() + "] Initialize");
                initializeSdkImpl();
            }
        }
    }

    /**
     * Has the <code>initializeSdk()</code> method been called (SDK is initialized).
     *
     * @return <code>boolean</code> If the SDK has been initialized.
     */
    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Determines whether connectors can force the SDK initialization.
     * If the SDK integration does not require data consent, this method always returns true.
     * Otherwise it returns true only if a data consent status has been given and the SDK
     * has not been initialized yet.
     * <p>
     * Connectors MUST NOT call <code>initializeSdk()</code> if this method returns false.
     *
     * @return <code>boolean</code> If the connector should to initialize the SDK.
     */
    public boolean canInitializeSdk() {
        boolean canInit = true;

        // If data consent is required but not given (or the SDK is already initialized), don't init
        if ((getDataConsentStatus() == DataConsent.Status.UNKNOWN ||
                sdkInitialized) && requiresDataConsent()) {
            canInit = false;
        }

        return canInit;
    }

    /**
     * Implement this method to initialize the integrated SDK.
     * It is called from <code>initializeSdk()</code>, or - if the SDK has
     * <code>requiresWaterfallSdkConfigToInit</code> set to <code>true</code> and no
     * waterfall SDK config was available yet - once that config is received.
     * <p>
     * Warning! - If you SDK depends on waterfall SDK configurations, please backup the waterfall
     * config JSON - please refer to <code>setSdkConfiguration</code> -
     * for use in offline scenarios and use the local backup if the SDK has not been
     * initialized the first time. Nevertheless, remember to refresh the offline data if the
     * waterfall SDK sends a new configuration.
     */
    protected void initializeSdkImpl() {
        // Override if inherited by the SDK connector
    }

    /**
     * This method gets called if the Waterfall SDK configuration returns the current
     * JSON configuration object. Override this method to transport given JSON object keys
     * to internal SDK configuration instances (like a key-pair map or local variables).
     *
     * @param success This indicates whether the SDK configuration request
     *                failed or succeed.
     * @param sdkConfigurationJson This is the JSON object received from the Enhance waterfall
     */
    public final void onWaterfallSdkConfigReceived(boolean success, JSONObject sdkConfigurationJson) {

        if (requiresWaterfallSdkConfigToInit() && !success) {
            logDebug("Can't init with waterfall error!");
            // Can't initialize without a valid config, don't transfer it
            return;
        }

        isWaterfallSdkJsonConfigReceived = true;

        String logPrefix = this.getClass().getSimpleName() + "::";
        logDebug(logPrefix + " waterfall sdk received");
        if (sdkConfigurationJson != null) {

            try {
                Iterator<String> keys = sdkConfigurationJson.keys();
                HashMap<String, String> config = new HashMap<>();

                // Iterate all JSON keys and extract the string value into a hashmap <key, value>
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = sdkConfigurationJson.getString(key);
                    logDebug(logPrefix + " waterfall config param -> " + key + "=" + value);
                    config.put(key, value);
                }

                // Call SDK configuration change
                setSdkConfiguration(config, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Initialize what has been postponed until the waterfall config arrived
        if (sdkInitializationPostponed) {
            logDebug("[Sdk " + this.getClass().getSimpleName() + "] Initialize (postponed)");
            sdkInitializationPostponed = false;
            initializeSdkImpl();
        }

        //A valid configuration exists
        else if (success && sdkConfigurationJson != null) {
            //Invalidate the SDK to trigger a resync with the new config
            invalidate(InvalidateReason.CHANGED_IDENTIFIERS);
        }
    }

    /**
     * Whether the SDK requires a valid (cached) waterfall SDK configuration
     * to initialize. If this method returns <code>true</code> the actual
     * sdk initialization gets postponed till the waterfall SDK config has been
     * successfully loaded.
     * <p>
     * <b>Warning!</b> If this method returns <code>true</code>, your SDK's
     * startup call (<code>initializeSdkImpl</code>) will be blocked until then.
     *
     * @return <code>boolean</code> If the SDK requires a valid waterfall SDK configuration
     * in order to initialize the SDK.
     */
    public boolean requiresWaterfallSdkConfigToInit() {
        return false;
    }

    /**
     * This indicates that your SDK implementation needs to be invalidated
     * with the SDK receiving a new configuration.
     *
     * @param reason the InvalidateReason
     */
    protected final void invalidate(InvalidateReason reason) {
        onInvalidate(reason);
    }

    /**
     * Implement to define what your SDK implementation needs to do to invalidate.
     * The SDK will call this method when it receives a new configuration from
     * the Enhance waterfall.
     */
    protected void onInvalidate(InvalidateReason reason) {
        // Override if inherited by the SDK connector
    }

    /*       +---------+
             | Display |
             +---------+
    */
    /**
     * Returns a meaningful description of the Sdk when printed.
     *
     * @return <code>String</code> Returns a meaningful description
     */
    @Override
    public final String toString() {
        return getSdkName() + " (" + getSdkType()
                + getSdkVersion() + getSdkId() + ")";
    }

    /*       +-------+
             | Debug |
             +-------+
    */
    /**
     * Use this method to print debug information inside the SDK connector implementation.
     * Override this method to define additional logs
     *
     * @param message the debug text which should be displayed in the system log
     */
    protected void logDebug(String message) {
        Log.d("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Use this method to print debug errors inside the SDK connector implementation.
     * Override this method to define additional errors
     *
     * @param message the debug text which should be displayed in the system log
     */
    protected void logError(String message) {
        Log.e("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Use this method to print debug errors inside the SDK connector implementation with a detailed
     * exception. The message text will be logged together with the given exception.
     * Override this method to define additional errors
     *
     * @param message the debug text which should be displayed in the system log
     */
    protected void logError(String message, Exception e) {
        Log.e("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message, e);
    }

    /**
     * Use this method to print debug errors inside the SDK connector implementation with a detailed
     * error. The message text will be logged together with the given error.
     * Override this method to define additional errors.
     *
     * @param message the debug text which should be displayed in the system log
     */
    protected void logError(String message, Error e) {
        Log.e("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message, e);
    }

    /**
     * Use this method to print debug errors inside the SDK connector implementation with a detailed
     * throwable. The message text will be logged together with the given throwable.
     * Override this method to define additional errors
     *
     * @param message the debug text which should be displayed in the system log
     */
    protected void logError(String message, Throwable t) {
        Log.e("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message, t);
    }

    /**
     * Use this method to print info information to the system (log cat)
     * inside the SDK connector implementation. Override your SDK connector
     * to define if the the log information will get printed to the console or not
     *
     * @param message the text which should be displayed in the system (log cat)
     */
    protected void logInfo(String message) {
        Log.i("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Use this method to print warning information to the system (log cat)
     * inside the SDK connector implementation. Override your SDK connector
     * to define if the the log information will get printed to the console or not
     *
     * @param message the text which should be displayed in the system (log cat)
     */
    protected void logWarning(String message) {
        Log.w("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Use this method to print verbose information to the system (log cat)
     * inside the SDK connector implementation. Override your SDK connector
     * to define if the the log information will get printed to the console or not
     *
     * @param message the text which should be displayed in the system (log cat)
     */
    protected void logVerbose(String message) {
        Log.v("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Use this method to print wtf (what a terrible failure) information to the system (log cat)
     * inside the SDK connector implementation. Override your SDK connector
     * to define if the the log information will get printed to the console or not
     *
     * @param message the text which should be displayed in the system (log cat)
     */
    protected void logWtf(String message) {
        Log.wtf("enhance.sdk." + getSdkId(),
                "@" + getSdkVersion() + ": " + message);
    }

    /**
     * Internal version error logging
     */
    protected void logVersionError(String message, Throwable t) {
        Log.e("enhance.sdk." + getSdkId(), message, t);
    }

    /*       +--------+
             | Events |
             +--------+
    */
    /**
     * Dispatches the given Sdk event to the app and the ad lifecycle handling.
     *
     * @param event string for the callback event (e.g. "sdkOnLoading")
     */
    private void dispatchSdkEvent(String event) {
        Bundle bundle = getSdkEventBasicExtras();

        Enhance.dispatchEventToApp(event, bundle);

        Enhance.onAdLifecycleEvent(event, this);
    }

    /**
     * Returns the most common extras as a bundle for dispatching new events to the Enhance app
     * that is automatically injected into each sdk event bundle
     *
     * @return Bundle containing extras (sdkId, sdkType, sdkVersion)
     */
    public final Bundle getSdkEventBasicExtras() {
        Bundle bundle = new Bundle();

        bundle.putString("sdkId", getSdkId());
        bundle.putString("sdkType", getSdkType());
        bundle.putString("sdkVersion", getSdkVersion());

        return bundle;
    }

    /*       +----------+
             | Callback |
    SDK      +----------+
          ---> sdkOnLoading()
          ---> sdkOnReady()
          ---> sdkOnUnavailable()
          ---> sdkOnShowing()
          ---> sdkOnFailedToShow()
          ---> sdkOnClicked()
          ---> sdkOnCompleted()
    */
    /**
     * Called by the Sdk when the sdk starts to load.
     */
    protected final void onSdkLoading() {
        dispatchSdkEvent("sdkOnLoading");
    }

    /**
     * Called by the Sdk when the sdk is ready and can show an ad,
     * video, interstitial, banner etc.
     */
    protected final void onSdkReady() {
        dispatchSdkEvent("sdkOnReady");
    }

    /**
     * Called by the Sdk when the sdk is not ready because it was not possible
     * to load e.g. an ad, video, banner etc.
     */
    protected final void onSdkUnavailable() {
        dispatchSdkEvent("sdkOnUnavailable");
    }

    /**
     * Called by the Sdk when an ad, video, banner etc. gets shown.
     */
    protected final void onSdkShowing() {
        dispatchSdkEvent("sdkOnShowing");
    }

    /**
     * Called by the Sdk when an ad, video, banner etc. has been
     * clicked by the user.
     */
    protected final void onSdkClicked() {
        dispatchSdkEvent("sdkOnClicked");
    }

    /**
     * Called by the Sdk when an ad, video, banner etc. successfully
     * completed e.g. after showing and closing or dismissing.
     */
    protected final void onSdkCompleted() {
        dispatchSdkEvent("sdkOnCompleted");
    }

    /**
     * Called by the Sdk when an ad, video, banner etc. failed to show.
     */
    protected final void onSdkFailedToShow() {
        dispatchSdkEvent("sdkOnFailedToShow");
    }

    /*       +--------------+
             | Configuration|
    SDK      +--------------+
      (<-----) setSdkConfiguration()
      (<-----) onSdkConfigurationChanged()
    */
    /**
     * Set a key-value configuration for the SDK instance. Please keep in mind that
     * the value will not be persistently stored in the local preferences of the app!
     * Warning! - If you SDK depends on waterfall SDK configurations, please backup the waterfall
     * config JSON in order to use it for offline scenarios for the initialization
     * of the SDK. - Nevertheless, remember to refresh the offline data if the waterfall SDK
     * sends a new configuration.
     *
     * @param key the key to identify the configuration object
     * @param value the value of the configuration object
     */
    public final void setSdkConfiguration(String key, String value) {
        setSdkConfiguration(key, value, false);
    }

    /**
     * Set a key-value configuration for the SDK instance. If <code>isFromWaterfallServer</code>
     * is true, the value WILL be persistently stored in the local preferences of the app!
     * Warning! - If you SDK depends on waterfall SDK configurations, please backup the waterfall
     * config JSON in order to use it for offline scenarios for the initialization
     * of the SDK. - Nevertheless, remember to refresh the offline data if the waterfall SDK
     * sends a new configuration.
     *
     * @param key the key to identify the configuration object
     * @param value the value of the configuration object
     * @param isFromWaterfallServer whether the value should be stored in the local preferences
     */
    public final void setSdkConfiguration(String key, String value, boolean isFromWaterfallServer) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        setSdkConfiguration(map, isFromWaterfallServer);
    }

    /**
     * Override this to receive updated configuration attributes
     *
     * @param config <code>HashMap</code> the new SDK configuration settings to apply or evaluate.
     * Contains the config values that have been set as key-value map.
     */
    protected void onSdkConfigurationChanged(HashMap<String, String> config) {
        // Override this method to react on configuration changes
    }

    /**
     * Set the new SDK configuration settings with a key-value map and tell
     * whether these settings are from the waterfall SDK server response.
     * <p>
     * Warning! - If you SDK depends on waterfall SDK configurations, please backup the waterfall
     * config JSON in order to use it for offline scenarios for the initialization
     * of the SDK. - Nevertheless, remember to refresh the offline data if the waterfall SDK
     * sends a new configuration.
     *
     * @param config the key-value map containing all configuration settings.
     * @param isFromWaterfallServer should the configuration be persistently stored in
     * the local app share preferences
     */
    public final void setSdkConfiguration(HashMap<String, String> config, boolean isFromWaterfallServer) {

        Iterator<String> keys = config.keySet().iterator();

        HashMap<String, String> changedConfig = new HashMap<>();

        SharedPreferences prefs = null;

        if (isFromWaterfallServer) {
            // The preferences table is named after the SDK id
            String tableName = "enh_waterfall_config_sdk_" + getSdkId();

            Context context = Enhance.getApplicationContext();
            prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        }

        String logPrefix = this.getClass().getSimpleName() + "::" + "setSdkConfiguration -> ";

        while (keys.hasNext()) {
            String key = keys.next();
            String value = config.get(key);
            logDebug(logPrefix + key + "=" + value);

            if (sdkConfigurationMap.containsKey(key)) {
                sdkConfigurationMap.remove(key);
            }

            sdkConfigurationMap.put(key, value);

            if (isFromWaterfallServer) {
                // Mark as changed index if the value is not existing in the SP or changed
                if (!prefs.contains(key) ||
                        !prefs.getString(key, "").equals(value)) {
                    changedConfig.put(key, value);
                }
            }

        }

        if (isFromWaterfallServer && !config.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();

            Iterator<String> i = config.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                editor.putString(key, config.get(key));
            }
            editor.commit();
        }

        onSdkConfigurationChanged(config);

    }

    /**
     * Get the configuration attribute for the given <code>key</code>
     *
     * @return the value of the configuration attribute or null
     * if the attribute does not exist or has not been set
     */
    public final String getSdkConfiguration(String key) {

        if (sdkConfigurationMap.containsKey(key)) {
            return sdkConfigurationMap.get(key);
        }

        return null;
    }

    /**
     * Loads the stored configuration from the local package prefs
     */
    private void loadSdkConfigurationFromPrefs() {
        try {

            Context context = Enhance.getApplicationContext();

            // The preferences table is named after the SDK id
            String tableName = "enh_waterfall_config_sdk_" + getSdkId();

            SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);

            //Fill the config map with all persisted values
            Map<String, ?> storedConfigMap = prefs.getAll();

            HashMap<String, String> storedConfig = new HashMap<>();

            // Go through all available config pairs and write them into hash map
            for (String key : storedConfigMap.keySet()) {
                String value = (String) storedConfigMap.get(key);
                if (key != null && !key.equals("") && value != null) {
                    storedConfig.put(key, value);
                }
            }

            // Set stored configuration & ignore persistence update
            if (!storedConfig.isEmpty()) {
                isWaterfallSdkJsonConfigReceived = true;
                setSdkConfiguration(storedConfig, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*       +------------------+
             | Data Consent API |
             +------------------+
    */
    /**
     * Indicates whether your SDK implementation requires the Data Consent feature.
     *
     * @return <code>boolean</code> whether your SDK implementation requires data consent or not
     */
    public boolean requiresDataConsent() {
        return false;
    }

    /**
     * Returns the data consent status of the SDK.
     *
     * @return <code>DataConsent.Status</code> the current
     * data consent status of the SDK.
     */
    public DataConsent.Status getDataConsentStatus() {
        return dataConsentStatus;
    }

    /**
     * Shortcut to determine whether the SDK is opted in
     * ({@link DataConsent.Status#OPTED_IN}) or not.
     *
     * @return <code>boolean</code> whether the SDK is opted in or not.
     */
    public final boolean isDataConsentOptedIn() {
        return getDataConsentStatus() == DataConsent.Status.OPTED_IN;
    }

    /**
     * Recommends the data consent opt-in type that is used within the SDK implementation.
     *
     * @return <code>DataConsent.Type</code> the recommended data consent opt-in type that
     * is used within the SDK implementation.
     */
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    /**
     * Update the current data consent status of the SDK.
     * The new data consent status will be ignored if the new status
     * equals the current one. Moreover, this will trigger the "method"
     * <code>onDataConsentStatusChange(oldState, newState)</code> to perform additional state
     * changes within your integrated SDK library.
     *
     * @param status <code>DataConsent.Status</code> the new
     * data consent status of the SDK
     */
    public final void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = dataConsentStatus;

        if (status == oldStatus) {
            logDebug("Already applied data consent status: " + status);
            return;
        }

        // Overwrite old status
        dataConsentStatus = status;

        // Determine the given data consent type
        if (oldStatus != DataConsent.Status.UNKNOWN ||
                dataConsentGivenType != DataConsent.Type.SDK_DIALOG) {
            if (oldStatus == DataConsent.Status.SDK_DIALOG_WAITING ||
                    status == DataConsent.Status.SDK_DIALOG_WAITING) {
                dataConsentGivenType = DataConsent.Type.SDK_DIALOG;
            } else {
                dataConsentGivenType = DataConsent.Type.API;
            }
        }

        logDebug("[DataConsent] setDataConsentStatus [oldStatus: " + oldStatus +
                ", newStatus: " + status + "]");

        //Store the given integration data consent
        Enhance.storeSdkDataConsentResult(this);

        // Notify the SDK implementation about the changed status
        onDataConsentStatusChange(oldStatus, status);

        // Auto-confirm the opt-in for SDKs that recommend a dialog based data consent
        if (autoConfirmDataConsentOptIn() &&
                getRecommendedDataConsentType() == DataConsent.Type.SDK_DIALOG) {
            onSdkDialogDataConsentClose();
        }
    }

    /**
     * Called if the SDK dialog data consent close event fired and invoke the
     * <code>OnDataConsentOptInComplete</code> listener once.
     */
    protected final void onSdkDialogDataConsentClose() {
        if (dataConsentOptInCompleteListener != null) {
            dataConsentOptInCompleteListener.onDialogComplete();
            dataConsentOptInCompleteListener = null;
        }
    }

    /**
     * Set the <code>DataConsentOptInComplete</code> listener of the SDK connector.
     *
     * @param listener <code>DataConsentOptInComplete</code> callback listener that
     * will be invoked when the dialog data consent dialog is closed.
     */
    public void setDataConsentOptInCompleteListener(EnhanceHelper.OnDataConsentOptInComplete listener) {
        this.dataConsentOptInCompleteListener = listener;
    }

    /**
     * Get the SDK's data consent type opt-in given by the user.
     *
     * @return <code>DataConsent.Type</code> which indicates how the data consent was given
     * for this SDK integration.
     */
    public DataConsent.Type getDataConsentGivenType() {
        return dataConsentGivenType;
    }

    /**
     * Update the recent data consent type that has been given for this SDK integration.
     *
     * @param dataConsentGivenType <code>DataConsent.Type</code> that
     * has been given for this SDK integration.
     */
    public void setDataConsentGivenType(DataConsent.Type dataConsentGivenType) {
        this.dataConsentGivenType = dataConsentGivenType;
    }

    /**
     * This method gets called when the update method of the data consent status
     * triggers. This applies only if the new status is updated (and not the same as
     * the current one).
     *
     * @param oldConsentStatus the recent "old" consent status.
     * @param newConsentStatus the new given consent status
     */
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
        // Override this method and react to the new given data consent status
    }

    /*       +--------------------+
             | Advertisement ID   |
    SDK      +--------------------+
    */
    /**
     * This method gets called when the advertisement ID of the user's device has been obtained.
     *
     * @param advertisingId the advertisement ID of the user's device
     */
    public void advertisingIdObtained(String advertisingId) {
        // Override if inherited by the SDK connector
    }

    /*       +------------+
             | Activities |
    SDK      +------------+
      <-----  activityOnStart()
      <-----  activityOnStop()
      <-----  activityOnResume()
      <-----  activityOnPause()
      <-----  activityOnCreate()
      <-----  activityOnDestroy()
      <-----  activityOnSaveInstanceState()
      <-----  activityOnRestoreInstanceState()
      <-----  activityOnResult()
      <-----  activityOnNewIntent()
      <-----  activityOnBackPressed()
    */

    /**
     * Gets called if an activity of the app executes the onStart method
     *
     * @param activity the started activity (e.g. activity_main)
     */
    public void activityOnStart(Activity activity) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onStop method
     *
     * @param activity the stopped activity (e.g. activity_main)
     */
    public void activityOnStop(Activity activity) {
        // Override if inherited by the SDK connector
    }
    /**
     * Gets called if an activity of the app executes the onResume method
     *
     * @param activity the resumed activity (e.g. activity_main)
     */
    public void activityOnResume(Activity activity) {
        // Override if inherited by the SDK connector
    }
    /**
     * Gets called if an activity of the app executes the onPause method
     *
     * @param activity the paused activity (e.g. activity_main)
     */
    public void activityOnPause(Activity activity) {
        // Override if inherited by the SDK connector
    }
    /**
     * Gets called if an activity of the app executes the onCreate method
     *
     * @param activity the created activity (e.g. activity_main)
     * @param bundle   the bundle instance containing all additional information
     */
    public void activityOnCreate(Activity activity, Bundle bundle) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onDestroy method
     *
     * @param activity the destroyed activity (e.g. activity_main)
     */
    public void activityOnDestroy(Activity activity) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onSaveInstanceState method
     *
     * @param activity that is going to get saved (e.g. activity_main)
     * @param bundle   The bundle instance containing all additional information on the given activity.
     */
    public void activityOnSaveInstanceState(Activity activity, Bundle bundle) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onRestoreInstanceState method
     *
     * @param activity that needs to get restored (e.g. activity_main)
     * @param bundle   The bundle instance containing all additional information on the given activity.
     */
    public void activityOnRestoreInstanceState(Activity activity, Bundle bundle) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onActivityResult method
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void activityOnResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onNewIntent method
     *
     * @param activity
     * @param intent
     */
    public void activityOnNewIntent(Activity activity, Intent intent) {
        // Override if inherited by the SDK connector
    }

    /**
     * Gets called if an activity of the app executes the onBackPressed method
     *
     * @param activity
     */
    public void activityOnBackPressed(Activity activity) {
        // Override if inherited by the SDK connector
    }

    /*       +-------------+
             | Application |
    SDK      +-------------+
      <-----  applicationOnStart()
    */
    /**
     * This method gets called when the application starts.
     *
     * @param application the application itself
     */
    public void applicationOnStart(Application application) {
        // Override if inherited by the SDK connector
    }

    /*       +-----------+
             | Refresher |
    SDK      +-----------+
      <-----  refreshConnectorState()
    */
    /**
     * Polls a connector to refresh its state.
     */
    public void refreshConnectorState() {
        // Override if inherited by the SDK connector
    }

    /*       +-------+
             | Queue |
    SDK      +-------+
      <-----  networkIsConnected()
    */
    /**
     * Inform all connectors that the network is connected.
     */
    public void networkIsConnected() {
        // Override if inherited by the SDK connector
    }
}
