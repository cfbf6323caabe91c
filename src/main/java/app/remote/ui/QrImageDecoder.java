/*
 * Reads an image from a content Uri and returns the text of a QR code found in it, or null. The
 * Uri is opened twice. A bounds-only decode learns the image size, and a sample size is picked so
 * the bitmap's longer edge is at most 1600 px. A second stream then decodes the pixels, which feed
 * a MultiFormatReader limited to QR codes with the try-harder hint. Every failure, from a missing
 * stream to no code found, ends in null, and the bitmap is recycled however decoding ends.
 */
package app.remote.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Map;

public final class QrImageDecoder extends L1.i_2 implements S1.e_2 {
    public final Context context;
    public final Uri uri;

    public QrImageDecoder(Context context, Uri uri, J1.d_2 completion) {
        super(2, completion);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final J1.d_2 create(Object coroutineScope, J1.d_2 completion) {
        return (J1.d_2) new QrImageDecoder(context, uri, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        Object unit = ((QrImageDecoder) create((d2.u_2) coroutineScope, (J1.d_2) continuation))
                .invokeSuspend(F1.z_2.a);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        Object suspended = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(value);

        String result;
        try {
            // First pass reads only the image bounds.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getContentResolver().openInputStream(uri);
            if (bounds != null) {
                try {
                    BitmapFactory.decodeStream(bounds, null, options);
                } catch (Throwable t) {
                    // G0.M_2.p is called on the stream on both paths, with the throwable on
                    // failure and null on success, and the throwable is then rethrown.
                    G0.M_2.p(bounds, t);
                    throw t;
                }
                G0.M_2.p(bounds, null);
            }

            // If the bounds could not be read, maxEdge is not positive and the loop below leaves
            // sampleSize at 1.
            int maxEdge = Math.max(options.outWidth, options.outHeight);
            // Example: a 4000x3000 image tests 4000/1 and 4000/2 above 1600, then 4000/4 = 1000
            // stops the loop, so sampleSize is 4 and the decode is about 1000x750.
            int sampleSize = 1;

            // Halve the resolution until the longer edge is at most 1600 px.
            while (maxEdge > 0 && maxEdge / sampleSize > 1600) {
                sampleSize *= 2;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize scales each dimension down by this factor, so 4 keeps about one pixel
            // in sixteen.
            opts.inSampleSize = sampleSize;
            InputStream input = context.getContentResolver().openInputStream(uri);
            Bitmap decoded;
            if (input != null) {
                try {
                    decoded = BitmapFactory.decodeStream(input, null, opts);
                } catch (Throwable t) {
                    G0.M_2.p(input, t);
                    throw t;
                }
                G0.M_2.p(input, null);
            } else {
                decoded = null;
            }

            // A null decode, from a null stream or unreadable data, ends the search with null.
            if (decoded == null) {
                return null;
            }

            Bitmap bitmap = decoded;

            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // w * h ints are allocated at once; when the bounds were read the sampling keeps
                // this bounded, e.g. 1600x1200 needs 1,920,000 ints.
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                // The hints limit the reader to QR_CODE and set TRY_HARDER, which trades speed for
                // a more thorough search.
                Map hints = G1.y_2.V(
                        new F1.i_2[]{
                                new F1.i_2(
                                        DecodeHintType.POSSIBLE_FORMATS,
                                        G0.q_2.d0(BarcodeFormat.QR_CODE)
                                ),
                                new F1.i_2(
                                        DecodeHintType.TRY_HARDER,
                                        Boolean.TRUE
                                )
                        }
                );
                // decode throws when no code is found; that throw, like any other here, is caught
                // below and turns into null.
                Result decodedResult = (new MultiFormatReader()).decode(binaryBitmap, hints);
                result = decodedResult != null ? decodedResult.getText() : null;
            } catch (Throwable t) {
                return null;
            } finally {
                try {
                    // Recycling runs after both success and failure; an error while recycling goes
                    // to p0.c_2.i and does not change the returned value.
                    bitmap.recycle();
                } catch (Throwable t2) {
                    p0.c_2.i(t2);
                }

            }
        } catch (Throwable t) {
            // The outer catch covers opening streams and decoding bitmaps, so an unreadable Uri
            // also yields null.
            return null;
        }
        return result;
    }
}
