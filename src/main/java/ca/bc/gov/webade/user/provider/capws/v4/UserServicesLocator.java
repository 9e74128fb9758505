package ca.bc.gov.webade.user.provider.capws.v4;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Locates the user services SOAP endpoint at a given URL.
 */
public class UserServicesLocator extends Service {

    private static final long serialVersionUID = 8318620283398213154L;

    private String endpointUrl;

    /**
     * @param endpointUrl the URL of the user services endpoint.
     */
    public UserServicesLocator(String endpointUrl) {

        this.endpointUrl = endpointUrl;
    }

    /**
     * Creates a stub that calls the user services at this locator's URL.
     *
     * @return the stub.
     * @throws ServiceException if the URL is malformed.
     */
    public UserServicesSoapStub getUserServicesSoap() throws ServiceException {

        try {
            return new UserServicesSoapStub(new URL(endpointUrl), this);
        }
        catch(MalformedURLException e) {
            throw new ServiceException(e);
        }
    }
}
