/*
 * Part of the local API server stand-in: the routes the client calls. A POST runs its job and
 * answers 201 with the Location of the result; a GET there answers 200 with it, or 400 with the
 * error text in the "error" header.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import md.cts.moldsign.transferobjects.models.CertificateModel;
import md.cts.moldsign.transferobjects.models.CertificatesModel;
import md.cts.moldsign.transferobjects.models.DecryptFileAsymmetricInputModel;
import md.cts.moldsign.transferobjects.models.DeleteSignatureInputModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileResponseModel;
import md.cts.moldsign.transferobjects.models.EncryptDecryptFileSymmetricInputModel;
import md.cts.moldsign.transferobjects.models.EncryptFileAsymmetricInputModel;
import md.cts.moldsign.transferobjects.models.ImportCertificateModel;
import md.cts.moldsign.transferobjects.models.SafeDeleteInputModel;
import md.cts.moldsign.transferobjects.models.SafeDeleteResponseModel;
import md.cts.moldsign.transferobjects.models.SignFileInputModel;
import md.cts.moldsign.transferobjects.models.SignPdfInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileInputModel;
import md.cts.moldsign.transferobjects.models.VerifySignedFileResponseModel;
import md.cts.moldsign.transferobjects.models.XAdES.GetSignatureFileInputModel;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.PasswordRecipientInformation;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each POST route runs its job at once inside job(), before it answers, and stores the result or
 * the JobException in results under a random id. The GET of jobs/{id} removes that entry, so a
 * result can be fetched only once, and a second GET answers 404. All key work uses the single
 * signer key of SoftToken.
 */
@Path("/")
public final class ApiResource {

    private static final Logger logger = LoggerFactory.getLogger(ApiResource.class);

    private final SoftToken token;
    private final XadesFiles xades;
    private final Map<String, Object> results = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Context
    private UriInfo uriInfo;

    ApiResource(final SoftToken token) {
        this.token = token;
        this.xades = new XadesFiles(token);
    }

    @GET
    @Path("hello")
    public String hello() {
        return "hello";
    }

    @GET
    @Path("certificates")
    @Produces(MediaType.APPLICATION_JSON)
    public CertificatesModel certificates(@QueryParam("private_only") final boolean privateOnly) throws GeneralSecurityException {
        final CertificatesModel model = new CertificatesModel();
        // The signer certificate is always listed first and marked as having a private key.
        // Imported certificates never are marked that way.
        model.getCertificateModel().add(SoftToken.model(token.getSignerChain()[0], true));
        if (!privateOnly) {
            for (final X509Certificate cert : token.getImported()) {
                model.getCertificateModel().add(SoftToken.model(cert, false));
            }
        }
        return model;
    }

    @POST
    @Path("certificates/refresh")
    public Response refresh() throws IOException, GeneralSecurityException {
        token.load();
        return Response.ok().build();
    }

    @POST
    @Path("certificates/cache")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public CertificateModel importCertificate(final ImportCertificateModel input) throws IOException, GeneralSecurityException {
        return SoftToken.model(token.importCertificate(new File(input.getCertificateFile())), false);
    }

    /**
     * 200 and the token's certificate whose key opens the file, 415 when it is no CMS enveloped
     * data, 401 when no key of the token fits, 400 when it can't be read.
     */
    @POST
    @Path("certificates/fileChecker")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response fileChecker(final String filePath) throws GeneralSecurityException {
        final byte[] bytes;
        try {
            // The body is a raw JSON string rather than a parsed model, so one leading and one
            // trailing double quote are stripped before the path is used.
            bytes = Files.readAllBytes(new File(filePath.replaceAll("^\"|\"$", "")).toPath());
        } catch (final IOException ex) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        try {
            // Only the signer certificate's recipient id is looked up, because the soft token
            // holds no other private key.
            if (new CMSEnvelopedData(bytes).getRecipientInfos().get(new JceKeyTransRecipientId(token.getSignerChain()[0])) == null) {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
        } catch (final CMSException | RuntimeException ex) {
            return Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).build();
        }
        return Response.ok(SoftToken.model(token.getSignerChain()[0], true)).build();
    }

    @POST
    @Path("sign/file")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response signFile(final SignFileInputModel input) {
        return job(() -> xades.sign(input));
    }

    @POST
    @Path("sign/pdf")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response signPdf(final SignPdfInputModel input) {
        return job(() -> PadesSigner.sign(input, token));
    }

    @POST
    @Path("sign/file/info")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response signatureInfo(final GetSignatureFileInputModel input) {
        return job(() -> xades.info(input.getSignatureFile()));
    }

    @POST
    @Path("sign/file/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deleteSignature(final DeleteSignatureInputModel input) {
        return job(() -> xades.delete(input.getSignatureFile(), input.getSignatureId()));
    }

    @POST
    @Path("sign/file/verify")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response verify(final VerifySignedFileInputModel input) {
        return job(() -> {
            final VerifySignedFileResponseModel result = new VerifySignedFileResponseModel();
            for (final String file : input.getSignedFiles()) {
                result.getValidSignatures().addAll(xades.verify(file));
            }
            return result;
        });
    }

