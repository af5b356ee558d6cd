/*
 * Reports whether the local service answers its hello endpoint with status 200. Any other status,
 * or any exception during the request such as a refused connection, gives false.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import javax.ws.rs.core.Response.Status;

public final class ConnectionChecker {
	
	public boolean checkConnection() {
		DefaultClientConfig defaultClientConfig = new DefaultClientConfig();
		try {
			Client client = Client.create(defaultClientConfig);
			WebResource webResource = client.resource("http://local-service.example:18480/hello");
			ClientResponse response = webResource.type("application/json").get(ClientResponse.class);
			response.close();
				if(Status.fromStatusCode(response.getStatus())==Status.OK)
					return true;
				else  
					return false;
		} catch(Exception ex){
			return false;
		}
	}

}
