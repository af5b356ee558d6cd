package md.cts.moldsign.msccm.exceptions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception is thrown on server errors
 */
public class ServerException  extends Exception {
    
    /**
     * Loaded per exception instance; a missing bundle makes the constructor itself throw.
     */
    private final ResourceBundle errorBundle = ResourceBundle.getBundle("error_messages");
    
    /**
     * @param msg error message or its key in the error bundle
     */
    public ServerException(final String msg){
        super(msg);
    }

    /**
     * Localizes error message
     * 
     * @return localized message or on fault original one
     */
    @Override
    public String getLocalizedMessage() {
        String message;
        try{
            // The message is used as a bundle key; without a match the raw message is returned
            // unchanged.
            message = errorBundle.getString(getMessage());
        }catch(final MissingResourceException ex){
            //if messages wasn't found return original
            message = getMessage();
        }
        return message;
    }
}
