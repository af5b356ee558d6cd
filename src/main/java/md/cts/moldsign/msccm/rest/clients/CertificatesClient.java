/*
 * Wraps the certificate endpoints of a local HTTP service using the Jersey 1 client. Listing goes
 * through getResource, which enables Jackson POJO mapping, and accepts a reply that holds one
 * certificate instead of a list. The other calls create a plain client per call and map response
 * statuses to return values or exceptions. No state is kept between calls.
 */
package md.cts.moldsign.msccm.rest.clients;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import iaik.asn1.DerInputException;

import java.io.IOException;

import javax.ws.rs.core.Response.Status;

import md.cts.moldsign.msccm.exceptions.ServerException;
import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.CertificatesModel;
import md.cts.moldsign.transferobjects.models.ImportCertificateModel;
import md.cts.moldsign.transferobjects.models.SingleCertificatesModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CertificatesClient {

    private static final Logger logger = LoggerFactory.getLogger(CertificatesClient.class);

    public CertificatesModel getListOfCertificatesAll() {
        return getListOfCertificates(false);
    }

    public CertificatesModel getListOfCertificatesPrivateOnly() {
        return getListOfCertificates(true);
    }

    /**
     * Sends private_only as the text true or false; for example, getListOfCertificatesPrivateOnly
     * requests certificates?private_only=true. A null body becomes an empty model, so a normal
     * return is never null.
     */
    private CertificatesModel getListOfCertificates(boolean privateOnly) {
        logger.info("getListOfCertificates(privateOnly:{})", privateOnly);
        WebResource webResource = this.getResource().path("certificates")
                .queryParam("private_only", privateOnly ? "true" : "false");
        CertificatesModel response;
        // falls back to the single-certificate model when the list cannot be read
        try {
            WebResource.Builder resourceBuilder = webResource.accept("application/json").header("moldSign", "DesktopSuiteClient");
            response = resourceBuilder
                    .get(CertificatesModel.class);
        } catch (ClientHandlerException ex) {
            // The retry sends a second GET and reads the body as a single certificate, then wraps
            // it so callers still get a list. If this read also fails, its exception propagates.
            WebResource.Builder resourceBuilder = webResource.accept("application/json").header("moldSign", "DesktopSuiteClient");
            SingleCertificatesModel model = resourceBuilder
                    .get(SingleCertificatesModel.class);
            response = new CertificatesModel();
            response.getCertificateModel().add(model.getCertificateModel());
        }
        if (response == null) {
            return new CertificatesModel();
        }
        return response;
    }

	/**
	 * Posts the file path as the JSON body and maps the reply status. A 200 returns the
	 * certificate, 415 throws DerInputException, 400 throws IOException, 401 throws
	 * ServerException, and any other status returns null.
	 */
	public CertificateModel findEncryptedFileCertificate(String filePath) throws IOException, ServerException {
            logger.info("findEncryptedFileCertificate(filePath:{})", filePath);
		Client client = Client.create();

		WebResource webResource = client
				.resource("http://local-service.example:18480/certificates/fileChecker");

		ClientResponse response = webResource.type("application/json")
							.post(ClientResponse.class, filePath);
                if (Status.fromStatusCode(response.getStatus()) == Status.OK) {
                    return response.getEntity(CertificateModel.class);
                }
                response.close();
                if (Status.fromStatusCode(response.getStatus()) == Status.UNSUPPORTED_MEDIA_TYPE) {
                    throw new DerInputException("File not encrypted");
                }else if (Status.fromStatusCode(response.getStatus()) == Status.BAD_REQUEST) {
                    throw new IOException("IO problems");
                } else if (Status.fromStatusCode(response.getStatus()) == Status.UNAUTHORIZED) {
                    throw new ServerException("No suitable certificate");
                }
		return null;
	}

	/**
	 * Asks the service to refresh its certificates. Only a 200 reply gives true; any other status
	 * gives false.
	 */
	public boolean refreshCertificates() {
            logger.info("refreshCertificates()");
		Client client = Client.create();

		WebResource webResource = client.resource("http://local-service.example:18480/certificates/refresh");

		ClientResponse response = webResource.type("application/json")
						.post(ClientResponse.class);
		response.close();

		if (Status.fromStatusCode(response.getStatus())==Status.OK) {
			return true;
		}

		return false;
	}

	/**
	 * Wraps the path in ImportCertificateModel and reads the reply directly as a CertificateModel.
	 * With Jersey 1, a status of 300 or higher then raises UniformInterfaceException rather than
	 * returning null.
	 */
	public CertificateModel importCertificate(String certificateFile) {
            logger.info("importCertificate(certificateFile:{})", certificateFile);
		Client client = Client.create();
		ImportCertificateModel icm=new ImportCertificateModel(certificateFile);
		
		WebResource webResource = client
				.resource("http://local-service.example:18480/certificates/cache");

		return webResource.type("application/json")
							.post(CertificateModel.class, icm);
	}

    /**
     * Builds a new client on every call with POJO mapping on, so JSON bodies bind to the model
     * classes. The resource is rooted at the service base, and callers append the endpoint path.
     */
    private WebResource getResource() {
        DefaultClientConfig defaultClientConfig = new DefaultClientConfig();
        defaultClientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
        Client client = Client.create(defaultClientConfig);
        return client.resource("http://local-service.example:18480/");
    }
}
