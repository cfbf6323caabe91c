/*
 * A one-pass suspend-style block that applies a torch setting to a barcode view while the camera
 * is open. It reads three shared state holders: cameraOpen gates the work, barcodeView holds the
 * BarcodeView or null, and torchOn holds the Boolean setting. create copies the holders into
 * a new instance and stores the scope argument, and invoke runs that copy at once.
 */
package app.remote.ui;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;

public final class TorchSync extends L1.i_2 implements S1.e_2 {
    public final M.f0_2 cameraOpen;
    public Object scopeValue;
    public final M.f0_2 barcodeView;
    public final M.f0_2 torchOn;

    public TorchSync(M.f0_2 cameraOpen, M.f0_2 barcodeView, M.f0_2 torchOn, J1.d_2 completion) {
        super(2, completion);
        this.cameraOpen = cameraOpen;
        this.barcodeView = barcodeView;
        this.torchOn = torchOn;
    }

    @Override
    public final J1.d_2 create(Object value, J1.d_2 continuation) {
        TorchSync lambda = new TorchSync(
                cameraOpen,
                barcodeView,
                torchOn,
                continuation
        );
        lambda.scopeValue = value;
        return (J1.d_2) lambda;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        ((TorchSync) create((d2.u_2) value, (J1.d_2) continuation))
                .invokeSuspend(F1.z_2.a);
        return F1.z_2.a;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(result);
        d2.u_2 scope = (d2.u_2) this.scopeValue;
        // cameraOpen must hold a non-null Boolean, because unboxing null throws here, outside the
        // try block.
        boolean cameraActive = (Boolean) this.cameraOpen.getValue();
        if (cameraActive) {
            // Any failure while reading the view or setting the torch, including a wrong type in
            // either holder, is caught and handed to p0.c_2.i rather than escaping the block.
            try {
                CameraPreview preview =
                        (BarcodeView) this.barcodeView.getValue();
                // A null view skips setTorch, so nothing changes on this run.
                if (preview != null) {
                    preview.setTorch((Boolean) this.torchOn.getValue());
                }
            } catch (Throwable t) {
                p0.c_2.i(t);

            }
        }
        return F1.z_2.a;
    }
}
