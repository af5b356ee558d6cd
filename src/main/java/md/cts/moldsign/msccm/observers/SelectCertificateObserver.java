package md.cts.moldsign.msccm.observers;

import md.cts.moldsign.transferobjects.models.CertificateModel;

/**
 * Told which certificate the user chose.
 */
public interface SelectCertificateObserver {

    /**
     * Called once per choice, before the choosing dialog is disposed.
     */
    void onCertificateSelected(CertificateModel certificate);
}
