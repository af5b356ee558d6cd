/*
 * Requests deletion of a file through the local service in two steps. The POST submits the request
 * and returns the open response only on 201. The GET then reads a SafeDeleteResponseModel from a
 * URI supplied by the caller. Each call creates its own client.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.SafeDeleteInputModel;
import md.cts.moldsign.transferobjects.models.SafeDeleteResponseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SafeDeleteClient {

    private static final Logger logger = LoggerFactory.getLogger(SafeDeleteClient.class);

    /**
     * Any status other than 201 closes the response and returns null. On 201 the caller owns the
     * returned response and must close it.
     */
    public ClientResponse safeDeletePost(SafeDeleteInputModel sdim) {
        logger.info("safeDeletePost(sdim:{})", sdim.getFile());
        Client client = Client.create();

        WebResource webResource = client
                .resource("http://local-service.example:18480/delete");

        ClientResponse response = webResource.type("application/json")
                .post(ClientResponse.class, sdim);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        }

        response.close();
        return null;
    }

    /**
     * A 200 decodes the result, and a 400 throws a ServerException holding the "error" header
     * value, which is null if the header is absent. Any other status returns null.
     */
    public SafeDeleteResponseModel safeDeleteGet(URI uri) throws ServerException {
        logger.info("safeDeleteGet(uri:{})", uri);
        Client client = Client.create();

        WebResource webResource = client.resource(uri);

        ClientResponse response = webResource.accept("application/json")
                .get(ClientResponse.class);

        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(SafeDeleteResponseModel.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }
}
