/*
 * Calls a signing REST service through Jersey 1.x. Two methods POST a JSON model to a fixed
 * endpoint and hand back the raw ClientResponse. The other two GET JSON from a URI the caller
 * supplies and map it to XadesSignatureModelContainer. Each method builds its own Client, so no
 * state is shared and calls may come in any order.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.DeleteSignatureInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.GetSignatureFileInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignaturesClient {

    private static final Logger logger = LoggerFactory.getLogger(SignaturesClient.class);

    /**
     * The status is not checked here, so the caller must read it and close the response. A null
     * gsfim fails with a NullPointerException at the log line, before any request is sent.
     */
    public ClientResponse getSignatureInfo(GetSignatureFileInputModel gsfim) {
        logger.info("getSignatureInfo(gsfim:{})", gsfim.getSignatureFile());
        Client client = Client.create();
        WebResource webResource = client.resource("http://sign-service.example:18480/sign/file/info");
        return webResource
                .type(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, gsfim);
    }

    /**
     * A 200 yields the parsed body. A 400 throws ServerException carrying the response's "error"
     * header, or null if that header is absent. Any other status, e.g. 404, closes the response
     * and returns null; fromStatusCode gives null for codes outside the enum, which also ends in
     * null.
     */
    public XadesSignatureModelContainer signatureFileResult(final URI uri) throws ServerException {
        logger.info("signatureFileResult(uri:{})", uri);
        Client client = Client.create();
        WebResource webResource = client.resource(uri);
        ClientResponse response = webResource
                .accept(MediaType.APPLICATION_JSON)
                .get(ClientResponse.class);

        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(XadesSignatureModelContainer.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }

    /**
     * This has the same contract as getSignatureInfo but posts to the delete endpoint, again
     * without checking the status.
     */
    public ClientResponse deleteSignature(DeleteSignatureInputModel dsim) {
        logger.info("deleteSignature(dsim:{})", dsim.getSignatureFile());
        Client client = Client.create();
        WebResource webResource = client.resource("http://sign-service.example:18480/sign/file/delete");
        return webResource
                .type(MediaType.APPLICATION_JSON)
                .post(ClientResponse.class, dsim);
    }

    /**
     * The result is parsed with the same 200, 400 and other-status handling as
     * signatureFileResult.
     */
    public XadesSignatureModelContainer deleteSignatureResult(final URI uri) throws ServerException {
        logger.info("deleteSignatureResult(uri:{})", uri);
        Client client = Client.create();
        WebResource webResource = client.resource(uri);
        ClientResponse response = webResource
                .accept(MediaType.APPLICATION_JSON)
                .get(ClientResponse.class);

        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(XadesSignatureModelContainer.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }
}
