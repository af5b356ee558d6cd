/*
 * Calls the encryption endpoints of the local service. The symmetric and asymmetric POST methods
 * submit a job and return the raw response only on 201, leaving it open for the caller. The GET
 * method reads an EncryptDecryptFileResponseModel from a URI supplied by the caller and turns a
 * 400 into a ServerException. Each call creates a new client.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileResponseModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;
import md.cts.moldsign.transferobjects.models.EncryptFileAsymmetricInputModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptClient {

    private static final Logger logger = LoggerFactory.getLogger(EncryptClient.class);

    /**
     * Any status other than 201 closes the response and returns null. On 201 the caller must close
     * the returned response.
     */
    public ClientResponse encryptSymetricPost(EncryptDecryptFileSymmetricInputModel input) {
        logger.info("encryptSymetricPost(input:{})", input.getFilePath());
        Client client = Client.create();

        WebResource webResource = client.resource("http://local-service.example:18480/encrypt/symmetric");

        ClientResponse response = webResource.type("application/json")
                .post(ClientResponse.class, input);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        }

        response.close();
        return null;
    }

    /**
     * Same contract as the symmetric call. Only the endpoint and the input model type differ.
     */
    public ClientResponse encryptAsymetricPost(EncryptFileAsymmetricInputModel input) {
        logger.info("encryptAsymetricPost(input:{})", input.getFilePath());
        Client client = Client.create();

        WebResource webResource = client.resource("http://local-service.example:18480/encrypt/asymmetric");

        ClientResponse response = webResource.type("application/json")
                .post(ClientResponse.class, input);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        }

        response.close();
        return null;
    }

    /**
     * A 200 decodes the result, and a 400 throws a ServerException whose message is the "error"
     * header, which can be null. Any other status, for example 404, returns null.
     */
    public EncryptDecryptFileResponseModel encryptAsymetricSymetricGet(URI uri) throws ServerException {
        logger.info("encryptAsymetricSymetricGet(uri:{})", uri);
        Client client = Client.create();

        WebResource webResource = client.resource(uri);

        ClientResponse response = webResource.accept("application/json")
                .get(ClientResponse.class);

        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(EncryptDecryptFileResponseModel.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }
}
