/*
 * A JAXB bean for one signature that nests others: SigningReferenceModel for the signed files,
 * CertificateDetailsModel rows, CertificateModel entries for the chain, and more
 * XAdESSignatureModel entries for its counter-signatures, so one signature can hold a whole tree
 * of them.
 */
package md.cts.moldsign.transferobjects.models.XAdES;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import md.cts.moldsign.transferobjects.models.CertificateDetailsModel;
import md.cts.moldsign.transferobjects.models.CertificateModel;

/**
 * One XAdES signature: its signer, signed files, signer's certificate and chain.
 */
@XmlRootElement
public class XAdESSignatureModel {

    private String id;
    private String signerName;
    /**
     * Kept as a string, so no date parsing happens here and toString shows it exactly as given.
     */
    private String signingTime;
    /**
     * Each list starts empty, so a signature without references, details, chain or
     * counter-signatures returns empty lists rather than null.
     */
    private List<SigningReferenceModel> references = new ArrayList<>();
    private List<CertificateDetailsModel> certificateDetails = new ArrayList<>();
    private List<CertificateModel> certificateChain = new ArrayList<>();
    /**
     * Holds the same type, so each counter-signature may carry counter-signatures of its own.
     */
    private List<XAdESSignatureModel> counterSignatures = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(final String signerName) {
        this.signerName = signerName;
    }

    public String getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(final String signingTime) {
        this.signingTime = signingTime;
    }

    public List<SigningReferenceModel> getReferences() {
        return references;
    }

    /**
     * Like the other list setters, this stores the given list itself, so later changes to that
     * list show through the getter.
     */
    public void setReferences(final List<SigningReferenceModel> references) {
        this.references = references;
    }

    public List<CertificateDetailsModel> getCertificateDetails() {
        return certificateDetails;
    }

    public void setCertificateDetails(final List<CertificateDetailsModel> certificateDetails) {
        this.certificateDetails = certificateDetails;
    }

    public List<CertificateModel> getCertificateChain() {
        return certificateChain;
    }

    public void setCertificateChain(final List<CertificateModel> certificateChain) {
        this.certificateChain = certificateChain;
    }

    public List<XAdESSignatureModel> getCounterSignatures() {
        return counterSignatures;
    }

    public void setCounterSignatures(final List<XAdESSignatureModel> counterSignatures) {
        this.counterSignatures = counterSignatures;
    }

    @Override
    public String toString() {
        // For example, signer "A" and time "T" give "A, T"; a null field prints as "null".
        return signerName + ", " + signingTime;
    }
}
