/*
 * Submits signing requests for general files and for PDFs to the local service, then reads their
 * results. The POST methods can attach an existing PIN session through the use_pin_session query
 * parameter and return the open response only on 201. The GET methods read an XAdES signature
 * container or a PDF result from a URI supplied by the caller. They can add keep_pin_session=1 to
 * ask that the session be kept. Each call creates a new client and keeps no state.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.SignFileInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfResponseModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignFileClient {

    private static final Logger logger = LoggerFactory.getLogger(SignFileClient.class);

    /**
     * The query parameter is added only when pinSessionId is non-null; a null ID sends the request
     * without it. Any status other than 201 closes the response and returns null, and on 201 the
     * caller must close the response.
     */
    public ClientResponse signFilePost(SignFileInputModel sfim, String pinSessionId) {
        logger.info("signFilePost(sfim:{},pinSessionId:{})", sfim.getFilesToSign(), pinSessionId);
        Client client = Client.create();
        UriBuilder ub = UriBuilder.fromPath("http://local-service.example:18480/sign/file");
        if (pinSessionId != null) {
            ub.queryParam("use_pin_session", pinSessionId);
        }
        WebResource webResource = client.resource(ub.build());

        ClientResponse response = webResource.type("application/json")
                .post(ClientResponse.class, sfim);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        }

        response.close();
        return null;
    }

    /**
     * Same PIN-session and status handling as signFilePost, but this method posts a
     * SignPdfInputModel to the PDF endpoint.
     */
    public ClientResponse signPdfPost(SignPdfInputModel spdf, String pinSessionId) {
        logger.info("signPdfPost(spdf:{},pinSessionId:{})", spdf.getOriginalFile(), pinSessionId);
        Client client = Client.create();
        UriBuilder ub = UriBuilder.fromPath("http://local-service.example:18480/sign/pdf");
        if (pinSessionId != null) {
            ub.queryParam("use_pin_session", pinSessionId);
        }
        WebResource webResource = client.resource(ub.build());

        ClientResponse response = webResource.type("application/json")
                .post(ClientResponse.class, spdf);

        if (Status.fromStatusCode(response.getStatus()) == Status.CREATED) {
            return response;
        }

        response.close();
        return null;
    }

    /**
     * With keepPin true, keep_pin_session=1 is appended to the given URI's query; for example, a
     * URI with no query gains ?keep_pin_session=1. A 200 decodes the signature container, a 400
     * throws a ServerException with the "error" header, and any other status returns null.
     */
    public XadesSignatureModelContainer signFileGet(URI uri, boolean keepPin) throws ServerException {
        logger.info("signFileGet(uri:{},keepPin:{})", uri, keepPin);
        Client client = Client.create();
        UriBuilder ub = UriBuilder.fromUri(uri);
        if (keepPin) {
            ub.queryParam("keep_pin_session", "1");
        }
        WebResource webResource = client.resource(ub.build());

        ClientResponse response = webResource.accept("application/json")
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
     * Builds the URI the same way as signFileGet and maps statuses the same way, but decodes a
     * SignPdfResponseModel.
     */
    public SignPdfResponseModel signPdfGet(URI uri, boolean keepPin) throws ServerException {
        logger.info("signPdfGet(uri:{},keepPin:{})", uri, keepPin);
        Client client = Client.create();
        UriBuilder ub = UriBuilder.fromUri(uri);
        if (keepPin) {
            ub.queryParam("keep_pin_session", "1");
        }
        WebResource webResource = client.resource(ub.build());

        ClientResponse response = webResource.accept("application/json")
                .get(ClientResponse.class);

        if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
            return response.getEntity(SignPdfResponseModel.class);
        }
        response.close();
        if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
            throw new ServerException(response.getHeaders().getFirst("error"));
        }
        return null;
    }
}
