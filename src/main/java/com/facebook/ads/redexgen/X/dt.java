/*
 * Obtains a Bitmap from _0M.A03 for a file's canonical path, using the stored width, height and
 * flag, then either rewrites that file as PNG (A4A) or wraps the Bitmap in a _02 result (A39). A4A
 * runs only when A03 is set, and A39 only when A04 is set. Both report failures to the listener.
 * A4A rethrows them as dn, while A39 returns the A00 failure result instead. All message text
 * comes from A01.
 */
package com.facebook.ads.redexgen.X;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.safedk.android.internal.partials.FacebookAudienceNetworkFilesBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class dt implements _03<Bitmap> {
    public static String[] A07 = {"", "", "", "", "", "", "", ""};
    public static byte[] A06;
    /**
     * A00 holds the second constructor int, A01 the first, and A05 the flag; A4A and A39 pass all
     * three to _0M.A03 in the same order.
     */
    public final int A00;
    public final int A01;
    public final String A02 = dt.class.getSimpleName();
    /**
     * A03 gates A4A and A04 gates A39; when a gate is off, that method does no file work.
     */
    public final boolean A03;
    public final boolean A04;
    public final boolean A05;

    static {
        A02();
    }

    public dt(int decodeWidth, int decodeHeight, boolean decodeOption, boolean reencodeEnabled, boolean loadEnabled) {
        this.A01 = decodeWidth;
        this.A00 = decodeHeight;
        this.A05 = decodeOption;
        this.A03 = reencodeEnabled;
        this.A04 = loadEnabled;
    }

    // Re-encodes the bitmap as PNG through a temporary file and overwrites the given file with it
    private void rewriteAsPng(File file, @Nullable Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream2 = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            // Only PNG output under 3,145,728 bytes (3 MiB) is written; larger output leaves the
            // file untouched and the method returns without error.
            if (byteArrayOutputStream.size() < 3145728) {
                // The PNG first goes to a sibling file named by the canonical path plus an A01
                // suffix, then is copied over the target, so the target is opened for writing only
                // once the encoding is complete.
                String tempPath = file.getCanonicalPath() + A01(0, 4, 39);
                File tempFile = new File(tempPath);
                tempFile.createNewFile();
                fileOutputStream = FacebookAudienceNetworkFilesBridge.fileOutputStreamCtor(tempPath);
                byteArrayOutputStream.writeTo(fileOutputStream);
                fileOutputStream.flush();
                fileInputStream = FacebookAudienceNetworkFilesBridge.fileInputStreamCtor(tempPath);
                fileOutputStream2 = FacebookAudienceNetworkFilesBridge.fileOutputStreamCtor(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // read returns -1 at end of stream, which ends the 1024-byte copy loop.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream2.write(buffer, 0, read);
                }
                tempFile.delete();
                _0M.A07(byteArrayOutputStream);
                _0M.A07(fileOutputStream);
                _0M.A07(fileInputStream);
                _0M.A07(fileOutputStream2);
                return;
            }
            _0M.A07(byteArrayOutputStream);
            _0M.A07(null);
            _0M.A07(null);
            _0M.A07(null);
        } catch (Throwable th) {
            _0M.A07(byteArrayOutputStream);
            _0M.A07(fileOutputStream);
            _0M.A07(fileInputStream);
            _0M.A07(fileOutputStream2);
            throw th;
        }
    }

    // Decodes an obfuscated string from A06
    public static String A01(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(A06, offset, offset + length);
        for (int index = 0; index < copyOfRange.length; index++) {
            // Each byte is XORed with both key and 8, so a given offset, length and key pick out
            // and unmask one slice of A06.
            copyOfRange[index] = (byte) (copyOfRange[index] ^ key ^ 8);
            if (A07[7].charAt(0) != 'p') {
                A07[6] = "";
            } else {
                throw new RuntimeException();
            }
        }
        return new String(copyOfRange);
    }

    public static void A02() {
        if (A07[4].length() != 3) {
            throw new RuntimeException();
        }
        A07[6] = "";
        A06 = new byte[]{};
    }

    /**
     * Failure result: false, no Bitmap, and a cause that is null for the null-Bitmap case in A39.
     */
    public static _02<Bitmap> A00(@Nullable Throwable th) {
        return new _02<>(false, null, th);
    }

    @Override // com.facebook.ads.redexgen.X._03
    @SuppressLint({"CatchGeneralException"})
    public final void A4A(File file, _0L listener) throws dn {
        // With A03 false, the file stays unchanged and the listener is not called.
        if (!this.A03) {
            return;
        }
        try {
            Bitmap bitmap = _0M.A03(file.getCanonicalPath(), this.A01, this.A00, this.A05);
            if (bitmap == null) {
                file.delete();
                throw new dn(A01(4, 14, 77));
            }
            rewriteAsPng(file, bitmap);
        } catch (dn e) {
            // The dn thrown for a null Bitmap is reported and rethrown as is, so the generic catch
            // below does not wrap it again.
            listener.A92(e);
            throw e;
        } catch (Throwable th) {
            listener.A92(th);
            // Any other failure, including an IOException from rewriteAsPng, is reported and then
            // wrapped in a dn carrying the cause.
            throw new dn(A01(18, 33, 49), th);
        }
    }

    @Override // com.facebook.ads.redexgen.X._03
    @SuppressLint({"CatchGeneralException"})
    public final _02<Bitmap> A39(File file, _0L listener) {
        // With A04 false, a success result without a Bitmap is returned and the file is not read.
        if (!this.A04) {
            return new _02<>(true, null);
        }
        try {
            Bitmap bitmap = _0M.A03(file.getCanonicalPath(), this.A01, this.A00, this.A05);
            if (bitmap != null) {
                return new _02<>(true, bitmap);
            }
            // A null Bitmap is reported to A8r and yields a failure with no cause; unlike the
            // exception path, the file is kept.
            listener.A8r(new dn(A01(4, 14, 77)));
            return A00(null);
        } catch (Throwable th) {
            if (A07[6].length() == 26) {
                throw new RuntimeException();
            }
            A07[2] = "";
            A07[1] = "";
            // An exception deletes the file before it is reported and returned as the cause.
            file.delete();
            listener.A8r(th);
            return A00(th);
        }
    }
}
