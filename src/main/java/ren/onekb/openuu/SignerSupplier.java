/*
 * Binds a StudioSigner and, on each invoke(), returns createPrimaryValue for kind 0 or
 * createSecondaryValue for any other kind. Nothing is cached here; every call goes to the static
 * method again.
 */
package ren.onekb.openuu;

public final class SignerSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final StudioSigner signer;

    public SignerSupplier(StudioSigner studioSigner, int i) {
        this.kind = i;
        this.signer = studioSigner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return StudioSigner.createPrimaryValue(this.signer);
            default:
                return StudioSigner.createSecondaryValue(this.signer);
        }
    }
}
