// Stand-in for SafeDK's file bridge, which is not served: it opens the plain file streams.
package com.safedk.android.internal.partials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FacebookAudienceNetworkFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        return new FileOutputStream(path);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
