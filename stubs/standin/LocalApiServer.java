/*
 * Stand-in for the local API server that holds the user's keys on a card, which can't be had here.
 * It answers the routes the client calls on 127.0.0.1:18480 and does the real work with the
 * software keys of SoftToken, through BouncyCastle, iText and the JDK's XML signatures.
 */
package standin;

import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.concurrent.Executors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalApiServer {

    private static final Logger logger = LoggerFactory.getLogger(LocalApiServer.class);

    public static final int PORT = 18480;

    private LocalApiServer() {
    }

    /**
     * Starts the server with the token kept in that folder (made there on first start).
     */
    public static HttpServer start(final File tokenFolder) throws IOException, GeneralSecurityException {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        final DefaultResourceConfig config = new DefaultResourceConfig();
        config.getSingletons().add(new ApiResource(new SoftToken(tokenFolder)));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ContainerFactory.createContainer(HttpHandler.class, config));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        logger.info("listening on 127.0.0.1:{}, token in {}", PORT, tokenFolder);
        return server;
    }

    /**
     * The token folder is named by the system property standin.token.dir, by default a folder of
     * the user's home.
     */
    public static void main(final String[] args) throws Exception {
        start(new File(System.getProperty("standin.token.dir", System.getProperty("user.home") + File.separator + ".standin-token")));
    }
}
