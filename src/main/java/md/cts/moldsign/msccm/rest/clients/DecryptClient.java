/*
 * Calls the decryption endpoints of the local service using two kinds of request. The POST methods
 * submit a symmetric or asymmetric job and return the raw response only when the service answers
 * 201, leaving that response open. The GET method reads an EncryptDecryptFileResponseModel from a
 * URI supplied by the caller. Each call creates its own client.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.DecryptFileAsymmetricInputModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileResponseModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DecryptClient {
	
    private static final Logger logger = LoggerFactory.getLogger(DecryptClient.class);

    /**
     * For any status other than 201, the response is closed and null is returned. On 201 the
     * caller owns the open response and must close it.
     */
    public ClientResponse decryptSymetricPost(EncryptDecryptFileSymmetricInputModel input) {
            logger.info("decryptSymetricPost(input:{})", input.getFilePath());
		Client client = Client.create();

		WebResource webResource = client.resource("http://local-service.example:18480/decrypt/symmetric");

		ClientResponse response = webResource.type("application/json")
							.post(ClientResponse.class, input);

		if (Status.fromStatusCode(response.getStatus())==Status.CREATED) {
			return response;
		}

		response.close();
		return null;
	}

	
	/**
	 * Uses the same status handling as the symmetric call but posts the asymmetric input model to
	 * its own endpoint.
	 */
	public ClientResponse decryptAsymetricPost(DecryptFileAsymmetricInputModel input) {
            logger.info("decryptAsymetricPost(input:{})", input.getFilePath());
		Client client = Client.create();

		WebResource webResource = client.resource("http://local-service.example:18480/decrypt/asymmetric");
		
		ClientResponse response = webResource.type("application/json")
							.post(ClientResponse.class, input);
		
		if (Status.fromStatusCode(response.getStatus())==Status.CREATED) {
			return response;
		}

		response.close();
		return null;
	}


	
	/**
	 * Maps 200 to the decoded result and 400 to a ServerException carrying the "error" response
	 * header, which is null when the header is absent. Any other status returns null.
	 */
	public EncryptDecryptFileResponseModel decryptAsymetricSymetricGet(URI uri) throws ServerException {
            logger.info("decryptAsymetricSymetricGet(uri:{})", uri);
		Client client = Client.create();

		WebResource webResource = client.resource(uri);

		ClientResponse response = webResource.accept("application/json")
							.get(ClientResponse.class);

		if (Status.fromStatusCode(response.getStatus())==Status.OK) {
			return response.getEntity(EncryptDecryptFileResponseModel.class);
		}
		response.close();
		if (Status.fromStatusCode(response.getStatus())==Status.BAD_REQUEST){
			throw new ServerException(response.getHeaders().getFirst("error"));
		}
		return null;
	}
}
