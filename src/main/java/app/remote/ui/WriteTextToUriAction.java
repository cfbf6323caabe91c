/*
 * Writes a string into the document at a content URI and reports the outcome as a Boolean. create
 * copies the context, URI and text into a new instance and keeps the passed value as scope. invoke
 * builds that copy and runs invokeSuspend on it with F1.z_2.a. invokeSuspend does the whole write
 * in one pass and returns a value directly, with no branch that returns the suspension marker.
 */
package app.remote.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public final class WriteTextToUriAction extends L1.i_2 implements S1.e_2 {
    public Object scope;
    public final Context context;
    public final String text;
    public final Uri uri;

    public WriteTextToUriAction(Context context, Uri uri, String content,
                                J1.d_2 completion) {
        super(2, completion);
        this.context = context;
        this.uri = uri;
        this.text = content;
    }

    @Override
    public final J1.d_2 create(Object value,
                               J1.d_2 completion) {
        Uri uri = this.uri;
        String text = this.text;
        WriteTextToUriAction action = new WriteTextToUriAction(
                context, uri, text, completion);
        // The value is stored only on the new copy; the instance create is called on keeps its own
        // scope field.
        action.scope = value;
        return action;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        J1.d_2 completion =
                (J1.d_2)p2;
        WriteTextToUriAction action = (WriteTextToUriAction) create(
                (d2.u_2)p1, completion);
        return action.invokeSuspend(F1.z_2.a);
    }

    /**
     * Writes the text to the document at the URI; yields false when the
     * document cannot be opened or written.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        K1.a_2 sentinel = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(result);
        d2.u_2 scope = (d2.u_2)this.scope;
        boolean success = false;
        Context context = this.context;
        Uri uri = this.uri;
        String text = this.text;
        Object unboxed;
        try {
            ContentResolver resolver = context.getContentResolver();
            // A null stream skips the write and leaves success false; a throw from opening the
            // stream goes to the outer catch.
            OutputStream os = resolver.openOutputStream(uri);
            if (os != null) {
                Charset charset = a2.a_2.a;
                OutputStreamWriter osw = new OutputStreamWriter(os, charset);
                // Output passes through the charset held in a2.a_2.a and a buffer of 8 * 1024 =
                // 8192 chars.
                Writer writer = new BufferedWriter(osw, 8 * 1024);
                try {
                    writer.write(text);
                } catch (Throwable closeable) {
                    try {
                        throw closeable;
                    } catch (Throwable rethrown) {
                        closeable = rethrown;
                        G0.M_2.p(writer, closeable);
                        throw closeable;
                    }
                }
                // After a write that did not throw, G0.M_2.p is called with the writer and null,
                // and only then is success set to true; a throw from that call also lands in the
                // outer catch.
                G0.M_2.p(writer, null);
                success = true;
            }
            unboxed = Boolean.valueOf(success);
        } catch (Throwable t) {
            // Any Throwable from opening, writing or the calls on the writer ends here and is
            // converted by p0.c_2.i.
            unboxed = p0.c_2.i(t);
        }
        // A converted value that is an F1.k_2 is replaced by false, while a Boolean from the
        // normal path passes through unchanged.
        if (unboxed instanceof F1.k_2) {
            unboxed = Boolean.FALSE;
        }
        return unboxed;
    }
}
