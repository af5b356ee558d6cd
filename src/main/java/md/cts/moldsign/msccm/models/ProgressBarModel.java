package md.cts.moldsign.msccm.models;

/**
 * The outcome of a background job: the message to show and its JOptionPane message type.
 */
public class ProgressBarModel {

    private final String message;
    /**
     * A JOptionPane message type constant such as ERROR_MESSAGE, stored unchecked.
     */
    private final int type;

    public ProgressBarModel(final String message, final int type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
