/*
 * Part of the local API server stand-in: signature files. Each signing adds one XML signature,
 * made with the JDK's javax.xml.crypto.dsig, with a reference per signed file (its URI when
 * detached, its bytes in the signature when embedded), the signer's chain in its KeyInfo and the
 * format, the signing time and the signed files' URIs as signed properties.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import md.cts.moldsign.transferobjects.models.CertificateDetailsModel;
import md.cts.moldsign.transferobjects.models.SignFileInputModel;
import md.cts.moldsign.transferobjects.models.XAdES.SigningReferenceModel;
import md.cts.moldsign.transferobjects.models.XAdES.XAdESSignatureModel;
import md.cts.moldsign.transferobjects.models.XAdES.XadesSignatureModelContainer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes, lists, checks and removes XML signatures over files with the JDK's javax.xml.crypto.dsig
 * API: sign builds or extends the document, signs it with the token's key and rereads the saved
 * file through info, verify and delete reparse the file the same way, and dereference reads file:
 * URIs when signing and validating. The signing time, format and file URIs go in as unqualified
 * elements in a ds:SignatureProperties object, unlike XAdES, which puts its signed properties, the
 * signing certificate among them, in a xades:QualifyingProperties element, so the files this
 * writes are plain XML-DSig rather than XAdES.
 */
final class XadesFiles {

    private static final Logger logger = LoggerFactory.getLogger(XadesFiles.class);

    private final SoftToken token;
    private final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

    XadesFiles(final SoftToken token) {
        this.token = token;
    }

    /**
     * Signs the files into the signature file, adding the signature to it when it exists. The type
     * and algorithm default to Detached and SHA-256.
     */
    XadesSignatureModelContainer sign(final SignFileInputModel input) throws Exception {
        final String path = input.getSignatureFile() != null ? input.getSignatureFile() : input.getDestinationFile();
        final File file = new File(path);
        final Document doc;
        if (file.isFile()) {
            doc = parse(path);
        } else {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElementNS(null, "Signatures"));
        }
        final boolean sha1 = "SHA-1".equals(input.getSignAlgorithm());
        final DigestMethod digest = fac.newDigestMethod(sha1 ? DigestMethod.SHA1 : DigestMethod.SHA256, null);
        final String id = "Signature-" + UUID.randomUUID();
        final List<Reference> references = new ArrayList<>();
        final List<XMLObject> objects = new ArrayList<>();
        final List<XMLStructure> properties = new ArrayList<>();
        properties.add(property(doc, "SigningTime", Instant.now().toString()));
        properties.add(property(doc, "SignFormat", input.getSignFormat()));
        for (int i = 0; i < input.getFilesToSign().size(); i++) {
            final File signed = ApiResource.existing(input.getFilesToSign().get(i));
            final String uri = signed.toURI().toString();
            final Element signedFile = element(doc, "SignedFile");
            signedFile.setAttributeNS(null, "URI", uri);
            properties.add(new DOMStructure(signedFile));
            if ("Embedded".equals(input.getType())) {
                final String objectId = id + "-File-" + i;
                final String content = Base64.getEncoder().encodeToString(Files.readAllBytes(signed.toPath()));
                objects.add(fac.newXMLObject(Collections.singletonList(new DOMStructure(doc.createTextNode(content))), objectId, null,
                        Transform.BASE64));
                references.add(fac.newReference("#" + objectId, digest,
                        Collections.singletonList(fac.newTransform(Transform.BASE64, (TransformParameterSpec) null)), null, null));
            } else {
                references.add(fac.newReference(uri, digest));
            }
        }
        final String propertiesId = id + "-Properties";
        objects.add(fac.newXMLObject(Collections.singletonList(fac.newSignatureProperties(
                Collections.singletonList(fac.newSignatureProperty(properties, "#" + id, null)), propertiesId)), null, null, null));
        references.add(fac.newReference("#" + propertiesId, digest, null, "http://www.w3.org/2000/09/xmldsig#SignatureProperties", null));

