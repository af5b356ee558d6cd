/*
 * Calls a signed-file verification endpoint through Jersey 1.x. A POST submits the files and
 * passes on only a 201 response. A GET on a URI the caller supplies reads the verification result
 * as VerifySignedFileResponseModel. Each call opens its own Client, so nothing is carried between
 * calls.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.VerifySignedFileInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileResponseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VerifyFileClient {

    private static final Logger logger = LoggerFactory.getLogger(VerifyFileClient.class);

    /**
     * Only 201 Created is returned, still open for the caller to read and close. A 200 or a 400 is
     * closed and becomes null, so callers cannot tell failure kinds apart.
     */
    public ClientResponse verifySignedFilePost(VerifySignedFileInputModel vsfim) {
        logger.info("verifySignedFilePost(vsfim:{})", vsfim.getSignedFiles());

        Client client = Client.create();
        WebResource webResource = client.resource("http://sign-service.example:18480/sign/file/verify");
        ClientResponse response = webResource
                .type(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, vsfim);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        } else {
            response.close();
            return null;
        }
    }

    /**
     * A 200 gives the parsed model, and a 400 throws ServerException with the "error" header
     * value. Every other status, including codes unknown to Status, returns null.
     */
    public VerifySignedFileResponseModel verifySignedFileGet(final URI uri) throws ServerException {
        logger.info("verifySignedFileGet(uri:{})", uri);
        Client client = Client.create();
        WebResource webResource = client.resource(uri);
        ClientResponse response = webResource
                .accept(MediaType.APPLICATION_JSON)
                .get(ClientResponse.class);
        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(VerifySignedFileResponseModel.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }
}
