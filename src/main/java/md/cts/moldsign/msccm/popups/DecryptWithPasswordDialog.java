/*
 * Reuses the password encryption form under the decryption title and button, changing only the job
 * that runs on submit.
 */
package md.cts.moldsign.msccm.popups;

import com.sun.jersey.api.client.ClientResponse;

import java.awt.Frame;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.msccm.rest.clients.DecryptClient;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileResponseModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;

/**
 * Decrypts a file that was encrypted with a password; the form is that of the encryption.
 */
public class DecryptWithPasswordDialog extends EncryptWithPasswordDialog {

    public DecryptWithPasswordDialog(final Frame parent, final boolean modal) {
        super(parent, modal, "decryptwithpassword", "decrypt.btn.decrypt");
    }

    @Override
    protected EncryptDecryptFileResponseModel runJob(final EncryptDecryptFileSymmetricInputModel input) throws ServerException {
        final DecryptClient client = new DecryptClient();
        final ClientResponse cr = client.decryptSymetricPost(input);
        return cr == null ? null : client.decryptAsymetricSymetricGet(cr.getLocation());
    }
}