        final KeyInfoFactory kif = fac.getKeyInfoFactory();
        final XMLSignature signature = fac.newXMLSignature(
                fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                        fac.newSignatureMethod(sha1 ? SignatureMethod.RSA_SHA1 : SignatureMethod.RSA_SHA256, null), references),
                kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Arrays.asList(token.getSignerChain())))), objects, id, null);
        final DOMSignContext context = new DOMSignContext(token.keyFor(input.getCertificate()), doc.getDocumentElement());
        context.setURIDereferencer(this::dereference);
        signature.sign(context);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
        return info(path);
    }

    private static XMLStructure property(final Document doc, final String name, final String value) {
        final Element element = element(doc, name);
        element.setTextContent(value);
        return new DOMStructure(element);
    }

    /**
     * A property element outside any namespace; its xmlns="" is declared in the tree, so that it is
     * canonicalized alike when signed and when read back.
     */
    private static Element element(final Document doc, final String name) {
        final Element element = doc.createElementNS(null, name);
        element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "");
        return element;
    }

    /**
     * Reads the signatures of the file: signer, time, signed files and the signer's chain.
     */
    XadesSignatureModelContainer info(final String path) throws Exception {
        final XadesSignatureModelContainer container = new XadesSignatureModelContainer();
        for (final Element signature : signatures(parse(path))) {
            final XAdESSignatureModel model = new XAdESSignatureModel();
            model.setId(signature.getAttribute("Id"));
            final List<X509Certificate> chain = chain(signature);
            for (final X509Certificate cert : chain) {
                model.getCertificateChain().add(SoftToken.model(cert, false));
            }
            final X509Certificate signer = chain.get(0);
            model.setSignerName(IETFUtils.valueToString(X500Name.getInstance(signer.getSubjectX500Principal().getEncoded())
                    .getRDNs(BCStyle.CN)[0].getFirst().getValue()));
            model.setSigningTime(signature.getElementsByTagName("SigningTime").item(0).getTextContent());
            final NodeList files = signature.getElementsByTagName("SignedFile");
            for (int i = 0; i < files.getLength(); i++) {
                final SigningReferenceModel reference = new SigningReferenceModel();
                reference.setReference(((Element) files.item(i)).getAttribute("URI"));
                reference.setPath(new File(new URI(reference.getReference())).getPath());
                model.getReferences().add(reference);
            }
            model.getCertificateDetails().add(detail("Subject", signer.getSubjectX500Principal().toString()));
            model.getCertificateDetails().add(detail("Issuer", signer.getIssuerX500Principal().toString()));
            model.getCertificateDetails().add(detail("Serial number", signer.getSerialNumber().toString(16)));
            model.getCertificateDetails().add(detail("Valid from", signer.getNotBefore().toString()));
            model.getCertificateDetails().add(detail("Valid to", signer.getNotAfter().toString()));
            model.getCertificateDetails().add(detail("Signature algorithm", signer.getSigAlgName()));
            model.getCertificateDetails().add(detail("Public key", signer.getPublicKey().toString()));
            container.getSignatures().add(model);
        }
        return container;
    }

    private static CertificateDetailsModel detail(final String name, final String description) {
        final CertificateDetailsModel detail = new CertificateDetailsModel();
        detail.setKeyName(name);
        detail.setValue(description.split("\n")[0]);
        detail.setDescription(description);
        return detail;
    }

    /**
     * @return the ids of the signatures whose signed files' digests and signature value verify
     *         with the key of the certificate they carry
     */
    List<String> verify(final String path) throws Exception {
        final List<String> valid = new ArrayList<>();
        for (final Element signature : signatures(parse(path))) {
            try {
                final DOMValidateContext context = new DOMValidateContext(
                        KeySelector.singletonKeySelector(chain(signature).get(0).getPublicKey()), signature);
                context.setURIDereferencer(this::dereference);
                context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
                if (fac.unmarshalXMLSignature(context).validate(context)) {
                    valid.add(signature.getAttribute("Id"));
                }
            } catch (final Exception ex) {
                logger.info("signature {} does not verify: {}", signature.getAttribute("Id"), ex.toString());
            }
        }
        return valid;
    }

    /**
     * Removes the signature with that id, saves the file and returns the signatures left.
     */
    XadesSignatureModelContainer delete(final String path, final String id) throws Exception {
        final Document doc = parse(path);
        for (final Element signature : signatures(doc)) {
            if (signature.getAttribute("Id").equals(id)) {
                signature.getParentNode().removeChild(signature);
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
                return info(path);
            }
        }
        throw new JobException("Signature not found");
    }

    /**
     * Parses the file, marking every Id attribute as an XML ID so that references find them.
     */
    private static Document parse(final String path) throws Exception {
        final File file = ApiResource.existing(path);
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        final Document doc;
        try {
            doc = dbf.newDocumentBuilder().parse(file);
        } catch (final org.xml.sax.SAXException ex) {
            throw new JobException("Not a signature file");
        }
        final NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            final Element element = (Element) all.item(i);
            if (element.hasAttribute("Id")) {
                element.setIdAttribute("Id", true);
            }
        }
        return doc;
    }

    private static List<Element> signatures(final Document doc) {
        final NodeList nodes = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        final List<Element> signatures = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            signatures.add((Element) nodes.item(i));
        }
        return signatures;
    }

    private static List<X509Certificate> chain(final Element signature) throws GeneralSecurityException {
        final NodeList nodes = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
        final List<X509Certificate> chain = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            chain.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(nodes.item(i).getTextContent()))));
        }
        return chain;
    }

    /**
     * Reads the signed files of detached references; other references go to the JDK's own.
     */
    private Data dereference(final URIReference reference, final XMLCryptoContext context) throws URIReferenceException {
        final String uri = reference.getURI();
        if (uri != null && uri.startsWith("file:")) {
            try {
                return new OctetStreamData(new ByteArrayInputStream(Files.readAllBytes(Paths.get(new URI(uri)))));
            } catch (final Exception ex) {
                throw new URIReferenceException(ex);
            }
        }
        return fac.getURIDereferencer().dereference(reference, context);
    }
}
