package com.renlarix.vast.player.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.renlarix.vast.player.CallbackWithVastError;
import com.renlarix.vast.player.VastError;
import com.renlarix.vast.player.model.VastUtils;
import com.renlarix.vast.player.model.vo.VastMediaFile;
import com.renlarix.vast.player.utils.DiskCacheUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class NetworkUtils {
    private static final Handler handler = new Handler(
            Looper.getMainLooper());

    /**
     * Returns null when there is no connected network. Returns UNKNOWN for other network types and
     * for mobile subtypes not listed below.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return null;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Each subtype maps to the tier of the group it falls in. 19 (LTE carrier aggregation)
            // has no public constant.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NetworkType.MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19:
                    return NetworkType.MOBILE_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NetworkType.MOBILE_5G;
            }
        }

        return NetworkType.UNKNOWN;
    }

    /**
     * Checks the media files one by one on a background thread and reports the first reachable
     * one, or an error if none of them could be reached.
     */
    public static void probeMediaFiles(final Context context, final List<VastMediaFile> mediaFiles,
                                       final CallbackWithVastError<VastMediaFile> callback) {
        // future.get() blocks, so probing runs on its own thread. Results are always posted to the
        // main looper.
        new Thread(() -> {
            // 200 means no client error has been seen yet, which ends as UNIDENTIFIED.
            int errorCode = 200;
            // Files are tried in list order and the first reachable one wins. An empty list goes
            // straight to the error callback.
            for (final VastMediaFile mediaFile : mediaFiles) {
                //If file has been cached - source of this file is good, report no errors
                if (DiskCacheUtil.containsFileCache(mediaFile.getUrl())) {
                    handler.post(() -> callback.onComplete(mediaFile, null));
                    return;
                }

                //File has not been cached. We need to send a head request to the source.
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest stringRequest = new StringRequest(
                        Request.Method.HEAD, mediaFile.getUrl(), future, future);

                // Four-second timeout with no retries, so each unreachable file costs at most
                // about four seconds.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        4000,
                        0,
                        1.0F));

                VastUtils.addToRequestQueue(context, stringRequest);
                try {
                    future.get();
                    //Got HEAD callback - everything is fine, just call back with no errors
                    handler.post(() -> callback.onComplete(mediaFile, null));
                    return;
                } catch (InterruptedException interruptedException) {
                    //InterruptedException ignored
                    interruptedException.printStackTrace();
                } catch (ExecutionException executionException) {
                    // Only a ClientError updates errorCode. Other failures keep the status from an
                    // earlier file, so the last ClientError seen decides the reported error.
                    if (executionException.getCause() instanceof ClientError) {
                        errorCode = ((ClientError) executionException.getCause()).networkResponse.statusCode;
                    }
                } catch (RuntimeException runtimeException) {
                    //RuntimeException ignored
                    runtimeException.printStackTrace();
                }
            }

            // If we've got here, probing of all URLs from mediaFiles
            // have failed. This means an error occurred!
            VastError error = VastError.UNIDENTIFIED;
            // HTTP 404 and 408 get specific errors. Every other status maps to UNIDENTIFIED.
            if (errorCode == 404) {
                error = VastError.MEDIAFILE_NOT_FOUND;
            } else if (errorCode == 408) {
                error = VastError.MEDIAFILE_TIMEOUT;
            }

            final VastError errorToReport = error;
            // The callback runs exactly once: either with a media file and no error, or with null
            // and an error.
            handler.post(() -> callback.onComplete(null, errorToReport));
        }).start();
    }
}