    @POST
    @Path("encrypt/symmetric")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response encryptSymmetric(final EncryptDecryptFileSymmetricInputModel input) {
        return job(() -> encrypt(input.getFilePath(), new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES256_CBC,
                input.getPassword().toCharArray())));
    }

    @POST
    @Path("encrypt/asymmetric")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response encryptAsymmetric(final EncryptFileAsymmetricInputModel input) {
        return job(() -> {
            final RecipientInfoGenerator[] recipients = new RecipientInfoGenerator[input.getCertificates().size()];
            for (int i = 0; i < recipients.length; i++) {
                recipients[i] = new JceKeyTransRecipientInfoGenerator(SoftToken.certificate(input.getCertificates().get(i)));
            }
            return encrypt(input.getFilePath(), recipients);
        });
    }

    @POST
    @Path("decrypt/symmetric")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response decryptSymmetric(final EncryptDecryptFileSymmetricInputModel input) {
        return job(() -> {
            for (final RecipientInformation recipient : envelope(input.getFilePath()).getRecipientInfos()) {
                if (recipient instanceof PasswordRecipientInformation) {
                    return decrypt(input.getFilePath(), recipient, new JcePasswordEnvelopedRecipient(input.getPassword().toCharArray()),
                            "Wrong password");
                }
            }
            throw new JobException("Wrong password");
        });
    }

    @POST
    @Path("decrypt/asymmetric")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response decryptAsymmetric(final DecryptFileAsymmetricInputModel input) {
        return job(() -> {
            final RecipientInformation recipient = envelope(input.getFilePath()).getRecipientInfos()
                    .get(new JceKeyTransRecipientId(SoftToken.certificate(input.getCertificate())));
            if (recipient == null) {
                throw new JobException("No suitable certificate");
            }
            return decrypt(input.getFilePath(), recipient, new JceKeyTransEnvelopedRecipient(token.keyFor(input.getCertificate())),
                    "No suitable certificate");
        });
    }

    /**
     * Overwrites the file in place, pass after pass of random bytes each written through to the
     * disk, then deletes it.
     */
    @POST
    @Path("delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response safeDelete(final SafeDeleteInputModel input) {
        return job(() -> {
            final File file = existing(input.getFile());
            final int passes;
            // Only these four names are accepted. PseudoRandomNumber takes its pass count from the
            // request, so a count of zero or less overwrites nothing before the file is deleted.
            if ("PeterGutmann".equals(input.getAlgorithm())) {
                passes = 35;
            } else if ("DoD3".equals(input.getAlgorithm())) {
                passes = 3;
            } else if ("DoD7".equals(input.getAlgorithm())) {
                passes = 7;
            } else if ("PseudoRandomNumber".equals(input.getAlgorithm())) {
                passes = input.getNrRetries();
            } else {
                throw new JobException("Unknown algorithm");
            }
            final byte[] buffer = new byte[64 * 1024];
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                for (int pass = 0; pass < passes; pass++) {
                    raf.seek(0);
                    // Every pass writes random bytes, whatever the algorithm name. For example, a
                    // 100 KiB file takes one full 64 KiB buffer and then 36 KiB of the next.
                    for (long left = raf.length(); left > 0; left -= buffer.length) {
                        random.nextBytes(buffer);
                        raf.write(buffer, 0, (int) Math.min(buffer.length, left));
                    }
                    raf.getFD().sync();
                }
            }
            Files.delete(file.toPath());
            final SafeDeleteResponseModel result = new SafeDeleteResponseModel();
            result.setFile(input.getFile());
            return result;
        });
    }

    @GET
    @Path("jobs/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response result(@PathParam("id") final String id) {
        final Object result = results.remove(id);
        if (result == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        if (result instanceof JobException) {
            return Response.status(Response.Status.BAD_REQUEST).header("error", ((JobException) result).getMessage()).build();
        }
        return Response.ok(result).build();
    }

    /**
     * Runs the job now and keeps its result, or its error, for the GET of the location answered.
     */
    private Response job(final Callable<Object> work) {
        final String id = UUID.randomUUID().toString();
        Object result;
        try {
            result = work.call();
        } catch (final JobException ex) {
            result = ex;
        } catch (final Exception ex) {
            logger.error("", ex);
            result = new JobException("File not readable");
        }
        results.put(id, result);
        final URI location = uriInfo.getBaseUriBuilder().path("jobs").path(id).build();
        return Response.created(location).header("sessionId", id).build();
    }

    static File existing(final String path) throws JobException {
        if (path == null || !new File(path).isFile()) {
            throw new JobException("File not found");
        }
        return new File(path);
    }

    private EncryptDecryptFileResponseModel encrypt(final String path, final RecipientInfoGenerator... recipients) throws Exception {
        final CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        for (final RecipientInfoGenerator recipient : recipients) {
            generator.addRecipientInfoGenerator(recipient);
        }
        final CMSEnvelopedData data = generator.generate(new CMSProcessableByteArray(Files.readAllBytes(existing(path).toPath())),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build());
        return written(new File(path + ".p7m"), data.getEncoded());
    }

    private static CMSEnvelopedData envelope(final String path) throws JobException, IOException {
        try {
            return new CMSEnvelopedData(Files.readAllBytes(existing(path).toPath()));
        } catch (final CMSException ex) {
            throw new JobException("File not encrypted");
        }
    }

    /**
     * Writes the content beside the file: its name less ".p7m", or with a "decrypted_" prefix when
     * a file has that name already.
     */
    private static EncryptDecryptFileResponseModel decrypt(final String path, final RecipientInformation recipient,
            final Recipient key, final String error) throws JobException, IOException {
        final byte[] content;
        try {
            content = recipient.getContent(key);
        } catch (final CMSException ex) {
            throw new JobException(error);
        }
        File out = new File(path.endsWith(".p7m") ? path.substring(0, path.length() - 4) : path + ".decrypted");
        if (out.exists()) {
            out = new File(out.getParentFile(), "decrypted_" + out.getName());
        }
        return written(out, content);
    }

    private static EncryptDecryptFileResponseModel written(final File out, final byte[] content) throws IOException {
        Files.write(out.toPath(), content);
        final EncryptDecryptFileResponseModel result = new EncryptDecryptFileResponseModel();
        result.setOutputFile(out.getAbsolutePath());
        return result;
    }
}
